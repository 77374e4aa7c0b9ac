package prg.innards.provider;

/**
 * Takes a float value.
 */
public interface iFloatAcceptor
{
  public void set(float f);
}
