package prg.innards.debug;

/**
 * Wraps text in ANSI colour escapes for terminal output.
 */
public class ANSIColorUtils
{
  private static final String RESET="\u001b[0m";

  public static String red(String s)
  {
    return "\u001b[31m"+s+RESET;
  }

  public static String yellow(String s)
  {
    return "\u001b[33m"+s+RESET;
  }
}
