package prg.innards.namespace.context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import prg.innards.NamedGroup;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;

/**
 * The state behind ContextTree: a container whose first child is the top context, and the
 * context that is current now. Each context (Bobj) holds its own key-to-value map and its child
 * contexts; a lookup that misses in a context carries on in its ancestors.
 */
public class ContextTreeInternals
{
  /** The container of the tree; its child 0 is the top context. */
  public static iNamedGroup root=new NamedGroup("context tree");

  protected static Bobj top=new Bobj("/");

  protected static Bobj current=top;

  static
  {
    root.addChild(top);
  }

  /**
   * One context: a name (a String or a Key), its key-to-value map (keys are Strings or Keys) and
   * its child contexts.
   */
  public static class Bobj extends NamedGroup
  {
    private static final long serialVersionUID=1L;

    protected final Object id;
    protected final Map<Object,Object> map=Collections.synchronizedMap(new LinkedHashMap<Object,Object>());

    public Bobj(Object id)
    {
      super(String.valueOf(id));
      this.id=id;
    }

    /** @return the String or Key this context was opened with. */
    public Object getID()
    {
      return id;
    }

    /** @return this context's own entries, not those it inherits. */
    public Map getMap()
    {
      return map;
    }

    /** @return the enclosing context, or null for the top context. */
    public Bobj getParentContext()
    {
      return (getParent() instanceof Bobj) ? (Bobj)getParent() : null;
    }

    /**
     * @return the child context opened with id, made here if create is true and it is missing.
     */
    public Bobj getChildContext(Object id,boolean create)
    {
      synchronized (this)
      {
        for (iNamedObject child : getChildrenList())
        {
          if (child instanceof Bobj&&((Bobj)child).id.equals(id))
            return (Bobj)child;
        }
        if (!create)
          return null;
        Bobj b=new Bobj(id);
        addChild(b);
        return b;
      }
    }

    public void set(Object key,Object value)
    {
      map.put(key,value);
    }

    /**
     * @return the value of key in this context or, failing that, in the nearest ancestor that
     *         has it; null if none has.
     */
    public Object get(Object key)
    {
      return get(key,null);
    }

    /**
     * @return like get(key), but defaultValue where neither this context nor an ancestor has
     *         key.
     */
    public Object get(Object key,Object defaultValue)
    {
      for (Bobj b=this;b!=null;b=b.getParentContext())
      {
        synchronized (b.map)
        {
          if (b.map.containsKey(key))
            return b.map.get(key);
        }
      }
      return defaultValue;
    }

    /** @return the names of the contexts from the top down to this one, joined by "/". */
    public String path()
    {
      Bobj p=getParentContext();
      if (p==null)
        return "/";
      String parentPath=p.path();
      return parentPath+(parentPath.endsWith("/") ? "" : "/")+getName();
    }
  }
}
