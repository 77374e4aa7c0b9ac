package prg.innards.provider;

/**
 * Gives a boolean each time provideBoolean is called.
 */
public interface iBooleanProvider
{
  public boolean provideBoolean();
}
