package prg.innards.ui.swingwidgets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 outputs text and manages a vertical scrollbar, and disposes of old lines.<p>
 New lines are shown at the top.
 */
public class SwingTextOutputScroller extends JScrollPane
{
  protected JTextArea textView; //outputs the text
  protected int numLines=0;
  protected int maxLines=1;

  public SwingTextOutputScroller(int widthInColumns, int heightInRows, int scrollbackBuffer)
  {
    this(widthInColumns, heightInRows, scrollbackBuffer, false);
  }

  /** @param widthInColumns width of the text area in columns
  * @param scrollbackBuffer How many lines of text to keep. If 1000, then when 1000 lines have been added and one more is added, the oldest one will be disposed of.
  */
  public SwingTextOutputScroller(int widthInColumns, int heightInRows, int scrollbackBuffer, boolean horizontallyResizable)
  {
    // Number of lines kept. New lines are inserted at the top, so trimming removes from the
    // bottom.
    maxLines=scrollbackBuffer;

    initComponents(widthInColumns, heightInRows);
  }


  private void initComponents(int width, int height)
  {
        textView = new JTextArea(height,width);

        textView.setEditable(false);
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setViewportView(textView);
  }

  public void addLine(String s)
  {
    //do this carefully, as we may move the scroller up and down
    textView.insert(s+"\n", 0);
    numLines++;
    if(numLines>=maxLines)
    {
      try
      {
        // Removes the line at index maxLines, the oldest line beyond the kept count. The counter
        // then drops back, so trimming repeats on every later add.
        textView.replaceRange("", textView.getLineEndOffset(maxLines - 1), textView.getLineEndOffset(maxLines));
      } catch (BadLocationException e)
      {
        e.printStackTrace();
      }
      numLines--;
    }

    //keep the newest line in view
    textView.setCaretPosition(0);
  }

  public void clear()
  {
    textView.setText("");
    // Resets the counter so trimming restarts from an empty area.
    numLines=0;
  }
}
