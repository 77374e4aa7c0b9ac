package prg.innards.provider;

/**
 * Takes a value of type T.
 */
public interface iObjectAcceptor<T>
{
  public void set(T t);
}
