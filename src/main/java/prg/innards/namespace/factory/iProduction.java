package prg.innards.namespace.factory;

/**
 * Makes an object from the given parameters.
 */
public interface iProduction
{
  public Object produce(Object params);
}
