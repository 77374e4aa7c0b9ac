package prg.innards.ui.swingwidgets;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text over several lines (split at '\n', with tabs kept) that looks like a label: not editable,
 * not focusable, no background.
 */
public class SwingMultiLineTextLabel extends JTextArea
{
  public SwingMultiLineTextLabel(String text)
  {
    super(text);
    setEditable(false);
    setFocusable(false);
    setOpaque(false);
    setFont(UIManager.getFont("Label.font"));
    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
  }
}
