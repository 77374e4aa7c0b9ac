package prg.innards.appcore;

/**
 * Something the launcher calls once per tick of its main timer.
 */
public interface iUpdateable
{
  public void update();
}
