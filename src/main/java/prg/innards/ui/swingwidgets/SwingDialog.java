/*
 * A centred 400 by 200 window with an OK button and, optionally, a Cancel button; subclasses
 * supply the work by implementing done. The constructor lays out the buttons and shows the window
 * before any subclass constructor body runs. OK calls done and then closes. Cancel, or Escape when
 * Cancel is shown, calls userCancelled and then closes.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import prg.innards.ui.SwingWindow;
import prg.innards.util.log.Log;

public abstract class SwingDialog extends SwingWindow
	{
	public SwingDialog(String title)
	  {
	  	this(title,true);
	  }

	public SwingDialog(String title, boolean showCancel)
		{
		super(title,false,SwingWindow.CLOSE);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = 400;
        int height = 200;
        super.setSize(width,height);
        // Centres the window by offsetting half its size from the screen centre. On a 1920 by 1080
        // screen it lands at 760, 440.
        super.setLocation(screenSize.width/2 - width/2,screenSize.height/2-height/2);
        super.doAutoSize(false);

		super.setBottomToTopMode(true);

		SwingTriggerButton cancel=null;
		if(showCancel)
			cancel = new SwingTriggerButton("Cancel",this, "cancel");

		SwingTriggerButton ok = new SwingTriggerButton("OK", this, "ok");

		// Making OK the default button lets Enter trigger ok.
		super.getRootPane().setDefaultButton(ok);

		if(showCancel)
			{
			addView(cancel);

            // The dialog itself is the key linking the Escape keystroke in the input map to the
            // action put in the action map below.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), this);

            getRootPane().getActionMap().put(this, new AbstractAction()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    cancel();
                    }
                });
			}

		addViewToRight(ok);

		// The window is shown here, so views a subclass adds in its own constructor go into an
		// already visible window.
		showWindow();
		}

	public void cancel()
	  {
	  //close the dialog here
      userCancelled();
      close();
	  }

    public void ok()
	  {
      Log.println("doing ok");
      // If done throws, close is not reached and the dialog stays open.
      done();
      close();
	  }

	   //the main routine of a dialog
	public abstract void done();

    //overide this to get notification of cancitude.
    public void userCancelled()
	  {
		  
	  }
	}
