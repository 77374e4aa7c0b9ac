package prg.research.motor.weight;

import java.util.Random;

public class BlinkManager
{

  private float lo, hi; // bounds on how often we blink
  private long nextBlinkTime; // time since epoch (MS) of when to blink next...all in ms

  private Random rand;

  public BlinkManager()
  {
    this(2.5f, 7.0f); // average blink every five seconds at default
  }

  public BlinkManager(float lo, float hi)
  {
    this.lo = lo * 1000.0f;
    this.hi = hi * 1000.0f;
    rand = new Random();
    findNewTime();
  }

  /**
   * Fires at most once per scheduled time, then schedules the next blink from now.
   */
  public boolean shouldIBlink()
  {
    if (System.currentTimeMillis() >= nextBlinkTime)
    {
      findNewTime();
      return true;
    }
    return false;
  }

  public void findNewTime()
  {
    // nextFloat is in [0,1), so the delay runs from lo up to hi in ms, e.g. 0.5 at the defaults
    // gives 4750 ms. The variable holds ms despite its name.
    float nextBlinkSecs = (rand.nextFloat() * (hi - lo)) + lo;
    nextBlinkTime = (long) (nextBlinkSecs) + System.currentTimeMillis();
  }

}
