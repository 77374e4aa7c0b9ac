package prg.innards.graphics.gl;

import java.nio.FloatBuffer;

import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Vec3;

/**
 * GL helpers shared by the desktop and the Android drawing code. The GL that answers getError()
 * comes from the installed provider; the desktop GL is used until a platform installs its own.
 */
public class GenericGL {

    /**
     * What a platform supplies to the shared drawing code.
     */
    public interface iGenericGL {
        int getError();
    }

    protected static iGenericGL provider = new iGenericGL() {
        public int getError() {
            return GL.getCurrentGL().glGetError();
        }
    };

    public static void setGLProvider(iGenericGL p) {
        provider = p;
    }

    /**
     * @return the error flag of the current GL, GL_NO_ERROR (0) when there is none.
     */
    public static int getError() {
        return provider.getError();
    }

    /**
     * Writes the frame as a column-major 4x4 matrix, as glMultMatrixf takes it: the columns are
     * the frame's images of the x, y and z axes, then its origin.
     *
     * @param frame a QuatVecCoordinateFrame
     * @param reuse a buffer of at least 16 floats to fill, or null for a new one
     * @return the filled buffer, positioned at 0
     */
    public static FloatBuffer toMatrix(CoordinateFrame frame, FloatBuffer reuse) {
        if (reuse == null || reuse.capacity() < 16) reuse = VertexArrayRangeAllocator.allocateFloatBuffer(16);
        QuatVecCoordinateFrame f = (QuatVecCoordinateFrame)frame;
        Vec3 v = new Vec3();
        for (int axis = 0; axis < 3; axis++) {
            v.setValue(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            f.transformDirection(v, v);
            reuse.put(axis * 4, v.x());
            reuse.put(axis * 4 + 1, v.y());
            reuse.put(axis * 4 + 2, v.z());
            reuse.put(axis * 4 + 3, 0);
        }
        f.getOrigin(v);
        reuse.put(12, v.x());
        reuse.put(13, v.y());
        reuse.put(14, v.z());
        reuse.put(15, 1);
        reuse.position(0);
        return reuse;
    }
}
