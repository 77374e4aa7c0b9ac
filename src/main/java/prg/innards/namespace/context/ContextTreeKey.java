package prg.innards.namespace.context;

import prg.innards.Key;

/**
 * A Key for a value of type T, read and written in ContextTree's current context. The type given
 * to the constructor is not kept.
 */
public class ContextTreeKey<T> extends Key
{
  private static final long serialVersionUID=1L;

  public ContextTreeKey(String name,Class<T> type)
  {
    super(name);
  }

  /** @return the value in the current context or its ancestors, null if none has it. */
  @SuppressWarnings("unchecked")
  public T get()
  {
    return (T)ContextTree.get(this,false);
  }

  /** Writes v in the current context. */
  public void set(T v)
  {
    ContextTree.set(this,v);
  }
}
