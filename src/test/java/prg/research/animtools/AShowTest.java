/*
 * Runs AShow through a SwingLauncher subclass set up from command-line style arguments. One test
 * only needs launching with a shader number past the usage to complete. The other reads the
 * launcher's tick count and the animator's frame on the event thread half a second apart, and
 * expects both to advance by the same amount.
 */
package prg.research.animtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.appcore.SwingLauncher;
import prg.innards.appcore.iUpdateable;

public class AShowTest
{
  static class Launcher extends SwingLauncher
  {
    /**
     * Incremented by an updateable the test registers, and read on the event thread.
     */
    int ticks;

    Launcher(String... args)
    {
      parseCommandLineIntoDefaults(args);
    }

    AShow show()
    {
      // The launched object cast to AShow, set once doLaunch has run.
      return (AShow)launchable;
    }
  }

  @Test
  public void aShaderNumberPastTheUsageShowsTheRigWithoutAShader() throws Throwable
  {
    new Launcher("-launchable.class",AShow.class.getName(),"-model","robots/boxbot/boxbot.x","-shadernum","4")
        .doLaunch();
  }

  @Test
  public void withMotorsTheAnimationAdvancesOncePerLauncherTick() throws Throwable
  {
    final Launcher launcher=new Launcher("-launchable.class",AShow.class.getName(),"-model",
        "robots/boxbot/boxbot.x","-animation","robots/boxbot/boxbotCalib.iy","-useMotors","1","-IRCP.RobotID","104",
        "-timer.interval","0.01");
    launcher.doLaunch();
    final AShow.Animator animator=launcher.show().animator;
    assertNotNull("the animation loaded",animator);
    launcher.registerUpdateable(new iUpdateable()
    {
      @Override
      public void update()
      {
        launcher.ticks++;
      }
    });
    final int[] start=new int[2], end=new int[2];
    // Both values are read together in one event-thread task, the same way at start and end.
    SwingUtilities.invokeAndWait(()->{start[0]=launcher.ticks;start[1]=animator.t;});
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(()->{end[0]=launcher.ticks;end[1]=animator.t;});
    assertEquals(end[0]-start[0],end[1]-start[1]);
  }
}
