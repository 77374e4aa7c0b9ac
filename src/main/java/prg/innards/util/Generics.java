package prg.innards.util;

/**
 * Small generic holders.
 */
public class Generics
{
  /**
   * Two values kept together.
   */
  public static class Pair<L,R>
  {
    public L left;
    public R right;
  }
}
