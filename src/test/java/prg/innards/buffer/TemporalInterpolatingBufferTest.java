/*
 * Player replaces time with a clock the test sets and the output thread with hand-called ticks, so
 * the buffer's delayed playback of timed frames can be traced exactly. interpolate blends the two
 * middle frames linearly, and outputData records each value output.
 */
package prg.innards.buffer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TemporalInterpolatingBufferTest
{
  /** Blends Floats linearly on a clock the test sets; the output thread is stopped and ticked by hand. */
  static class Player extends TemporalInterpolatingBuffer
  {
    double clock;
    final List<Float> out=new ArrayList<Float>();

    Player()
    {
      super(2,60);
      stopPushingThread();
    }

    @Override
    protected double now()
    {
      return clock;
    }

    @Override
    public Object interpolate(Object previous,Object o1,Object o2,Object next,float pos)
    {
      return (1-pos)*(Float)o1+pos*(Float)o2;
    }

    @Override
    public boolean outputData(Object data)
    {
      out.add((Float)data);
      return true;
    }

    void add(double t,float v)
    {
      // The clock is moved first so the frame is added at time t.
      clock=t;
      addData(v);
    }
  }

  @Test
  public void playsTheFramesBackTheDelayBehindAndInterpolatesBetweenThem()
  {
    Player p=new Player();
    // The playback delay is 100 ms behind the newest frames.
    p.setDelay(100);
    p.tick(0.01);
    assertEquals("nothing is output before a frame exists",0,p.out.size());
    p.add(0.0,0f);
    p.add(0.1,10f);
    p.add(0.2,20f);
    p.tick(0.01);
    p.tick(0.05);
    assertEquals(10f,p.out.get(0),1e-4);
    assertEquals(15f,p.out.get(1),1e-4);
    // With frames 0, 10 and 20 at 0, 0.1 and 0.2 s, the outputs are 10 and then 15, halfway toward
    // the frame at 0.2 s, and the reported actual delay is 50 ms.
    assertEquals(50f,p.getActualDelayMS(),1e-3);
    p.tick(1.0);
    assertEquals("holds the newest frame once it runs off the end",20f,p.out.get(2),1e-4);
    // Past the last frame it keeps outputting 20, and getRails counts one such case.
    assertEquals(1,p.getRails());
  }
}
