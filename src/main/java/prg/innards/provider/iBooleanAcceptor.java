package prg.innards.provider;

/**
 * Takes a boolean value.
 */
public interface iBooleanAcceptor
{
  public void set(boolean b);
}
