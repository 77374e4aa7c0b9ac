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
}
