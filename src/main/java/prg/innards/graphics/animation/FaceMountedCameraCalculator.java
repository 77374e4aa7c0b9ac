package prg.innards.graphics.animation;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.math.linalg.Vec3;
import prg.interfaces.software.android.graphics.AndroidBasicCamera;

/**
 * This utility maintains a camera used by a given face.
 * The face can be moved anywhere in the world.
 */
public class FaceMountedCameraCalculator extends BasicUtilities.OnePassElement
{
	
	private Base.iTransform cameraLocationTransform;
	private Vec3 localUp;
	private Vec3 localForward;
	
	private Vec3 localCamPos;
	
	private Camera2D cam2D;
	private AndroidBasicCamera androidCamera;
	
	/**
	 * Default orthographic frame, used until setOrthoBounds replaces it.
	 */
	private float left   = -4.6f;
	private float right  =  4.0f;
	private float bottom = -2.1f;
	private float top    =  3.15f;

	private boolean enabled;
	
	public FaceMountedCameraCalculator(Base.iTransform cameraLocationTransform, Vec3 localUp, Vec3 localForward)
	{
		super("Face Camera Updater",Base.pass_preRender);
		
		this.cameraLocationTransform = cameraLocationTransform;
		this.localUp = localUp;
		this.localForward = localForward;
		this.enabled = false;
		
		// The camera sits 70 units along forward in local space. Forward is then negated in place,
		// also changing the caller's vector, so the camera looks back toward the local origin.
		localCamPos = new Vec3(localForward);
		localCamPos.scale(70);
		localForward.scale(-1);
	}
	
	/**
	 * Calculate local forward by computing a pointing transform, see where that
	 * transform is, and then subtracting away the position of the camera
	 * @param cameraLocationTransform
	 * @param facingForwardDirectionTransform
	 * @param localUp
	 */
	public FaceMountedCameraCalculator(Base.iTransform cameraLocationTransform, Base.iTransform facingForwardDirectionTransform, Vec3 localUp)
	{
		super("Face Camera Updater",Base.pass_preRender);
		
		this.cameraLocationTransform = cameraLocationTransform;
		this.localUp = localUp;
		this.enabled = false;
		
		Vec3 camLocWorld = new Vec3();
		Vec3 forwardLocWorld = new Vec3();
		
		// The local origin of each transform is mapped to world space, and forward is their
		// difference, turned back into the camera transform's local space and normalized.
		cameraLocationTransform.transformPtLocalToWorld(camLocWorld,camLocWorld);
		facingForwardDirectionTransform.transformPtLocalToWorld(forwardLocWorld,forwardLocWorld);

		localForward = Vec3.sub(forwardLocWorld, camLocWorld, new Vec3());
		cameraLocationTransform.transformDirWorldToLocal(localForward,localForward);
		localForward.normalize();
		
		localCamPos = new Vec3(localForward);
		localCamPos.scale(70);
		localForward.scale(-1);
	}
	
	
	public void enable()
	{
		enabled = true;
	}
	
	public void disable()
	{
		enabled = false;
	}
	
	public void update()
	{
		// New instances start disabled, so nothing is updated until enable() is called.
		if (!enabled) return;
		
		Vec3 cameraLocationWorld = new Vec3();
		cameraLocationTransform.transformPtLocalToWorld(localCamPos,cameraLocationWorld);
		
		Vec3 lookAtWorld = new Vec3();
		// The look-at point is the camera position offset by the reversed forward vector.
		Vec3 localForwardOffsetted = Vec3.add(localForward,localCamPos,new Vec3());
		cameraLocationTransform.transformPtLocalToWorld(localForwardOffsetted,lookAtWorld);
		
		Vec3 upVector = new Vec3();
		cameraLocationTransform.transformDirLocalToWorld(localUp, upVector);
		
		// Either camera may be unset. Only the cameras that were set are updated.
		if (cam2D != null)
		{
			cam2D.setCamera(cameraLocationWorld,lookAtWorld,upVector);
			cam2D.setFrame(left,right,bottom,top);
		}

		if (androidCamera != null)
		{
			androidCamera.setCamera(cameraLocationWorld,lookAtWorld,upVector);
			androidCamera.setOrthoBounds(left,right,bottom,top);
		}
		
	}
	
	public void setAndroidCamera(AndroidBasicCamera androidCamera)
	{
		this.androidCamera = androidCamera;
	}
	
	public void setCam2D(Camera2D cam2D)
	{
		this.cam2D = cam2D;
	}
	
	public void setOrthoBounds(float left, float right, float bottom, float top)
	{
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}
	
	public Camera2D getCam2D()
	{
		return cam2D;
	}
	
	public AndroidBasicCamera getAndroidCamera()
	{
		return androidCamera;
	}

	public void performPass()
	{
		update();
	}
	

}
