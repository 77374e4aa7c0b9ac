package prg.interfaces.software.android.graphics;

import android.opengl.GLU;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import prg.innards.Key;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.math.linalg.Vec3;

/**
 * Camera held as a render-pass element. Setters only store values and mark a key invalid in every
 * GL context; performPass rebuilds the GL state lazily, per context.
 */
public class AndroidBasicCamera extends BasicUtilities.OnePassElement
{
	/** The camera that is represented */
	Vec3 position = new Vec3(0, 30, 200);
	
	/** What the camera is looking at */
	Vec3 lookAt = new Vec3(0, 0, 0);
	
	/** What is "up" */
	Vec3 up = new Vec3(0, 1, 0);
	
	/** The near distance of the camera */
	float near = 1;
	
	/** The far distance of the camera */
	float far = 1000;
	
	/** The aspect ratio of the camera */
	float aspect = 1;
	
	/** The x origin of the viewport */
	protected int oX;
	
	/** The y origin of the viewport */
	protected int oY;
	
	/** The width of the viewport */
	protected int width;
	
	/** The height of the viewport */
	protected int height;
	
	/** Whether we're going to use an orthographic projection instead of a perspective one */
	protected boolean isOrtho;
	
	/** In case we're orthographic */
	protected float left = -8, right = 8;
	
	/** In case we're orthographic */
	protected float bottom = -2, top = 10;
	
	/** In case we use perspective */
	float fov = 45;
	
	/** Tracks whether the model view matrix has to be reloaded */
	protected Key modelViewDirtyOwner = new Key("modelViewDirtyOwner");
	
	/** Tracks whether the viewport and projection matrix have to be reloaded */
	protected Key projectionDirtyOwner = new Key("projectionDirtyOwner");	
	
	/** The float buffers */
	protected FloatBuffer modelView, projection;

	/**
	 * Creates the camera
	 * @param useOrthoProjection Whether this camera is orthographic or not
	 */
	public AndroidBasicCamera(boolean useOrthoProjection)
	{
		// Registered for the render pass, so performPass runs while a GL context is current.
		super("Android Basic Camera", Base.pass_render);
		isOrtho = useOrthoProjection;
	}
	
	/**
	 * @param useOrthoProjection Whether this camera is orthographic or not
	 */
	public void setIsOrtho(boolean useOrthoProjection)
	{
		isOrtho = useOrthoProjection;
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
	}

	/**
	 * Sets the camera position/lookat/up
	 */
	public synchronized void setCamera(Vec3 position, Vec3 lookAt, Vec3 up)
	{
		this.lookAt.setValue(lookAt);
		this.position.setValue(position);
		this.up.setValue(up);
		// Invalidated in all contexts so each one reloads its own model view on its next pass.
		BasicContextIDManager.markAsInvalidInAllContexts(modelViewDirtyOwner);
	}

	/**
	 * Sets the position
	 * @param position
	 */
	public synchronized void setPosition(Vec3 position)
	{
		this.position.setValue(position);
		BasicContextIDManager.markAsInvalidInAllContexts(modelViewDirtyOwner);
	}

	/**
	 * Gets the position
	 * @param inplace
	 * @return
	 */
	public synchronized Vec3 getPosition(Vec3 inplace)
	{
		// Copies into the caller's vector, or a new one when null, so callers can reuse storage
		// and never hold the camera's own vector.
		if (inplace == null)
			inplace = new Vec3();
		inplace.setValue(position);
		return inplace;
	}
	
	/**
	 * Sets the look at of the cam
	 * @param lookAt
	 */
	public synchronized void setLookAt(Vec3 lookAt)
	{
		this.lookAt.setValue(lookAt);
		BasicContextIDManager.markAsInvalidInAllContexts(modelViewDirtyOwner);
	}
	
	/**
	 * Gets the lookAt
	 * @param inplace
	 * @return
	 */
	public synchronized Vec3 getLookAt(Vec3 inplace)
	{
		if (inplace == null)
			inplace = new Vec3();
		inplace.setValue(lookAt);
		return inplace;
	}
	
	/**
	 * Stores the viewport values and marks the viewport and projection for reloading
	 */
	public synchronized void setViewport(int oX, int oY, int width, int height)
	{
		this.oX = oX;
		this.oY = oY;
		this.width = width;
		this.height = height;		
		// The viewport shares the projection key, so a viewport change also rebuilds the
		// projection.
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
	}

