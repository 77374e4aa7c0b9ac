package prg.innards.util;

/**
 * Something that can tell its users whether it has changed since they last looked.
 */
public interface iChangable
{
  /**
   * @return a handle through which owner sees the changes made since it last cleared the handle.
   */
  public iModCount getModCount(Object owner);

  public interface iModCount
  {
    /** @return whether a change was made since the last clear, or ever, if never cleared. */
    public boolean hasChanged();

    /** Marks every change made so far as seen. by may name who clears it, or be null. */
    public void clear(Object by);
  }
}
