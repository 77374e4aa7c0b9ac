package prg.innards.ui.swingwidgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import prg.innards.ui.iAddable;

/**
 * A panel that lays its views out in rows. addView starts a new row, addViewToRight appends to the
 * row made last, and addViewFullWidthAndStretchy adds a row that fills the width and takes the
 * extra height. Rows go below the earlier ones, or above them in bottom-to-top mode.
 */
public class SwingLayoutView extends JPanel implements iAddable
{
  /**
   * One row of views, side by side at their preferred sizes. A plain row never grows taller than
   * it wants to be; a stretchy row holds one view and takes any extra room.
   */
  protected static class Row extends JPanel
  {
    protected boolean stretchy;

    protected Row(boolean stretchy)
    {
      super(stretchy ? new BorderLayout() : new FlowLayout(FlowLayout.LEFT, 2, 2));
      this.stretchy = stretchy;
      setOpaque(false);
      setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    public Dimension getMaximumSize()
    {
      if (stretchy) return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
      return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }
  }

  //rows in the order they were made; the view shows them reversed in bottom-to-top mode
  protected List<Row> rows = new ArrayList<Row>();
  //the row addViewToRight appends to: the row made last
  protected Row currentRow = null;
  protected boolean bottomToTop = false;

  public SwingLayoutView()
  {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** Adds the view in a new row of its own.
   */
  public void addView(Component view)
  {
    Row r = newRow(false);
    r.add(view);
    changed();
  }

  /** Adds the view to the right of the views in the row made last; with no row yet it makes one.
   */
  public void addViewToRight(Component view)
  {
    if (currentRow == null || currentRow.stretchy)
      newRow(false);
    currentRow.add(view);
    changed();
  }

  /** Adds the view in a row of its own that fills the width and takes the extra height.
   */
  public void addViewFullWidthAndStretchy(Component view)
  {
    Row r = newRow(true);
    r.add(view, BorderLayout.CENTER);
    changed();
  }

  /**
   * Removes the view from its row, and the row when it is left empty.
   * @return false if the view is not in this layout.
   */
  public boolean removeView(Component view)
  {
    for (Row r : rows)
    {
      if (view.getParent() == r)
      {
        r.remove(view);
        if (r.getComponentCount() == 0)
        {
          rows.remove(r);
          remove(r);
          if (currentRow == r)
            currentRow = rows.isEmpty() ? null : rows.get(rows.size() - 1);
        }
        changed();
        return true;
      }
    }
    return false;
  }

  /** In bottom-to-top mode each new row goes above the earlier rows instead of below them.
   */
  public void setBottomToTopMode(boolean bottomToTop)
  {
    if (this.bottomToTop == bottomToTop) return;
    this.bottomToTop = bottomToTop;
    removeAll();
    for (Row r : rows)
    {
      if (bottomToTop) add(r, 0);
      else add(r);
    }
    changed();
  }

  protected Row newRow(boolean stretchy)
  {
    Row r = new Row(stretchy);
    rows.add(r);
    if (bottomToTop) add(r, 0);
    else add(r);
    currentRow = r;
    return r;
  }

  protected void changed()
  {
    revalidate();
    repaint();
  }
}
