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

    public Pair(L left,R right)
    {
      this.left=left;
      this.right=right;
    }

    @Override
    public String toString()
    {
      return "("+left+", "+right+")";
    }
  }
}
