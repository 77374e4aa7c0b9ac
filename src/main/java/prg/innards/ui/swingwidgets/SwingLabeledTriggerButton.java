/*
 * A horizontal row with an optional text label followed by a trigger button that calls the named
 * method on the target.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SwingLabeledTriggerButton extends JPanel
{
    public SwingLabeledTriggerButton(String label, String buttonText, Object target, String meth)
	{
                setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

		SwingTriggerButton s = new SwingTriggerButton(buttonText, target, meth);
		SwingWidgetUtils.addToolTipStackTrace(s, this);
		// Capping the height at the button's preferred height keeps the row from stretching
		// vertically in a box layout, while it can still widen freely.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, s.getPreferredSize().height));

		if(label!=null)
			{
			SwingTextLabel l = new SwingTextLabel(label);
                l.setToolTipText(null);
			add(l);
			}
                add(s);


	}

       
    }
