package prg.innards.ui.swingwidgets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A one-line label. It is never narrower than the text it was built with, so callers pad that text
 * (with dashes, zeros or X's) to reserve room for the values set later, and the layout does not
 * jump as the text changes.
 */
public class SwingTextLabel extends JLabel
{
  //the text the label was built with; its width is the least width of the label
  protected String sizingText;

  public SwingTextLabel(String text)
  {
    super(text);
    sizingText = text;
    SwingWidgetUtils.addToolTipStackTrace(this);
  }

  public void setStringValue(String text)
  {
    setText(text);
  }

  public void setFontSize(int size)
  {
    setFont(getFont().deriveFont((float)size));
  }

  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    if (isPreferredSizeSet() || sizingText == null || getFont() == null) return d;
    FontMetrics fm = getFontMetrics(getFont());
    Insets in = getInsets();
    int w = fm.stringWidth(sizingText) + in.left + in.right;
    if (w > d.width) d.width = w;
    return d;
  }
}
