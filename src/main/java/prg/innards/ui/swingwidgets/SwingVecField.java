package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;

import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;

/**
 * A text field holding n numbers, such as "1.0, 2.0, 3.0", valid after editing. Text that does not
 * hold n numbers is put back to the last valid text. The listener method takes a Vec3 when there
 * is one of that name, otherwise a float[].
 */
public class SwingVecField extends SwingTextField
{
  protected int n;
  //the numbers of the last valid text
  protected float[] values;
  //whether the listener method takes a Vec3 rather than a float[]
  protected boolean listenerTakesVec3 = false;

  public SwingVecField(int n, int columns, Vec3 initial)
  {
    this(n, columns, initial, null, null);
  }

  public SwingVecField(int n, int columns, Vec3 initial, Object target, String methodName)
  {
    this(n, columns, toFloats(n, initial), target, methodName);
  }

  public SwingVecField(int n, int columns, float[] initial, Object target, String methodName)
  {
    super(columns, VALID_AFTER_EDITING, format(initial), false);
    this.n = n;
    values = parse(getText(), n);
    if (values == null) values = new float[n];
    if (target != null) setListener(target, methodName);
  }

  protected static float[] toFloats(int n, Vec3 v)
  {
    float[] f = new float[n];
    float[] xyz = {v.x(), v.y(), v.z()};
    for (int i = 0; i < n && i < 3; i++) f[i] = xyz[i];
    return f;
  }

  protected static String format(float[] f)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < f.length; i++)
    {
      if (i > 0) b.append(", ");
      b.append(f[i]);
    }
    return b.toString();
  }

  /**
   * The n numbers in the text, separated by commas or spaces and optionally in brackets; null
   * when the text holds anything else.
   */
  protected static float[] parse(String text, int n)
  {
    if (text == null) return null;
    String t = text.trim();
    if (t.startsWith("(") || t.startsWith("[")) t = t.substring(1);
    if (t.endsWith(")") || t.endsWith("]")) t = t.substring(0, t.length() - 1);
    String[] parts = t.trim().split("[,\\s]+");
    if (parts.length != n) return null;
    float[] f = new float[n];
    try
    {
      for (int i = 0; i < n; i++) f[i] = Float.parseFloat(parts[i]);
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
    return f;
  }

  protected String validate(String newText, String theLastAcceptedText)
  {
    float[] f = parse(newText, n);
    if (f == null)
    {
      Log.println("could not parse <" + newText + "> as " + n + " numbers");
      return theLastAcceptedText;
    }
    values = f;
    return format(f);
  }

  /**
   * The first three numbers of the last valid text (missing ones are 0). Never null: text that
   * does not parse leaves the last valid numbers.
   */
  public Vec3 getVec3()
  {
    float[] f = parse((String)evaluate(), n);
    if (f != null) values = f;
    return new Vec3(values.length > 0 ? values[0] : 0, values.length > 1 ? values[1] : 0, values.length > 2 ? values[2] : 0);
  }

  /** Sets the text to the vector (going through setText, so the programmatic-set options apply).
   */
  public void setValue(Vec3 v)
  {
    setText(format(toFloats(n, v)));
  }

  /**
   * Binds target.methodName(Vec3), or failing that target.methodName(float[]), to each accepted
   * text. The method's class need not be public.
   */
  public void setListener(Object listener, String methodName)
  {
    Method m = null;
    boolean takesVec3 = true;
    try
    {
      m = listener.getClass().getMethod(methodName, Vec3.class);
    }
    catch (Exception ex)
    {
      takesVec3 = false;
      try{ m = listener.getClass().getMethod(methodName, float[].class); }catch(Exception ex2)
      {
        Log.println("Failed to set listener for vec field: no method \"" + methodName + "\" in \"" + listener.getClass().getName() + "\" that takes a Vec3 or a float[].");
        return;
      }
    }
    m.setAccessible(true);
    listenMethod = m;
    listenerTakesVec3 = takesVec3;
    this.listener = listener;
    isListener = true;
  }

  protected void notifyListener(String s)
  {
    float[] f = parse(s, n);
    if (f == null) return;
    try
    {
      if (listenerTakesVec3)
        listenMethod.invoke(listener, new Vec3(f[0], n > 1 ? f[1] : 0, n > 2 ? f[2] : 0));
      else
        listenMethod.invoke(listener, (Object)f);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
