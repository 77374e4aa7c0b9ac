/*
 * Checks that each Clock.update adds the step to the time and writes time and step under keys that
 * readers in any ContextTree context see, including a context other than the one it ticked in.
 */
package prg.innards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.namespace.context.ContextTree;

public class ClockTest
{
  @Test
  public void eachUpdateAdvancesTheTimeSeenFromEveryContext()
  {
    Clock clock=new Clock(2f,0.25f);
    ContextTree.begin("ClockTest");
    try
    {
      // ticked inside a context, the time must still reach readers outside it
      clock.update();
      clock.update();
      // Clock(2, 0.25) updated twice gives 2 + 2 × 0.25 = 2.5.
      assertEquals(2.5f,iClock_Keys.Write.TIME_KEY.get().floatValue(),0);
    }
    finally
    {
      ContextTree.end("ClockTest");
    }
    // The value is read after the context ended and must still be the one written inside it.
    assertEquals(2.5f,ContextTree.getFloat(iClock_Keys.Write.TIME_KEY),0);
    assertEquals(0.25f,ContextTree.getFloat(iClock_Keys.Write.TIMESTEP_KEY),0);
    ContextTree.begin("ClockTest.reader");
    try
    {
      clock.update();
      // A third update made inside another context gives 2.75 there.
      assertEquals(2.75f,ContextTree.getFloat(iClock_Keys.Write.TIME_KEY),0);
    }
    finally
    {
      ContextTree.end("ClockTest.reader");
    }
  }
}
