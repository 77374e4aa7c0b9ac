package prg.innards.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Writes straight into a ByteBuffer at its position, with no buffering of its own, so nothing
 * needs flushing. Writing past the buffer's limit throws an IOException.
 */
public class ByteBufferOutputStream extends OutputStream
{
  protected final ByteBuffer buffer;

  public ByteBufferOutputStream(ByteBuffer buffer)
  {
    this.buffer=buffer;
  }

  @Override
  public void write(int b) throws IOException
  {
    try
    {
      buffer.put((byte)b);
    }
    catch (BufferOverflowException e)
    {
      throw new IOException("ByteBufferOutputStream: buffer full",e);
    }
  }
}
