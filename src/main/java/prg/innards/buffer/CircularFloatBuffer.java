package prg.innards.buffer;

/**
 * A history of the last few floats pushed. Offset 0 is the newest value, offset backSize()-1 the
 * oldest still kept; once full, each push drops the oldest.
 */
public class CircularFloatBuffer
{
  protected final float[] values;
  protected int newest=-1;
  protected int count=0;

  public CircularFloatBuffer(int size)
  {
    values=new float[size];
  }

  public void push(float f)
  {
    newest=(newest+1)%values.length;
    values[newest]=f;
    if (count<values.length)
      count++;
  }

  /**
   * @return the value pushed i pushes before the newest, or 0 where none is kept.
   */
  public float getOffset(int i)
  {
    if (i<0||i>=count)
      return 0;
    return values[(newest-i+values.length)%values.length];
  }

  /** @return how many values are kept, at most the size. */
  public int backSize()
  {
    return count;
  }
}
