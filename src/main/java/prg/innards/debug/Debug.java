/*
 * Logs a failed check in red with a stack trace, then returns without throwing so callers
 * continue.
 */
package prg.innards.debug;

import prg.innards.util.log.Log;

/**
 * Reports failed assertions without throwing.
 */
public class Debug
{
  public static void doAssert(boolean condition,String message)
  {
    if (!condition)
    {
      Log.println(ANSIColorUtils.red("Assertion failed: "+message));
      // Created only to print the caller's stack; it is never thrown.
      new Throwable(message).printStackTrace();
    }
  }
}
