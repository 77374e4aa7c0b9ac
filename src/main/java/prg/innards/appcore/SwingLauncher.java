/*
 * Starts an application on Swing. main parses the arguments into defaults, sets logging, assertion
 * and headless options, creates a SwingMenuManager only when a display is available, and then
 * calls doLaunch. The launch itself runs on the event dispatch thread, and the caller waits for it
 * to finish. Periodic updates come from a javax.swing.Timer. constructMainTimer builds that timer,
 * so it must run before startMainTimer, stopMainTimer or getMainTimerInterval. Stack traces are
 * copied to the system clipboard as plain text.
 */
package prg.innards.appcore;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SwingLauncher extends prg.innards.appcore.UpdatingLauncher
{
  protected Timer timer;

  protected SwingLauncher()
  {
  }

  public static void main(String[] args)
  {
    new SwingLauncher();
    try
    {
      parseCommandLineIntoDefaults(args);
      setLoggingPreferencesFromArgs();
      // The default of -1 stands for an absent setting, and only the value 1 turns assertions on.
      if (InnardsDefaults.getIntProperty("asserts",-1)==1)
      {
        // note: -ve is undefined, which doesn't force asserts on or off.
        Launcher.class.getClassLoader().setDefaultAssertionStatus(true);
      }
      if (InnardsDefaults.getIntProperty("headless",0)==1)
      {
        System.setProperty("java.awt.headless", "true");
      }
      if (!GraphicsEnvironment.isHeadless()) // if headless, no menubar.
      {
        new SwingMenuManager();
      }
      launcher.doLaunch();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      System.err.println("Launcher reports that an error occured while "
                         + "initializing in the main() method.");
      System.err.println(" the error was a throwable of type <" + t + "> <"
                         + t.getClass() + ">");
      // Any failure during startup ends the process with status 1.
      System.exit(1);
    }
  }

  /**
   * The basic job of this method is to call:
   * <PRE>
   * launchable.launch(); </PRE>
   * 
   * @throws Throwable If there was a problem launching the application.
   */
  @Override
  protected void invokeLaunchOnUIThread() throws Throwable
  {
    // invokeAndWait blocks until launch returns on the event thread. A throwable raised there
    // comes back wrapped in an InvocationTargetException.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      @Override
      public void run()
      {
        launchable.launch();
      }
    });
  }

  @Override
  public void constructMainTimer()
  {
    // The interval is in seconds. An absent setting or 0 both give the 60 fps default.
    double interval=InnardsDefaults.getDoubleProperty("timer.interval",0);
    if (interval==0)
    {
      // default to 60 frames per second.
      final double FPS=60.0;
      interval=1/FPS;
    }
    // For example, 1/60 s is 16.67 ms, which rounds to 17 ms.
    final int intervalMillis=(int)Math.round(interval*1000);

    // stop any previously constructed timer before replacing it
    if (timer!=null)
    {
      timer.stop();
    }

    // The timer is created stopped, and it fires on the event thread, so update always runs on the
    // UI thread.
    timer=new Timer(intervalMillis,new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        update();
      }
    });
  }

  @Override
  public void startMainTimer()
  {
    // timer is null until constructMainTimer has run.
    timer.start();
  }
  
  @Override
  protected void stopMainTimer()
  {
    timer.stop();
  }
  
  @Override
  public double getMainTimerInterval()
  {
    // The reported interval is the rounded delay, so the 60 fps default comes back as 0.017 s
    // rather than 1/60.
    return timer.getDelay()/1000f;
  }

  @Override
  protected void internalPutStackTraceOnClipboard(Throwable tr)
  {
    // dump the stacktrace to the Clipboard
    Writer stringWriter=new StringWriter();
    tr.printStackTrace(new PrintWriter(stringWriter));

    // A null owner means nothing is told when the clipboard contents are replaced.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
        new StringSelection(stringWriter.toString()),null);
  }
}
