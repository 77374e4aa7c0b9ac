package prg.innards.namespace.context;

import prg.innards.Key;

/**
 * A Key that knows the type of its value and reads and writes it in ContextTree's current context.
 */
public class ContextTreeKey<T> extends Key
{
  private static final long serialVersionUID=1L;

  protected final Class<T> type;

  public ContextTreeKey(String name,Class<T> type)
  {
    super(name);
    this.type=type;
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
