package prg.innards.util.log;

/**
 * A destination for the lines written through Log, besides standard output.
 */
public interface Logger
{
  public void println(String msg);

  public void print(String msg);
}
