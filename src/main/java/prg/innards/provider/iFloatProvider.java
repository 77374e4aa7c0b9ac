package prg.innards.provider;

/**
 * Gives a float each time evaluate is called.
 */
public interface iFloatProvider
{
  public float evaluate();
}
