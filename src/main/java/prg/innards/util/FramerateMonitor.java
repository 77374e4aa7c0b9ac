package prg.innards.util;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * Counts its updates and works out how many came a second, over periods of a given length. With a
 * prefix, it logs prefix+rate at the end of each period.
 */
public class FramerateMonitor implements iUpdateable
{
  protected final long periodNanos;
  protected final String prefix;
  protected long periodStart=-1;
  protected int count;
  protected float fps;

  /**
   * @param seconds the length of a measuring period
   */
  public FramerateMonitor(float seconds)
  {
    this(seconds,null);
  }

  /**
   * @param seconds the length of a measuring period
   * @param prefix logged before the rate at the end of each period; null logs nothing
   */
  public FramerateMonitor(float seconds,String prefix)
  {
    this.periodNanos=(long)(seconds*1e9);
    this.prefix=prefix;
  }

  public void update()
  {
    long now=System.nanoTime();
    if (periodStart<0)
    {
      periodStart=now;
      return;
    }
    count++;
    long elapsed=now-periodStart;
    if (elapsed>=periodNanos)
    {
      fps=(float)(count/(elapsed/1e9));
      count=0;
      periodStart=now;
      if (prefix!=null)
        Log.println(prefix+fps);
    }
  }

  /**
   * @return the updates a second over the last whole period, 0 before the first one ends.
   */
  public float getFPS()
  {
    return fps;
  }
}
