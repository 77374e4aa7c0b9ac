/*
 * Checks that circular float and object buffers of capacity 3 keep only the three newest of four
 * pushes, indexed back from the newest. It also checks that SerializationUtils writes an object
 * into a ByteBuffer at its position and reads it back.
 */
package prg.innards.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import prg.innards.util.SerializationUtils;

public class CircularBufferTest
{
  @Test
  public void keepsTheNewestValuesOnceItWrapsAround()
  {
    CircularFloatBuffer times=new CircularFloatBuffer(3);
    CircularObjectBuffer names=new CircularObjectBuffer(3);
    // On an empty buffer an offset reads as null.
    assertNull(names.getOffset(names.backSize()-1));
    for (int i=1;i<=4;i++)
    {
      times.push(i);
      names.push("n"+i);
    }
    assertEquals(3,times.backSize());
    assertEquals(4f,times.getOffset(0),0);
    // Offset 0 is the newest push (4) and offset 2 is the oldest kept (2); the first push was
    // overwritten.
    assertEquals(2f,times.getOffset(2),0);
    // An offset beyond the three kept values reads as 0.
    assertEquals(0f,times.getOffset(3),0);
    assertEquals("n4",names.getOffset(0));
    assertEquals("n2",names.getOffset(names.backSize()-1));
    assertEquals(3,names.getLength());
  }

  @Test
  public void anObjectSerializedIntoAByteBufferReadsBackFromIt()
  {
    ByteBuffer bb=ByteBuffer.allocate(1024);
    bb.putInt(7);
    SerializationUtils.serializeObject(new int[] {1,2,3},bb);
    // The flip rewinds to the start, and reading the int 7 first shows the object was written
    // after it.
    bb.flip();
    assertEquals(7,bb.getInt());
    assertEquals("[1, 2, 3]",Arrays.toString((int[])SerializationUtils.deserializeObject(bb)));
  }
}
