package prg.innards.appcore;

/**
 * A JVM shutdown hook whose work is safeRun(); anything it throws is printed, not passed on.
 */
public abstract class ShutdownHook extends Thread
{
  @Override
  public final void run()
  {
    try
    {
      safeRun();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  public abstract void safeRun();
}
