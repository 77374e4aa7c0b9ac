package prg.innards;

import prg.innards.namespace.context.ContextTreeInternals;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;

/**
 * A simulation clock. Each update advances the time by a fixed step and publishes the time and the
 * step in the top context of the context tree under iClock_Keys.Write.TIME_KEY and TIMESTEP_KEY,
 * so that a reader in any context finds them.
 */
public class Clock implements iClock_Keys.Write
{
  protected float time;
  protected final float timestep;

  /**
   * @param startTime the time in seconds before the first update
   * @param timestep the seconds added by each update
   */
  public Clock(float startTime,float timestep)
  {
    this.time=startTime;
    this.timestep=timestep;
  }

  public void update()
  {
    time+=timestep;
    Bobj top=(Bobj)ContextTreeInternals.root.getChild(0);
    top.set(TIME_KEY,Float.valueOf(time));
    top.set(TIMESTEP_KEY,Float.valueOf(timestep));
  }
}
