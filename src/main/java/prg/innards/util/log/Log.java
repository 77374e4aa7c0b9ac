package prg.innards.util.log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's log: every line goes to standard output and to each added Logger. Lines with a
 * tag (see LogConstants) are written only when that tag is enabled.
 */
public class Log
{
  private static final List<Logger> loggers=new CopyOnWriteArrayList<Logger>();
  private static final Set<String> enabledTags=new HashSet<String>();

  public static void addLogger(Logger logger)
  {
    loggers.add(logger);
  }

  public static void enableTag(String tag)
  {
    synchronized (enabledTags)
    {
      enabledTags.add(tag);
    }
  }

  public static boolean isTagEnabled(String tag)
  {
    synchronized (enabledTags)
    {
      return enabledTags.contains(tag);
    }
  }

  public static void println()
  {
    println("");
  }

  public static void println(Object o)
  {
    String msg=String.valueOf(o);
    System.out.println(msg);
    for (Logger logger : loggers)
    {
      logger.println(msg);
    }
  }

  public static void print(Object o)
  {
    String msg=String.valueOf(o);
    System.out.print(msg);
    for (Logger logger : loggers)
    {
      logger.print(msg);
    }
  }

  /**
   * Writes the line only if its tag is enabled.
   */
  public static void println(String msg,String tag)
  {
    if (isTagEnabled(tag))
    {
      println("["+tag+"] "+msg);
    }
  }
}
