package prg.research.motor.dofs;

import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;

/**This class is a DOF born of a rotational arc.
	 * Currently this doesn't bother much with articulation,
	a full articulation might require keeping around more
	information than now, or containing more information.
*/
public class RotationalModelDOF extends ModelDOF {
///////////////////////////////////////////////////////////////////////////////
// D A T A
///////////////////////////////////////////////////////////////////////////////

	protected Quaternion initialRotation;
	protected Quaternion inverseInitialRotation;
	protected Vec3 rotationalAxis;
	protected Quaternion inplaceQuaternion = new Quaternion();
	protected Vec3 inplaceVec3 = new Vec3();
	protected Vec3 tempVec3 = new Vec3();
	protected final static boolean debug=true;
///////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////
	public  RotationalModelDOF(String jointName,
				Vec3 rotationalAxis,
				Quaternion initialRotation,
				float min, float max){
		super(jointName,min,max);
		this.rotationalAxis=rotationalAxis;
		this.initialRotation=initialRotation;
		Quaternion inverse =new Quaternion(initialRotation); //cloneit
		inverse.invert();
		inverseInitialRotation=inverse;
	}


	////////////////////////////////////////////////////////////////////////////////
	// U T I L I T I E S
	////////////////////////////////////////////////////////////////////////////////

	public float convertQuatToScalar(Quaternion q){
		inplaceQuaternion.setValue(q);
		return inplaceToScalar();
	}

	/**
	 * This is the inverse of convertQuatToScalar and uses the same composition as setPosition, so
	 * an angle of 0 gives initialRotation.
	 */
	public Quaternion convertScalarToQuat(float angle,Quaternion toFill){
		toFill.fromAxisAngle(rotationalAxis,angle);
		toFill.concatRight(initialRotation);
		return toFill;
	}

	public void setPosition(float angle) {
		inplaceQuaternion.fromAxisAngle(rotationalAxis, angle);
		inplaceQuaternion.concatRight(initialRotation);
		joint.setRotation(inplaceQuaternion);
	}

	/**
	 * This throws for joints that are not BasicFrameTransform, since only those keep a committed
	 * rotation.
	 */
	public float getCommittedPosition() {
		//only DOFs based on BasicFrameTransforms keep around their
		//committed rotation as well as the current one.
		if(joint instanceof BasicFrameTransform) {
			((BasicFrameTransform)joint).getCommittedRotation(inplaceQuaternion);
			float angle=convertQuatToScalar(inplaceQuaternion);
			return angle;
		} else {
			throw new RuntimeException("Cannot get committed rotation on joint that is not basic frame transform, must support getCommittedRotation");
		}
	}

	/**
	 * This overwrites inplaceQuaternion, so calls on one instance must not overlap across threads.
	 */
	public float getPosition() {
		//we need to convert the current rotation to the proper axis
		//TODO:  make sure we don't go outside 'held' limits, so moving around(esp. wrist) we always remain with the same limits (on position);
		//return this to a uniform frame:
		joint.getCurrentRotation(inplaceQuaternion);
		return inplaceToScalar();
	}
	
	/**
	 * inplaceQuaternion must already hold the rotation to convert. Unlike the 2D variant, no
	 * axis-correcting rotation is removed and the angle is not wrapped.
	 */
	private float inplaceToScalar() {
		inplaceQuaternion.concatRight(inverseInitialRotation);

		//now inverse extract.
		float angle = (float) inplaceQuaternion.toAxisAngle(inplaceVec3);
		//the sign comes from whichever of the extracted axis or its
		//negation is closer to the expected axis; a large distance to
		//both is logged.
		if(Math.abs(angle)>.00000003f) {
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d1=tempVec3.mag();
			inplaceVec3.scale(-1);
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d2=tempVec3.mag();
			if(d1<d2){
				// A mismatch is logged only when it exceeds 0.05 and the angle exceeds 0.005 rad,
				// so tiny rotations with noisy axes stay quiet.
				if(d1>.05 && Math.abs(angle)>.005 ) {
					Log.println("for "+getName()+" rotation is not around expected axis, error is:"+d2+" or "+
							d1	+" mag="+angle+" expected axis:"+rotationalAxis+" got:"+inplaceVec3);
				}
			} else {
				angle*=-1;
				if(d2>.05 && Math.abs(angle)>.005 ) {
					Log.println("for "+getName()+" rotation is not around expected axis, error is:"+d2+" or "+
								d1	+" mag="+angle+" expected axis:"+rotationalAxis+" got:"+inplaceVec3);
				}
			}
		}
		return angle;
	}


	public Quaternion getInitialRotation(Quaternion inplace) {
		inplace.setValue(initialRotation);
		return inplace;
	}
	public Vec3 getAxis(Vec3 inplace) {
		inplace.setValue(rotationalAxis);
		return inplace;
	}


}
