/*
 * A dialog with only an OK button that shows a multi-line message; done does nothing.
 */
package prg.innards.ui.swingwidgets;

public class SwingInformationalDialog extends SwingDialog
	{
	public SwingInformationalDialog(String title, String message)
      {
      super(title,false);
      addView(new SwingMultiLineTextLabel(message));
      }

    public void done()
        {

        }
    }
