package prg.innards.graphics.basic;

import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

/**
 * An orthographic camera showing the frame left..right by bottom..top of the z=0 plane, for 2D
 * drawing: world x and y map straight onto the view. With 3D positioning on, the same frame is
 * taken across the view of a camera placed with setCamera (a face-mounted camera, say), between
 * the near and far planes.
 */
public class Camera2D extends BasicCamera {
	protected float left = -1;
	protected float right = 1;
	protected float bottom = -1;
	protected float top = 1;
	protected boolean use3DPositioning = false;

	public Camera2D() {
		super("2D camera");
		// a 2D scene lies at z = 0, between these planes
		near = -1;
		far = 1;
	}

	public synchronized void setFrame(float left, float right, float bottom, float top) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}

	/**
	 * Whether the modelview comes from the camera's position, look-at and up (on), or is the
	 * identity (off, the default).
	 */
	public synchronized void use3DPositioning(boolean use) {
		use3DPositioning = use;
	}

	public synchronized double[] getProjectionMatrix() {
		double[] m = new double[16];
		m[0] = 2 / (right - left);
		m[5] = 2 / (top - bottom);
		m[10] = -2 / (far - near);
		m[12] = -(right + left) / (right - left);
		m[13] = -(top + bottom) / (top - bottom);
		m[14] = -(far + near) / (far - near);
		m[15] = 1;
		return m;
	}

	public synchronized double[] getModelViewMatrix() {
		if (use3DPositioning) return super.getModelViewMatrix();
		return GLU.identity();
	}

	/**
	 * @return where the point p of the z=0 plane shows in the window
	 */
	public Vec2 project(Vec2 p) {
		return project(new Vec3(p.x(), p.y(), 0));
	}

	/**
	 * The point shown at (x, y), given as a mouse event gives it: in pixels from the top-left
	 * corner of the view. It lies on the z=0 plane, or, with 3D positioning, on the plane through
	 * the look-at point facing the camera.
	 */
	public Vec3 unProject(int x, int y) {
		int[] v = getViewport();
		return unProject(x, v[3] - y, getVisblePlanePerpendicularToCamera());
	}

	public synchronized double[] getVisblePlanePerpendicularToCamera(float distAlongViewDirectionMax) {
		if (use3DPositioning) return super.getVisblePlanePerpendicularToCamera(distAlongViewDirectionMax);
		return new double[]{0, 0, 1, 0};
	}
}
