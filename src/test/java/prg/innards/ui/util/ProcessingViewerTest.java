/*
 * Launches a ProcessingViewer through SwingLauncher with a 10 ms timer. The sketch draws five
 * frames, and then the viewer takes itself out of the update loop. The test then checks that the
 * sketch sits in the viewer's window and the resize asked for in setup took effect. It also checks
 * which pixels the frames left. The latch is the only hand-off between the launcher's threads and
 * the test.
 */
package prg.innards.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.SwingLauncher;
import prg.innards.appcore.iLaunchable;
import processing.core.PApplet;

public class ProcessingViewerTest
{
  /** Paints one more pixel each frame, and asks for an 80x60 surface in setup. */
  static class Sketch extends PApplet
  {
    @Override
    public void setup()
    {
      // Setting these fields is the sketch's request for an 80x60 surface, which the viewer is
      // expected to apply.
      resizeRequest=true;
      resizeWidth=80;
      resizeHeight=60;
    }

    @Override
    public void draw()
    {
      // Each frame paints the pixel at its frame number, so the pixels show which frames landed on
      // the current surface.
      pixels[frameCount]=0xffff0000;
    }
  }

  static volatile ProcessingViewer viewer;
  /**
   * Counted down once per draw; the test waits on it for the fifth frame.
   */
  static final CountDownLatch drawn=new CountDownLatch(5);

  public static class ViewerLaunchable implements iLaunchable
  {
    @Override
    public void launch()
    {
      viewer=new ProcessingViewer(new Sketch()
      {
        @Override
        public void draw()
        {
          super.draw();
          drawn.countDown();
          // At the fifth frame the viewer is deregistered, so frameCount stays 5 for the checks
          // below.
          if (drawn.getCount()==0)
            Launcher.getLauncher().deregisterUpdateable(viewer);
        }
      },"Processing Viewer Test");
    }
  }

  @Test
  public void theSketchShowsInItsWindowAndIsDrawnEachTick() throws Throwable
  {
    new SwingLauncher()
    {
      {
        // Options given as on a command line: the launchable class to start and a timer interval
        // of 0.01 s.
        parseCommandLineIntoDefaults(new String[] {"-launchable.class",ViewerLaunchable.class.getName(),
            "-timer.interval","0.01"});
      }
    }.doLaunch();
    assertTrue("drawn five times",drawn.await(10,TimeUnit.SECONDS));
    // Running an empty task to completion on the event thread lets events already queued finish
    // before the checks.
    SwingUtilities.invokeAndWait(()->{});
    PApplet sketch=viewer.getSketch();
    assertTrue(SwingUtilities.isDescendingFrom(sketch,viewer.getWindow()));
    assertTrue(sketch.isShowing());
    assertEquals(5,sketch.frameCount);
    assertEquals(80,sketch.width);
    assertEquals(new Dimension(90,90),viewer.getWindow().getSize());
    // the request was applied once: the frames drawn after it are still on the new surface
    for (int i=1;i<5;i++)
      assertEquals(0xffff0000,sketch.pixels[i]);
    assertEquals(0,sketch.pixels[0]);
  }
}
