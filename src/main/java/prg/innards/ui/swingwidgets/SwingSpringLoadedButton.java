package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prg.innards.util.log.Log;

/**
 * A button that calls one method on its target when pressed and another when released, like a
 * spring-loaded switch. Both methods take no arguments.
 */
public class SwingSpringLoadedButton extends JButton implements ChangeListener
{
  protected Object target;
  protected Method downMethod;
  protected Method upMethod;
  protected boolean down = false;

  public SwingSpringLoadedButton(String name, Object target, String downMethodName, String upMethodName)
  {
    super(name);
    setFocusable(false);
    SwingWidgetUtils.addToolTipStackTrace(this);
    this.target = target;
    downMethod = lookup(downMethodName);
    upMethod = lookup(upMethodName);
    getModel().addChangeListener(this);
  }

  protected Method lookup(String methodName)
  {
    try
    {
      Method m = target.getClass().getMethod(methodName);
      m.setAccessible(true);
      return m;
    }
    catch (Exception ex)
    {
      Log.println("passed an invalid methodname to SwingSpringLoadedButton.\nThere is no method \"" + methodName + "\" in \"" + target.getClass().getName() + "\".");
      return null;
    }
  }

  /**
   * The model's pressed state goes true when the mouse goes down on the button and false when it
   * comes up, wherever it is then; each change calls the matching method once.
   */
  public void stateChanged(ChangeEvent e)
  {
    boolean pressed = getModel().isPressed();
    if (pressed == down) return;
    down = pressed;
    call(pressed ? downMethod : upMethod);
  }

  protected void call(Method m)
  {
    if (m == null) return;
    try
    {
      m.invoke(target);
    }
    catch (Exception ex)
    {
      Log.println("failed to execute method \"" + m.getName() + "\" for SwingSpringLoadedButton.");
      ex.printStackTrace();
    }
  }
}
