package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JCheckBox;

import prg.innards.provider.iBooleanAcceptor;
import prg.innards.provider.iBooleanProvider;
import prg.innards.util.log.Log;

/**
 * A check box that holds a boolean. A click by the user flips it, marks that the UI changed it, and
 * calls the target's method with the new state. Setting it from code (setState, set) only changes
 * what it shows: the target is not called and the mark is not set.
 */
public class SwingOnOffButton extends JCheckBox implements iBooleanProvider, iBooleanAcceptor
{
  protected Object target = null;
  protected Method method = null;
  protected boolean uiHappened = false;

  public SwingOnOffButton(String label)
  {
    this(label, false);
  }

  public SwingOnOffButton(String label, boolean on)
  {
    this(label, on, null, null);
  }

  /**
   * The target's method takes the new state as a boolean (or Boolean).
   */
  public SwingOnOffButton(String label, boolean on, Object target, String methodName)
  {
    super(label, on);
    setFocusable(false);
    SwingWidgetUtils.addToolTipStackTrace(this);
    // The check box model has already flipped when action listeners run, so this one, and any a
    // caller adds, sees the new state.
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        userClicked();
      }
    });
    setListener(target, methodName);
  }

  /**
   * Binds target.methodName(boolean) to user clicks. A null target leaves the button unbound; a
   * failed lookup is logged and keeps any earlier binding.
   */
  public void setListener(Object target, String methodName)
  {
    if (target == null) return;
    Method m = null;
    try
    {
      m = target.getClass().getMethod(methodName, boolean.class);
    }
    catch (Exception ex)
    {
      try{ m = target.getClass().getMethod(methodName, Boolean.class); }catch(Exception ex2)
      {
        Log.println("passed an invalid methodname to SwingOnOffButton.\nThere is no method \"" + methodName + "\" in \"" + target.getClass().getName() + "\" that takes a boolean.");
        return;
      }
    }
    // The target may be an instance of an anonymous class, whose methods are not accessible from
    // here otherwise.
    m.setAccessible(true);
    this.method = m;
    this.target = target;
  }

  protected void userClicked()
  {
    synchronized (this)
    {
      uiHappened = true;
    }
    if (method != null)
    {
      try
      {
        method.invoke(target, isSelected());
      }
      catch (Exception ex)
      {
        Log.println("failed to execute method \"" + method.getName() + "\" for SwingOnOffButton.");
        ex.printStackTrace();
      }
    }
  }

  /** The state; clears the mark that the UI changed it.
   */
  public boolean on()
  {
    synchronized (this)
    {
      uiHappened = false;
      return isSelected();
    }
  }

  //for iBooleanProvider
  public boolean provideBoolean()
  {
    return on();
  }

  public boolean uiHappenedSinceLastEvaluate()
  {
    synchronized (this)
    {
      return uiHappened;
    }
  }

  /** Shows the state without calling the target.
   */
  public void setState(boolean on)
  {
    setSelected(on);
  }

  //for iBooleanAcceptor
  public void set(boolean on)
  {
    setState(on);
  }

  public void grayOut(boolean gray)
  {
    setEnabled(!gray);
  }
}
