package prg.innards.ui.swingwidgets;

import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * A slider that shows a numeric field of another object: each update() reads the field and moves
 * the slider to its value.
 */
public class SwingFloatMonitorSlider extends SwingSlider implements iUpdateable
{
  protected Object toMonitor;
  protected Field field;

  public SwingFloatMonitorSlider(String name, float min, float max, Object toMonitor, String fieldName)
  {
    super(name, min, max, min);
    this.toMonitor = toMonitor;
    field = SwingWidgetUtils.findField(toMonitor, fieldName);
    update();
  }

  public void update()
  {
    if (field == null) return;
    try
    {
      setValue(((Number)field.get(toMonitor)).doubleValue());
    }
    catch (Exception ex)
    {
      Log.println("SwingFloatMonitorSlider could not read field \"" + field.getName() + "\": " + ex);
    }
  }
}
