package prg.innards.ui;

import java.awt.Component;

/**
 * Something that views can be added to, one row at a time: a SwingWindow or a SwingLayoutView such
 * as a SwingBox.
 */
public interface iAddable
{
  /**
   * Adds the view in a new row, below the earlier rows (above them in bottom-to-top mode).
   */
  public void addView(Component view);
}
