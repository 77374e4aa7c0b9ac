/*
 * Checks the limits DampedChangeLimiter puts on its steps. The first filter call returns its
 * input. After that, steps toward a new target never exceed the speed limit, grow by at most the
 * acceleration limit per call, never overshoot, and end exactly on the target. The second test
 * checks that braking stays within the deceleration limit and stops at the point whereCanYouStop
 * reported.
 */
package prg.innards.signal.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DampedChangeLimiterTest
{
  @Test
  public void startsOnItsFirstInputAndComesToRestExactlyOnTheTarget()
  {
    DampedChangeLimiter f=new DampedChangeLimiter(0.07f,2e-3f);
    assertEquals(1f,f.filter(1f),0);
    float last=1,lastStep=0;
    int steps=0;
    float v;
    while ((v=f.filter(0f))!=0f)
    {
      float step=last-v;
      assertTrue("never passes the target",v>0);
      assertTrue("speed limit",step<=0.07f+1e-6f);
      assertTrue("acceleration limit",step-lastStep<=2e-3f+1e-6f);
      last=v;
      lastStep=step;
      assertTrue("reaches the target",++steps<1000);
    }
    assertEquals(0f,f.filter(0f),0);
  }

  @Test
  public void brakesWithinItsDecelerationLimitToWhereItSaidItCouldStop()
  {
    DampedChangeLimiter f=new DampedChangeLimiter(0.5f,0.1f,0.02f);
    f.follow(0);
    float last=0;
    for (int i=0;i<5;i++)
      last=f.filter(100);
    float stop=f.whereCanYouStop();
    // speed starts at 0.5 because five steps toward 100, each at most 0.1 faster than the last,
    // reach the speed limit of 0.5 per call.
    float speed=0.5f,v;
    int steps=0;
    while ((v=f.filter(stop))!=stop)
    {
      assertTrue("never passes the stop",v<stop);
      assertTrue("deceleration limit",speed-(v-last)<=0.02f+1e-5f);
      speed=v-last;
      last=v;
      assertTrue("reaches the stop",++steps<1000);
    }
  }
}
