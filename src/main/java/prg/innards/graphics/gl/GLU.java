package prg.innards.graphics.gl;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

/**
 * The GL utility calls the project makes: the pick matrix, and projecting between object and
 * window coordinates. Matrices are 16 doubles in OpenGL's column-major order; window coordinates
 * have y growing upward from the bottom of the viewport and depth from 0 (near) to 1 (far).
 */
public class GLU extends javax.media.opengl.glu.GLU {

    public GLU() {
    }

    /**
     * Multiplies onto the current GL matrix a matrix that maps the deltaX by deltaY window region
     * centred on (x,y) onto the whole viewport, so that only what falls inside that region is
     * drawn (or picked).
     */
    public void gluPickMatrix(double x, double y, double deltaX, double deltaY, IntBuffer viewport) {
        if (deltaX <= 0 || deltaY <= 0) return;
        int p = viewport.position();
        int[] vp = {viewport.get(p), viewport.get(p + 1), viewport.get(p + 2), viewport.get(p + 3)};
        GL.getCurrentGL().glMultMatrixd(pickMatrix(x, y, deltaX, deltaY, vp), 0);
    }

    /**
     * The pick matrix: a translation of the region's centre to the viewport's centre followed by
     * a scale of the region up to the viewport, both in normalized device coordinates.
     */
    public static double[] pickMatrix(double x, double y, double deltaX, double deltaY, int[] viewport) {
        double[] m = identity();
        m[0] = viewport[2] / deltaX;
        m[5] = viewport[3] / deltaY;
        m[12] = (viewport[2] - 2 * (x - viewport[0])) / deltaX;
        m[13] = (viewport[3] - 2 * (y - viewport[1])) / deltaY;
        return m;
    }

    /**
     * Maps object coordinates to window coordinates.
     *
     * @return false when the point projects to infinity (w of 0).
     */
    public boolean gluProject(double objX, double objY, double objZ,
                              double[] model, int modelOffset,
                              double[] proj, int projOffset,
                              int[] viewport, int viewportOffset,
                              double[] winPos, int winPosOffset) {
        double[] in = {objX, objY, objZ, 1};
        double[] eye = new double[4];
        double[] clip = new double[4];
        transform(model, modelOffset, in, eye);
        transform(proj, projOffset, eye, clip);
        if (clip[3] == 0) return false;
        for (int i = 0; i < 3; i++) clip[i] /= clip[3];
        winPos[winPosOffset] = viewport[viewportOffset] + viewport[viewportOffset + 2] * (clip[0] + 1) / 2;
        winPos[winPosOffset + 1] = viewport[viewportOffset + 1] + viewport[viewportOffset + 3] * (clip[1] + 1) / 2;
        winPos[winPosOffset + 2] = (clip[2] + 1) / 2;
        return true;
    }

    /**
     * Maps window coordinates (with a depth from 0 to 1) back to object coordinates.
     *
     * @return false when the combined matrix cannot be inverted or the point lies at infinity.
     */
    public boolean gluUnProject(double winX, double winY, double winZ,
                                double[] model, int modelOffset,
                                double[] proj, int projOffset,
                                int[] viewport, int viewportOffset,
                                double[] objPos, int objPosOffset) {
        double[] pm = new double[16];
        double[] inverse = new double[16];
        multMatrices(proj, projOffset, model, modelOffset, pm);
        if (!invertMatrix(pm, inverse)) return false;
        double[] in = {(winX - viewport[viewportOffset]) * 2 / viewport[viewportOffset + 2] - 1,
                       (winY - viewport[viewportOffset + 1]) * 2 / viewport[viewportOffset + 3] - 1,
                       2 * winZ - 1,
                       1};
        double[] out = new double[4];
        transform(inverse, 0, in, out);
        if (out[3] == 0) return false;
        objPos[objPosOffset] = out[0] / out[3];
        objPos[objPosOffset + 1] = out[1] / out[3];
        objPos[objPosOffset + 2] = out[2] / out[3];
        return true;
    }

    /**
     * The same as the array form, reading from and writing to the buffers at their positions,
     * which are left unchanged.
     */
    public boolean gluUnProject(double winX, double winY, double winZ,
                                DoubleBuffer model, DoubleBuffer proj, IntBuffer viewport,
                                DoubleBuffer objPos) {
        double[] m = new double[16];
        double[] p = new double[16];
        int[] v = new int[4];
        double[] o = new double[3];
        for (int i = 0; i < 16; i++) {
            m[i] = model.get(model.position() + i);
            p[i] = proj.get(proj.position() + i);
        }
        for (int i = 0; i < 4; i++) v[i] = viewport.get(viewport.position() + i);
        if (!gluUnProject(winX, winY, winZ, m, 0, p, 0, v, 0, o, 0)) return false;
        for (int i = 0; i < 3; i++) objPos.put(objPos.position() + i, o[i]);
        return true;
    }

    public static double[] identity() {
        double[] m = new double[16];
        m[0] = m[5] = m[10] = m[15] = 1;
        return m;
    }

    /**
     * out = a * b, column-major; out may not be a or b.
     */
    public static void multMatrices(double[] a, int aOffset, double[] b, int bOffset, double[] out) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double s = 0;
                for (int k = 0; k < 4; k++) s += a[aOffset + k * 4 + row] * b[bOffset + col * 4 + k];
                out[col * 4 + row] = s;
            }
        }
    }

    /**
     * out = m * in for a column-major 4x4 matrix and a 4-vector.
     */
    public static void transform(double[] m, int offset, double[] in, double[] out) {
        for (int row = 0; row < 4; row++) {
            out[row] = m[offset + row] * in[0] + m[offset + 4 + row] * in[1]
                    + m[offset + 8 + row] * in[2] + m[offset + 12 + row] * in[3];
        }
    }

    /**
     * Inverts a 4x4 matrix by Gauss-Jordan elimination with partial pivoting.
     *
     * @return false (leaving inverse undefined) when m is singular.
     */
    public static boolean invertMatrix(double[] m, double[] inverse) {
        double[][] a = new double[4][8];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) a[row][col] = m[col * 4 + row];
            a[row][4 + row] = 1;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) pivot = row;
            }
            if (a[pivot][col] == 0) return false;
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            double d = a[col][col];
            for (int k = 0; k < 8; k++) a[col][k] /= d;
            for (int row = 0; row < 4; row++) {
                if (row == col || a[row][col] == 0) continue;
                double f = a[row][col];
                for (int k = 0; k < 8; k++) a[row][k] -= f * a[col][k];
            }
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) inverse[col * 4 + row] = a[row][4 + col];
        }
        return true;
    }
}
