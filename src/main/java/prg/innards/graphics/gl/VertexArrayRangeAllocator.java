package prg.innards.graphics.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Allocates the buffers that GL reads vertex arrays from.
 */
public class VertexArrayRangeAllocator {

    /**
     * GL reads these buffers directly, so they are direct and in native byte order; count floats
     * take count*4 bytes.
     */
    public static FloatBuffer allocateFloatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
