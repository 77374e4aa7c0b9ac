package prg.innards.graphics.basic;

import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

/**
 * A perspective camera, as a scene-list element: in the render pass it sets the viewport, the
 * projection and the modelview matrix. It keeps both matrices itself (16 doubles, column-major),
 * so points can be projected to the window and back without asking GL.
 * <p>
 * Window coordinates are those of GL: pixels from the bottom-left corner of the view.
 */
public class BasicCamera extends BasicUtilities.OnePassElement {
	protected Vec3 position = new Vec3(0, 30, 200);
	protected Vec3 lookAt = new Vec3(0, 0, 0);
	protected Vec3 up = new Vec3(0, 1, 0);

	/** vertical field of view, in degrees */
	protected float fov = 45;
	protected float aspect = 1;
	protected float near = 1;
	protected float far = 1000;

	protected int[] viewport = {0, 0, 512, 512};

	protected GLU glu = new GLU();

	public BasicCamera() {
		this("basic camera");
	}

	protected BasicCamera(String name) {
		super(name, Base.pass_render);
	}

	public synchronized void setViewport(int x, int y, int width, int height) {
		viewport = new int[]{x, y, width, height};
	}

	public synchronized int[] getViewport() {
		return viewport.clone();
	}

	public synchronized void setAspect(float aspect) {
		this.aspect = aspect;
	}

	public synchronized float getAspect() {
		return aspect;
	}

	/**
	 * @param fov vertical field of view in degrees
	 */
	public synchronized void setPerspective(float fov, float aspect, float near, float far) {
		this.fov = fov;
		this.aspect = aspect;
		this.near = near;
		this.far = far;
	}

	public synchronized float getFov() {
		return fov;
	}

	public synchronized float getNear() {
		return near;
	}

	public synchronized float getFar() {
		return far;
	}

	/**
	 * Places the camera at position, looking at lookAt, with up giving the direction that shows as
	 * up on the screen (it need not be perpendicular to the view).
	 */
	public synchronized void setCamera(Vec3 position, Vec3 lookAt, Vec3 up) {
		this.position.setValue(position);
		this.lookAt.setValue(lookAt);
		this.up.setValue(up);
	}

	public synchronized void setUp(Vec3 up) {
		this.up.setValue(up);
	}

	/**
	 * Copies into inplace (a new Vec3 if null) and returns it.
	 */
	public synchronized Vec3 getUp(Vec3 inplace) {
		if (inplace == null) inplace = new Vec3();
		return inplace.setValue(up);
	}

	public synchronized Vec3 getPosition(Vec3 inplace) {
		if (inplace == null) inplace = new Vec3();
		return inplace.setValue(position);
	}

	public synchronized Vec3 getLookAt(Vec3 inplace) {
		if (inplace == null) inplace = new Vec3();
		return inplace.setValue(lookAt);
	}

	/**
	 * The projection: a perspective of fov degrees vertically, the given aspect (width over
	 * height), from the near to the far plane.
	 */
	public synchronized double[] getProjectionMatrix() {
		double f = 1 / Math.tan(Math.toRadians(fov) / 2);
		double[] m = new double[16];
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (far + near) / (near - far);
		m[11] = -1;
		m[14] = 2 * far * near / (near - far);
		return m;
	}

	/**
	 * The modelview: world coordinates into the camera's, in which the camera sits at the origin
	 * looking down -z with up along +y.
	 */
	public synchronized double[] getModelViewMatrix() {
		Vec3 f = Vec3.sub(lookAt, position, new Vec3()).normalize();
		Vec3 s = Vec3.cross(f, up, new Vec3()).normalize();
		Vec3 u = Vec3.cross(s, f, new Vec3());
		double[] m = GLU.identity();
		for (int i = 0; i < 3; i++) {
			m[i * 4] = s.get(i);
			m[i * 4 + 1] = u.get(i);
			m[i * 4 + 2] = -f.get(i);
		}
		m[12] = -s.dot(position);
		m[13] = -u.dot(position);
		m[14] = f.dot(position);
		return m;
	}

	/**
	 * Multiplies the projection onto the current GL matrix (the caller chooses the matrix mode).
	 */
	public void pushProjection(GL gl) {
		gl.glMultMatrixd(getProjectionMatrix(), 0);
	}

	public void performPass() {
		GL gl = GL.getCurrentGL();
		int[] v = getViewport();
		gl.glViewport(v[0], v[1], v[2], v[3]);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		pushProjection(gl);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadMatrixd(getModelViewMatrix(), 0);
	}

	/**
	 * @return where p shows in the window, or null when it cannot be projected
	 */
	public Vec2 project(Vec3 p) {
		double[] win = new double[3];
		if (!glu.gluProject(p.x(), p.y(), p.z(), getModelViewMatrix(), 0, getProjectionMatrix(), 0, getViewport(), 0, win, 0))
			return null;
		return new Vec2((float)win[0], (float)win[1]);
	}

	/**
	 * The point on the plane ax+by+cz+d=0 (plane holds a, b, c, d) that shows at window point
	 * (x, y).
	 *
	 * @return null when the line of sight through (x, y) is parallel to the plane
	 */
	public Vec3 unProject(float x, float y, double[] plane) {
		double[] model = getModelViewMatrix();
		double[] proj = getProjectionMatrix();
		int[] v = getViewport();
		double[] near = new double[3];
		double[] far = new double[3];
		if (!glu.gluUnProject(x, y, 0, model, 0, proj, 0, v, 0, near, 0)) return null;
		if (!glu.gluUnProject(x, y, 1, model, 0, proj, 0, v, 0, far, 0)) return null;
		double nDotStart = plane[0] * near[0] + plane[1] * near[1] + plane[2] * near[2];
		double nDotDir = plane[0] * (far[0] - near[0]) + plane[1] * (far[1] - near[1]) + plane[2] * (far[2] - near[2]);
		if (nDotDir == 0) return null;
		double t = -(nDotStart + plane[3]) / nDotDir;
		return new Vec3(near[0] + t * (far[0] - near[0]), near[1] + t * (far[1] - near[1]), near[2] + t * (far[2] - near[2]));
	}

	/**
	 * The plane through the look-at point facing the camera, as a, b, c, d of ax+by+cz+d=0 with
	 * (a, b, c) the unit view direction.
	 */
	public double[] getVisblePlanePerpendicularToCamera() {
		return getVisblePlanePerpendicularToCamera(Float.MAX_VALUE);
	}

	/**
	 * The plane facing the camera through the look-at point, or through the point
	 * distAlongViewDirectionMax along the view direction when the look-at point is farther.
	 */
	public synchronized double[] getVisblePlanePerpendicularToCamera(float distAlongViewDirectionMax) {
		Vec3 dir = Vec3.sub(lookAt, position, new Vec3());
		float dist = Math.min(dir.mag(), distAlongViewDirectionMax);
		dir.normalize();
		Vec3 onPlane = Vec3.add(dir, dist, position, new Vec3());
		return new double[]{dir.x(), dir.y(), dir.z(), -dir.dot(onPlane)};
	}
}
