package prg.innards.ui.swingwidgets;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import prg.innards.util.log.Log;

/**
 * A name followed by a grid of radio buttons, one per label, each standing for a value. With no
 * values the labels are the values. When the user picks a button with another value, the
 * target's method is called with that value.
 */
public class SwingRadioButtons extends SwingLayoutView
{
  protected static final int DEFAULT_COLUMNS = 5;

  protected String[] labels;
  protected Object[] values;
  protected JRadioButton[] buttons;
  protected ButtonGroup group = new ButtonGroup();

  protected Object target = null;
  protected Method method = null;

  //the value of the selected button, null while none is selected
  protected Object value = null;

  public SwingRadioButtons(String name, String[] labels, Object[] values, String initialLabel)
  {
    this(name, labels, values, initialLabel, null, null);
  }

  public SwingRadioButtons(String name, String[] labels, Object[] values, String initialLabel, Object target, String methodName)
  {
    this(name, labels, values, initialLabel, target, methodName, DEFAULT_COLUMNS);
  }

  public SwingRadioButtons(String name, String[] labels, Object[] values, String initialLabel, Object target, String methodName, int numColumns)
  {
    this(name, labels, values, initialLabel, target, methodName, numColumns, -1);
  }

  /**
   * @param values one per label, or null to use the labels themselves
   * @param initialLabel the label of the button selected at first; with no such label none is
   * @param numColumns buttons per row of the grid
   * @param fontSize the size of the name and button text, or -1 for the usual size
   */
  public SwingRadioButtons(String name, String[] labels, Object[] values, String initialLabel, Object target, String methodName, int numColumns, int fontSize)
  {
    super();
    this.labels = labels;
    this.values = values == null ? labels : values;

    SwingTextLabel title = new SwingTextLabel(name);
    title.setToolTipText(null);
    if (fontSize > 0) title.setFontSize(fontSize);
    addView(title);

    JPanel grid = new JPanel(new GridLayout(0, Math.max(1, Math.min(numColumns, labels.length))));
    grid.setOpaque(false);
    buttons = new JRadioButton[labels.length];
    for (int i = 0; i < labels.length; i++)
    {
      final int index = i;
      JRadioButton b = new JRadioButton(labels[i]);
      b.setFocusable(false);
      if (fontSize > 0) b.setFont(b.getFont().deriveFont((float)fontSize));
      b.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          userPicked(index);
        }
      });
      group.add(b);
      grid.add(b);
      buttons[i] = b;
    }
    addViewToRight(grid);
    SwingWidgetUtils.addToolTipStackTrace(grid, this);

    selectButton(initialLabel);
    setTarget(target, methodName);
  }

  /**
   * The method takes one argument of the values' type (String when the labels are the values);
   * failing that, one Object.
   */
  protected void setTarget(Object target, String methodName)
  {
    if (target == null) return;
    Class<?> valueType = this.values.getClass().getComponentType();
    try
    {
      method = target.getClass().getMethod(methodName, valueType);
    }
    catch (Exception ex)
    {
      try{ method = target.getClass().getMethod(methodName, Object.class); }catch(Exception ex2)
      {
        Log.println("passed an invalid methodname to SwingRadioButtons.\nThere is no method \"" + methodName + "\" in \"" + target.getClass().getName() + "\" that takes a " + valueType.getName() + " or an Object.");
        return;
      }
    }
    method.setAccessible(true);
    this.target = target;
  }

  protected void userPicked(int index)
  {
    Object newValue = values[index];
    boolean different;
    synchronized (this)
    {
      different = value == null ? newValue != null : !value.equals(newValue);
      value = newValue;
    }
    if (different && method != null)
    {
      try
      {
        method.invoke(target, newValue);
      }
      catch (Exception ex)
      {
        Log.println("failed to execute method \"" + method.getName() + "\" for SwingRadioButtons.");
        ex.printStackTrace();
      }
    }
  }

  /** The value of the selected button, or null if none is selected.
   */
  public synchronized Object evaluate()
  {
    return value;
  }

  /**
   * Selects the button with this label without calling the target. An unknown label is logged
   * and changes nothing.
   */
  public void selectButton(String label)
  {
    for (int i = 0; i < labels.length; i++)
    {
      if (labels[i].equals(label))
      {
        buttons[i].setSelected(true);
        synchronized (this)
        {
          value = values[i];
        }
        return;
      }
    }
    Log.println("SwingRadioButtons has no button labeled \"" + label + "\".");
  }
}
