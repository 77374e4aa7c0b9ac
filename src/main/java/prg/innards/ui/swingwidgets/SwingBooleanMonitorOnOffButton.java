package prg.innards.ui.swingwidgets;

import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * An on/off button that shows a boolean field of another object: each update() reads the field
 * and shows its value.
 */
public class SwingBooleanMonitorOnOffButton extends SwingOnOffButton implements iUpdateable
{
  protected Object toMonitor;
  protected Field field;

  public SwingBooleanMonitorOnOffButton(String name, Object toMonitor, String fieldName)
  {
    super(name);
    this.toMonitor = toMonitor;
    field = SwingWidgetUtils.findField(toMonitor, fieldName);
    update();
  }

  public void update()
  {
    if (field == null) return;
    try
    {
      setState(field.getBoolean(toMonitor));
    }
    catch (Exception ex)
    {
      Log.println("SwingBooleanMonitorOnOffButton could not read field \"" + field.getName() + "\": " + ex);
    }
  }
}
