package prg.innards.util;

/**
 * A boolean read and written under a lock, shared between threads.
 */
public class SynchronizedBoolean
{
  private boolean value;

  public SynchronizedBoolean(boolean value)
  {
    this.value=value;
  }

  public synchronized boolean get()
  {
    return value;
  }

  public synchronized void set(boolean value)
  {
    this.value=value;
  }
}
