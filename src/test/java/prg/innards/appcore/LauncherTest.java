/*
 * Drives SwingLauncher from command-line defaults through launch, its update loop and shutdown,
 * with a test launcher that stops its timer and releases a latch instead of exiting.
 * CountingLaunchable registers itself and shuts the launcher down after the -LauncherTest.ticks
 * count. Other tests check that a missing class fails the launch and how the typed getters read
 * command-line values. The last test calls update by hand to trace how divisors, pausing and
 * updateables that rearrange themselves mid-tick affect the order.
 */
package prg.innards.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LauncherTest
{
  /** A desktop launcher whose shutdown stops the timer without ending the JVM. */
  static class TestSwingLauncher extends SwingLauncher
  {
    final CountDownLatch shutdown=new CountDownLatch(1);

    @Override
    public void shutdown()
    {
      stopMainTimer();
      shutdown.countDown();
    }
  }

  /** Counts its updates and shuts the launcher down after the number given by -ticks. */
  public static class CountingLaunchable implements iLaunchable,iUpdateable
  {
    /**
     * These statics are written from launch and update and read by the test thread, hence
     * volatile; updates is shared by every instance.
     */
    static volatile int updates;
    static volatile boolean launchedOnEventThread;
    int limit;

    @Override
    public void launch()
    {
      launchedOnEventThread=javax.swing.SwingUtilities.isEventDispatchThread();
      // With no ticks property the limit is -1, which the count never reaches, so the launchable
      // runs until something else shuts it down.
      limit=InnardsDefaults.getIntProperty("LauncherTest.ticks",-1);
      Launcher.getLauncher().registerUpdateable(this);
    }

    @Override
    public void update()
    {
      // The pre-increment counts from 1, so a limit of 5 shuts down on the fifth update.
      if (++updates==limit)
        Launcher.getLauncher().shutdown();
    }
  }

  @Test
  public void launchesTheNamedClassAndUpdatesItUntilShutdown() throws Throwable
  {
    TestSwingLauncher l=new TestSwingLauncher();
    Launcher.parseCommandLineIntoDefaults(new String[] {"-launchable.class",CountingLaunchable.class.getName(),
        "-LauncherTest.ticks","5","-timer.interval","0.005"});
    l.doLaunch();
    assertTrue("shut down",l.shutdown.await(10,TimeUnit.SECONDS));
    assertTrue(CountingLaunchable.launchedOnEventThread);
    // Exactly 5 shows no update ran between the shutdown and this read.
    assertEquals(5,CountingLaunchable.updates);
    assertEquals(0.005,l.getMainTimerInterval(),1e-9);
  }

  @Test
  public void anUnknownLaunchableFailsTheLaunch() throws Throwable
  {
    TestSwingLauncher l=new TestSwingLauncher();
    Launcher.parseCommandLineIntoDefaults(new String[] {"-launchable.class","no.such.Launchable"});
    try
    {
      // The ClassNotFoundException comes out of doLaunch itself.
      l.doLaunch();
      fail("launched a class that does not exist");
    }
    catch (ClassNotFoundException expected)
    {
    }
  }

  @Test
  public void commandLineWinsOverTheDefaultsFileAndTypedGettersFallBack()
  {
    // res/prefs/defaults-linux.txt sets the search path; the command line replaces it
    assertTrue(InnardsDefaults.getProperty("ResourceSearchPath").contains("res/content"));
    assertTrue(ResourceLocator.getPathForResource("prefs/defaults-linux.txt")!=null);
    // -ignored has no value after it and is not stored. "x7" does not parse as an int, so the
    // getter falls back to 3. "2.5" read as an int gives 2.
    Launcher.parseCommandLineIntoDefaults(new String[] {"-LauncherTest.n","x7","-LauncherTest.d","2.5","-ignored"});
    assertEquals(3,InnardsDefaults.getIntProperty("LauncherTest.n",3));
    assertEquals(2,InnardsDefaults.getIntProperty("LauncherTest.d",3));
    assertEquals(2.5,InnardsDefaults.getDoubleProperty("LauncherTest.d",0),0);
    assertEquals("none",InnardsDefaults.getProperty("LauncherTest.missing","none"));
    assertEquals(null,InnardsDefaults.getProperty("ignored"));
  }

  @Test
  public void updateLoopHonoursDivisorsPausingAndChangesMadeDuringATick()
  {
    final TestSwingLauncher l=new TestSwingLauncher();
    final List<String> log=new ArrayList<String>();
    iUpdateable everyThird=new iUpdateable()
    {
      @Override
      public void update()
      {
        log.add("third");
      }
    };
    // moves itself to the end of the list, as DataDispatcher does, and adds a newcomer
    final iUpdateable newcomer=new iUpdateable()
    {
      @Override
      public void update()
      {
        log.add("new");
      }
    };
    iUpdateable mover=new iUpdateable()
    {
      @Override
      public void update()
      {
        log.add("mover");
        l.deregisterCurrentUpdateable();
        l.registerUpdateable(this);
        if (!l.isRegistered(newcomer))
          l.registerUpdateable(newcomer);
      }
    };
    iUpdateable pauser=new iUpdateable()
    {
      @Override
      public void update()
      {
        log.add("pauser");
        if (log.size()>6)
          l.pauseAllUpdateablesExceptCurrent();
      }
    };
    l.registerUpdateable(mover);
    // Registered with a divisor of 3, so it runs only on the third update here.
    l.registerUpdateable(everyThird,3);
    l.registerUpdateable(pauser);
    for (int i=0;i<4;i++)
    {
      l.update();
      log.add("|");
    }
    // Tick 1: mover moves itself to the end and adds newcomer, neither running again that tick,
    // then pauser runs. Tick 2: pauser, mover, new, and mover moves behind newcomer. Tick 3: third
    // runs, then pauser, with the log now at 9 entries, so it pauses everything but itself. Tick
    // 4: only pauser.
    assertEquals("[mover, pauser, |, pauser, mover, new, |, third, pauser, |, pauser, |]",log.toString());
    l.unpauseAllUpdateables();
    log.clear();
    l.deregisterUpdateable(pauser);
    l.update();
    // On the fifth update the every-third updateable is skipped, and newcomer runs before mover
    // because mover moved itself behind it.
    assertEquals("[new, mover]",log.toString());
  }
}
