package prg.innards.ui.swingwidgets;

import java.awt.Component;

/**
 * A label with a view to its right. A null view leaves the label alone.
 */
public class SwingLabeledView extends SwingLayoutView
{
  public SwingLabeledView(String label, Component view)
  {
    super();
    SwingTextLabel l = new SwingTextLabel(label);
    l.setToolTipText(null);
    addView(l);
    if (view != null)
      addViewToRight(view);
  }
}
