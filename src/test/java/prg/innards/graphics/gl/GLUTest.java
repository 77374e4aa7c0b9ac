/*
 * Projects a point with a hand-built projection and model-view matrix and unprojects it back. It
 * then checks that the viewport centre at depth 0 lies on the near plane, straight ahead of the
 * eye. Matrices are plain column-major arrays, passed to the two gluUnProject forms both as arrays
 * with offsets and as wrapped buffers.
 */
package prg.innards.graphics.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import org.junit.Test;

public class GLUTest {

    @Test
    public void unprojectingAProjectedPointGivesItBack() {
        // a frustum 2 wide and 1.5 high at the near plane 1, far plane 100 (column-major)
        double n = 1, f = 100;
        // Each written row is a column: the -1 in the third column puts -z into w, and the last
        // column holds the depth offset.
        double[] proj = {n, 0, 0, 0,
                         0, n / 0.75, 0, 0,
                         0, 0, -(f + n) / (f - n), -1,
                         0, 0, -2 * f * n / (f - n), 0};
        // turned 30 degrees about y and moved by (1, -2, -20)
        double c = Math.cos(Math.toRadians(30)), s = Math.sin(Math.toRadians(30));
        // The last written row is the translation column, and the first is where x goes, (c, 0,
        // -s).
        double[] model = {c, 0, -s, 0,
                          0, 1, 0, 0,
                          s, 0, c, 0,
                          1, -2, -20, 1};
        int[] viewport = {10, 20, 640, 480};
        GLU glu = new GLU();

        double[] win = new double[3];
        assertTrue(glu.gluProject(3, 1, -4, model, 0, proj, 0, viewport, 0, win, 0));
        // Window x and y must fall inside the viewport, 10..650 and 20..500, and depth must lie
        // strictly between 0 and 1.
        assertTrue(win[0] > 10 && win[0] < 650 && win[1] > 20 && win[1] < 500 && win[2] > 0 && win[2] < 1);

        DoubleBuffer obj = DoubleBuffer.allocate(3);
        assertTrue(glu.gluUnProject(win[0], win[1], win[2], DoubleBuffer.wrap(model), DoubleBuffer.wrap(proj),
                                    IntBuffer.wrap(viewport), obj));
        assertArrayEquals(new double[]{3, 1, -4}, obj.array(), 1e-6);

        // the centre of the viewport on the near plane is straight ahead of the eye
        double[] near = new double[3];
        // Viewport centre: 10 + 640/2 = 330 and 20 + 480/2 = 260; depth 0 maps to the near plane.
        assertTrue(glu.gluUnProject(330, 260, 0, model, 0, proj, 0, viewport, 0, near, 0));
        double[] eyeNear = new double[4];
        GLU.transform(model, 0, new double[]{near[0], near[1], near[2], 1}, eyeNear);
        assertArrayEquals(new double[]{0, 0, -1}, new double[]{eyeNear[0], eyeNear[1], eyeNear[2]}, 1e-6);
        // Transforming by the model-view alone gives eye coordinates, where the near plane is z =
        // -n = -1. w stays 1, as the model-view is affine.
        assertEquals(1, eyeNear[3], 1e-9);
    }
}
