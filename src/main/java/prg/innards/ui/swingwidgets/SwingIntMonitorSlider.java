package prg.innards.ui.swingwidgets;

import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * An int slider that shows an integer field of another object: each update() reads the field and
 * moves the slider to its value.
 */
public class SwingIntMonitorSlider extends SwingIntSlider implements iUpdateable
{
  protected Object toMonitor;
  protected Field field;

  public SwingIntMonitorSlider(String name, int min, int max, Object toMonitor, String fieldName)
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
      setValue(((Number)field.get(toMonitor)).intValue());
    }
    catch (Exception ex)
    {
      Log.println("SwingIntMonitorSlider could not read field \"" + field.getName() + "\": " + ex);
    }
  }
}
