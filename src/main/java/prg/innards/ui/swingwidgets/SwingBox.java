package prg.innards.ui.swingwidgets;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;

/**
 * A group of views in rows, framed by an etched border carrying the title.
 */
public class SwingBox extends SwingLayoutView
{
  public SwingBox(String title)
  {
    super();
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title));
  }
}
