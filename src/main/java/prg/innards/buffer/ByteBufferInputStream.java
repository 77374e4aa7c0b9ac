package prg.innards.buffer;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a ByteBuffer from its position to its limit, moving the position on.
 */
public class ByteBufferInputStream extends InputStream
{
  protected final ByteBuffer buffer;

  public ByteBufferInputStream(ByteBuffer buffer)
  {
    this.buffer=buffer;
  }

  @Override
  public int read()
  {
    if (!buffer.hasRemaining())
      return -1;
    return buffer.get()&0xFF;
  }

  @Override
  public int read(byte[] b,int off,int len)
  {
    if (len==0)
      return 0;
    if (!buffer.hasRemaining())
      return -1;
    int n=Math.min(len,buffer.remaining());
    buffer.get(b,off,n);
    return n;
  }

  @Override
  public int available()
  {
    return buffer.remaining();
  }
}
