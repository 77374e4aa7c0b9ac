package prg.innards.buffer;

/**
 * A history of the last few objects pushed. Offset 0 is the newest, offset backSize()-1 the oldest
 * still kept; once full, each push drops the oldest.
 */
public class CircularObjectBuffer
{
  protected final Object[] values;
  protected int newest=-1;
  protected int count=0;

  public CircularObjectBuffer(int size)
  {
    values=new Object[size];
  }

  public void push(Object o)
  {
    newest=(newest+1)%values.length;
    values[newest]=o;
    if (count<values.length)
      count++;
  }

  /**
   * @return the object pushed i pushes before the newest, or null where none is kept.
   */
  public Object getOffset(int i)
  {
    if (i<0||i>=count)
      return null;
    return values[(newest-i+values.length)%values.length];
  }

  /** @return how many objects are kept, at most the size. */
  public int backSize()
  {
    return count;
  }

  /** @return the size: the most objects it keeps. */
  public int getLength()
  {
    return values.length;
  }
}
