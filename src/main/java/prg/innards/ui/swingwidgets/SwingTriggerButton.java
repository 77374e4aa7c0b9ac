package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JButton;

import prg.innards.util.log.Log;

/**
 * A button that calls a method on a target object by name when clicked, optionally with fixed
 * arguments. It takes the keyboard focus when clicked, so a text field being edited commits its
 * text first.
 */
public class SwingTriggerButton extends JButton implements ActionListener
{
  protected Object target;
  protected Method method;
  protected Object[] arguments;

  public SwingTriggerButton(String text, Object target, String methodName)
  {
    this(text, target, methodName, null, null);
  }

  /**
   * The method is looked up now with getMethod, so it must be public; its class need not be (an
   * anonymous or local class works). A failed lookup is logged, and clicks then do nothing.
   */
  public SwingTriggerButton(String text, Object target, String methodName, Object[] arguments, Class<?>[] argumentClasses)
  {
    super(text);
    SwingWidgetUtils.addToolTipStackTrace(this);
    addActionListener(this);

    this.target = target;
    // The array is kept as passed, so later changes to it show up on the next click.
    this.arguments = arguments == null ? new Object[0] : arguments;
    if (target != null)
    {
      try
      {
        method = target.getClass().getMethod(methodName, argumentClasses == null ? new Class<?>[0] : argumentClasses);
        method.setAccessible(true);
      }
      catch (Exception ex)
      {
        Log.println("passed an invalid methodname to SwingTriggerButton.\nThere is no public method \"" + methodName + "\" in \"" + target.getClass().getName() + "\" that takes these args.");
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (method == null)
    {
      Log.println("You clicked a trigger button (\"" + getText() + "\") that has no method attached.");
      return;
    }
    try
    {
      method.invoke(target, arguments);
    }
    catch (Exception ex)
    {
      Log.println("failed to execute method \"" + method.getName() + "\" for SwingTriggerButton \"" + getText() + "\".");
      ex.printStackTrace();
    }
  }

  /** Adds an item to this button's right-click menu that calls target.methodName().
   */
  public void addMenuItem(String name, Object target, String methodName)
  {
    SwingWidgetUtils.addPopupMenuItem(this, name, target, methodName);
  }
}
