package prg.innards.provider;

/**
 * Gives an object each time evaluate is called.
 */
public interface iObjectProvider
{
  public Object evaluate();
}
