package prg.innards.appcore;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import prg.innards.util.log.Log;
import prg.innards.util.log.LogConstants;
import prg.innards.util.log.impl.FileLogger;

/**
 * Starts the program: the command line's "-key value" pairs become InnardsDefaults properties, the
 * class named by "launchable.class" is built and launched on the UI thread, and a main timer then
 * drives the registered iUpdateables. Subclasses supply the platform's UI thread and timer.
 */
public abstract class Launcher
{
  protected static Launcher launcher;

  protected iLaunchable launchable;

  protected Launcher()
  {
    launcher=this;
  }

  public static Launcher getLauncher()
  {
    return launcher;
  }

  /**
   * Each "-key value" pair becomes the property key=value, above the defaults files.
   */
  protected static void parseCommandLineIntoDefaults(String[] args)
  {
    int i=0;
    while (i<args.length)
    {
      String arg=args[i];
      if (arg.startsWith("-")&&arg.length()>1&&i+1<args.length)
      {
        InnardsDefaults.setCommandLineProperty(arg.substring(1),args[i+1]);
        Log.println("Launcher: "+arg.substring(1)+" = "+args[i+1],LogConstants.LAUNCHER);
        i+=2;
      }
      else
      {
        Log.println("Launcher: ignoring argument <"+arg+">, arguments come as -key value pairs");
        i++;
      }
    }
  }

  /**
   * "log.tags" (separated by commas) enables those tags of Log; "log.file" adds a FileLogger
   * writing to that path.
   */
  protected static void setLoggingPreferencesFromArgs()
  {
    String tags=InnardsDefaults.getProperty("log.tags");
    if (tags!=null)
    {
      StringTokenizer st=new StringTokenizer(tags,", ");
      while (st.hasMoreTokens())
      {
        Log.enableTag(st.nextToken());
      }
    }
    String file=InnardsDefaults.getProperty("log.file");
    if (file!=null)
    {
      try
      {
        Log.addLogger(new FileLogger(file));
      }
      catch (FileNotFoundException|UnsupportedEncodingException e)
      {
        Log.println("Launcher: could not log to "+file+": "+e);
      }
    }
  }

  public void doLaunch() throws Throwable
  {
    String className=InnardsDefaults.getProperty("launchable.class");
    if (className==null)
    {
      throw new IllegalArgumentException("Launcher: no launchable given; use -launchable.class <class>");
    }
    Log.println("Launcher: launching "+className,LogConstants.LAUNCHER);
    launchable=(iLaunchable)Class.forName(className).getDeclaredConstructor().newInstance();
    constructMainTimer();
    invokeLaunchOnUIThread();
    startMainTimer();
  }

  protected abstract void invokeLaunchOnUIThread() throws Throwable;

  public abstract void constructMainTimer();

  public abstract void startMainTimer();

  protected abstract void stopMainTimer();

  public abstract double getMainTimerInterval();

  protected abstract void internalPutStackTraceOnClipboard(Throwable tr);

  public abstract void registerUpdateable(iUpdateable u);

  /**
   * @param divisor the updateable runs on every divisor-th tick.
   */
  public abstract void registerUpdateable(iUpdateable u,int divisor);

  public abstract void deregisterUpdateable(iUpdateable u);

  public abstract void deregisterCurrentUpdateable();

  public abstract void pauseAllUpdateablesExceptCurrent();

  public abstract void unpauseAllUpdateables();

  public abstract boolean isRegistered(iUpdateable u);

  /**
   * Stops the timer and ends the program.
   */
  public void shutdown()
  {
    stopMainTimer();
    System.exit(0);
  }

  public void putStackTraceOnClipboard(Throwable t)
  {
    try
    {
      internalPutStackTraceOnClipboard(t);
    }
    catch (Throwable t2)
    {
      Log.println("Launcher: could not put the stack trace on the clipboard: "+t2);
    }
  }

  public void addMenuItem(String menu,String item,Object target,String method,int updateDivisor)
  {
    addMenuItem(new String[] {menu,item},null,target,method,updateDivisor);
  }

  public void addMenuItem(String menu,String item,String shortcutKey,Object target,String method,int updateDivisor)
  {
    addMenuItem(new String[] {menu,item},shortcutKey,target,method,updateDivisor);
  }

  /**
   * Adds a menu item that calls target.method() (no menu when headless). With an updateDivisor
   * above 0, an iUpdateable target is also registered with that divisor, unless it already is.
   */
  public void addMenuItem(String[] path,String shortcutKey,Object target,String method,int updateDivisor)
  {
    MenuManager mm=MenuManager.getMenuManager();
    if (mm!=null)
    {
      mm.addMenu(path,shortcutKey,target,method,null);
    }
    if (updateDivisor>0&&target instanceof iUpdateable&&!isRegistered((iUpdateable)target))
    {
      registerUpdateable((iUpdateable)target,updateDivisor);
    }
  }
}