	/**
	 * Sets the camera's notion of up (not real up)
	 * @param up The vector we want to tell the camera is "up"
	 */
	public synchronized void setUp(Vec3 up)
	{
		this.up.setValue(up);
		BasicContextIDManager.markAsInvalidInAllContexts(modelViewDirtyOwner);
	}
		
	/**
	 * Gets the up vector
	 */
	public synchronized Vec3 getUp(Vec3 inplace)
	{
		if (inplace == null)
			inplace = new Vec3();
		inplace.setValue(up);
		return inplace;
	}
	
	/** @return the near Z */
	public synchronized float getNear() {return near;}

	/** @param near the near to set */
	public synchronized void setNear(float near)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		this.near = near;		
	}

	/** @return the far Z position */
	public synchronized float getFar() {return far;}

	/** @param far the far to set */
	public synchronized void setFar(float far)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		this.far = far;		
	}

	/** @return the aspect */
	public synchronized float getAspect() {return aspect;}

	/** @param aspect the aspect to set */
	public synchronized void setAspect(float aspect)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		this.aspect = aspect;
	}
	
	/** Set various camera parameters */
	public synchronized void setPerspective(float fov, float aspect, double near, float far)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		this.fov = fov;
		this.aspect = aspect;
		// Near is taken as a double and narrowed to float.
		this.near = (float) near;
		this.far = far;
	}
	
	/** Set the field of view, in perspective mode only */
	public synchronized void setFOV(float fovy)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		this.fov = fovy;
	}
	
	/** Sets the border values necessary for the camera to render an orthographic projection */
	public synchronized void setOrthoBounds(float l, float r, float b, float t)
	{
		BasicContextIDManager.markAsInvalidInAllContexts(projectionDirtyOwner);
		left = l;
		right = r;
		bottom = b;
		top = t;
	}
	
	/** Reloads the viewport, projection and model view matrices when they are out of date in this context */
	@Override
	public synchronized void performPass()
	{
		GL10 gl = AndroidGLController.getGL();

		// Only the context running this pass is checked and revalidated; other contexts stay stale
		// until their own pass.
		if (!BasicContextIDManager.isValid(projectionDirtyOwner))
		{
			gl.glViewport(oX, oY, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			// glOrthof and gluPerspective multiply onto the current matrix, so it must be reset
			// first or projections accumulate.
			gl.glLoadIdentity();
			pushProjection(gl);
			// Leaves the matrix mode at model view for later elements in the pass.
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			BasicContextIDManager.markAsValidInThisContext(projectionDirtyOwner);
		}

		if (!BasicContextIDManager.isValid(modelViewDirtyOwner))
		{
			// Set explicitly because the projection branch may not have run this pass.
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// gluLookAt also multiplies onto the current matrix.
			gl.glLoadIdentity();
			GLU.gluLookAt(gl, position.getX(), position.getY(), position.getZ(),
										  lookAt.getX(), lookAt.getY(), lookAt.getZ(),
										  up.getX(), up.getY(), up.getZ());
			BasicContextIDManager.markAsValidInThisContext(modelViewDirtyOwner);
		}
	}

	/**
	 * Multiplies onto whatever matrix is current; the caller selects the projection mode and loads
	 * identity first. Near and far apply in both modes.
	 */
	public synchronized void pushProjection(GL10 gl)
	{
		// Build the required projection matrix
		if (isOrtho)
			gl.glOrthof(left, right, bottom, top, near, far);
		else
			GLU.gluPerspective(gl, fov, aspect, near, far);
	}

	/**
	 * Reads the projection currently in GL, not this camera's fields, as 16 floats. Needs a GL11
	 * context, or the cast throws ClassCastException.
	 */
	public synchronized FloatBuffer getCurrentProjectionMatrixNow(GL10 gl, FloatBuffer toUse)
	{
		GL11 gl11 = (GL11) gl;	
		if (toUse == null)
			toUse = FloatBuffer.allocate(16);
		gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, toUse);
		return toUse;
	}

	public synchronized FloatBuffer getCurrentModelViewMatrixNow(GL10 gl, FloatBuffer toUse)
	{
		GL11 gl11 = (GL11) gl;
		if (toUse == null)
			toUse = FloatBuffer.allocate(16);		
		gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, toUse);
		return toUse;
	}

}
