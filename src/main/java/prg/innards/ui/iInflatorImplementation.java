package prg.innards.ui;

import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;

/**
 * The platform's side of the Inflator: named widgets in named windows. The first call for a name
 * in a window makes the widget with the values given; later calls reach the same widget.
 *
 * @see Inflator
 */
public interface iInflatorImplementation
{
  /** The widget (or the object standing for it) kept under this name, or null. */
  public Object getWidgetRep(String name, String windowName);

  public float getFloat(String name, float min, float max, float initial, String windowName);

  public iFloatProvider getFloatProvider(String name, float min, float max, float initial, String windowName);

  /** A slider that returns to its initial value when let go. */
  public float getSnapbackFloat(String name, float min, float max, float initial, String windowName);

  public Vec3 getVec3(String name, Vec3 initial, String windowName);

  public int getInt(String name, int min, int max, int initial, String windowName);

  public boolean getBoolean(String name, boolean initial, String windowName);

  public iBooleanProvider getBooleanProvider(String name, boolean initial, String windowName);

  /** True once for each press of the named button since the last call. */
  public boolean getBooleanImpulse(String name, String windowName);

  public void setInt(String name, int setTo, String windowName);

  public void setMultiChoice(String name, String setToLabel, String windowName);

  public void setIntMinMax(String name, int min, int max, String windowName);

  public void setString(String name, String setTo, String windowName);

  public String getString(String name, String initial, String windowName);

  public String getString(String name, String initial, String windowName, int windowSize);

  public void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, Object target, String methodname);

  public Object getMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName);

  public void makeTriggerButton(String name, Object target, String methodName, Object[] args, Class<?>[] argTypes, String windowName);

  public Object getTriggerButton(String name, String windowName);

  public void makeSpringLoadedButton(String name, Object target, String downMethodName, String upMethodName, String windowName);

  public void makeBooleanMonitor(String name, Object toMonitorObject, String toMonitorFieldName, String windowName);

  public void makeIntMonitor(String name, int min, int max, Object toMonitorObject, String toMonitorFieldName, String windowName);

  public void makeFloatMonitor(String name, float min, float max, Object toMonitorObject, String toMonitorFieldName, String windowName);

  /** Shows b; returns the widget's value if the user changed it since the last call, else b. */
  public boolean monitorBoolean(String name, boolean b, String windowName);

  public int monitorInt(String name, int min, int max, int i, String windowName);

  public float monitorFloat(String name, float min, float max, float f, String windowName);

  public void displayText(String name, String text, String windowName);

  public void displayVec3(String name, Vec3 vec, String windowName);

  /** The named window, or null. */
  public Object getWindow(String windowName);
}
