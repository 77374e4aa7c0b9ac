package prg.innards.namespace.context;

import prg.innards.Key;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;
import prg.innards.util.log.Log;

/**
 * The program's keyed store, arranged as a tree of contexts with one current context. set writes
 * into the current context; get looks in the current context and then in its ancestors. begin(name)
 * enters the child context of that name (the same one every time), end(name) goes back out.
 * Names and keys may be Strings or Keys; Keys match only themselves.
 */
public class ContextTree
{
  /**
   * Enters the child of the current context opened with name, making it the first time.
   */
  public static void begin(Object name)
  {
    synchronized (ContextTreeInternals.class)
    {
      ContextTreeInternals.current=ContextTreeInternals.current.getChildContext(name,true);
    }
  }

  /**
   * Leaves the current context for its parent. name should be the one given to the matching
   * begin.
   */
  public static void end(Object name)
  {
    synchronized (ContextTreeInternals.class)
    {
      Bobj current=ContextTreeInternals.current;
      if (!current.getID().equals(name))
      {
        Log.println("ContextTree: end("+name+") called inside context "+current.path());
      }
      Bobj parent=current.getParentContext();
      if (parent==null)
      {
        Log.println("ContextTree: end("+name+") called at the top context, staying there");
        return;
      }
      ContextTreeInternals.current=parent;
    }
  }

  /** @return the current context. */
  public static Bobj where()
  {
    return ContextTreeInternals.current;
  }

  /** @return the path of the current context, such as "/robot/body". */
  public static String pwd()
  {
    return ContextTreeInternals.current.path();
  }

  /**
   * @return the nearest context named name, starting with the current one and going up; null if
   *         there is none.
   */
  public static Bobj parentContext(Object name)
  {
    for (Bobj b=ContextTreeInternals.current;b!=null;b=b.getParentContext())
    {
      if (b.getID().equals(name))
        return b;
    }
    return null;
  }

  /** Writes value under key in the current context. */
  public static void set(Object key,Object value)
  {
    ContextTreeInternals.current.set(key,value);
  }

  /**
   * Writes value under key in the parent of the current context (in the top context when the
   * current one is the top), so the current context and its siblings see it.
   */
  public static void propagate(Object key,Object value)
  {
    Bobj current=ContextTreeInternals.current;
    Bobj parent=current.getParentContext();
    (parent==null ? current : parent).set(key,value);
  }

  /**
   * @return the value of key in the current context or its ancestors, null if none has it.
   */
  public static Object get(Object key)
  {
    return ContextTreeInternals.current.get(key);
  }

  /**
   * @return the value of key in the current context or its ancestors, or null if none has it;
   *         with warnIfMissing a missing key is also logged.
   */
  public static Object get(Key key,boolean warnIfMissing)
  {
    Object o=ContextTreeInternals.current.get(key,MISSING);
    if (o==MISSING)
    {
      if (warnIfMissing)
        Log.println("ContextTree: no value for <"+key+"> in "+pwd());
      return null;
    }
    return o;
  }

  /**
   * @return the number under key (as found by get), or 0 if there is none.
   */
  public static float getFloat(Key key)
  {
    Object o=ContextTreeInternals.current.get(key);
    return (o instanceof Number) ? ((Number)o).floatValue() : 0;
  }

  private static final Object MISSING=new Object();
}
