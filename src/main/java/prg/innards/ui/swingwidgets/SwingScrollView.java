package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * A scroll pane of a set size around a view. With only a height given, it is as wide as the view
 * (and its scroll bar) and scrolls up and down.
 */
public class SwingScrollView extends JScrollPane
{
  //-1 when the preferred size is set outright
  protected int fixedHeight = -1;

  public SwingScrollView(Component view, int heightInPixels)
  {
    super(view);
    fixedHeight = heightInPixels;
  }

  public SwingScrollView(Component view, int widthInPixels, int heightInPixels)
  {
    super(view);
    setPreferredSize(new Dimension(widthInPixels, heightInPixels));
  }

  public Dimension getPreferredSize()
  {
    if (fixedHeight < 0 || isPreferredSizeSet()) return super.getPreferredSize();
    Dimension d = super.getPreferredSize();
    Component view = getViewport().getView();
    // The vertical bar shows when the view is taller than the set height; room is made for it so
    // no horizontal bar is needed as well.
    if (view != null && view.getPreferredSize().height > fixedHeight)
      d.width += getVerticalScrollBar().getPreferredSize().width;
    d.height = fixedHeight;
    return d;
  }
}
