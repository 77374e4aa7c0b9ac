package prg.research.motor.dofs;

import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**This class is a DOF born of two rotational arcs on the sphere inscribed
 * by a part of an arm.
 * <P>
	 * Currently, this is guaranteed to be a 2d thing, though we might want to move
	 * the axis around with redundancy.
*/
public class Rotational2DModelDOF extends ModelDOF {
///////////////////////////////////////////////////////////////////////////////
// D A T A
///////////////////////////////////////////////////////////////////////////////

	protected Quaternion initialRotation;
	protected Quaternion inverseInitialRotation;
	protected Vec3 rotationalAxis;
	protected Quaternion inplaceQuaternion = new Quaternion();
	protected Quaternion tempQuaternion = new Quaternion();
	protected Vec3 inplaceVec3 = new Vec3();
	protected Vec3 tempVec3 = new Vec3();
	/**
	 * Both DOFs of a pair must be linked to each other with setOtherDOF before either one uses
	 * queuedSetPosition.
	 */
	Rotational2DModelDOF otherDOF; //paired dof for queued position sets

///////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////
	public  Rotational2DModelDOF(String jointName,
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
	//////////////////////////////////////////////////////////////////////
	// U T I L I T I E S
	/////////////////////////////////////////////////////////////////////

	public void setPosition(float angle) {
		// An angle of 0 leaves the joint at initialRotation.
		inplaceQuaternion.fromAxisAngle(rotationalAxis, angle);
		inplaceQuaternion.concatRight(initialRotation);
		joint.setRotation(inplaceQuaternion);
	}


	/**<p>queuedSetPosition is synchronous with the other DOF: both this
	and otherDOF must queue their position before the result is applied
	to this DOF's joint.
	</p>
	 **/
	protected boolean haveQueuedPos=false;
	protected float myQueuedPos;
	/**
	 * The DOF that completes the pair applies both angles to its own joint only, then clears both
	 * flags. Queuing twice in a row on one DOF trips the assertion.
	 */
	public void queuedSetPosition(float position) {
		assert !haveQueuedPos : getName()+" got 2 queued sets in a row."+
			"  probably means someones misusing queued sets.  See Rotational2DModelDOF";
		myQueuedPos=position;
		haveQueuedPos=true;
		if(otherDOF.haveQueuedPos) {
			setPosition(this,otherDOF,
					myQueuedPos,otherDOF.myQueuedPos);
			haveQueuedPos=false;
			otherDOF.haveQueuedPos=false;
		}
	}

	public void setOtherDOF(Rotational2DModelDOF other) {
		otherDOF=other;
	}


	/**sets dof1's joint from two angles: the cross product of the two
	 * rotation axes is rotated by each dof's angle, the results are summed
	 * with half of their up component removed, and the rotation from the
	 * cross product to that direction is applied on top of dof1's
	 * initial rotation.
 	 */
	public static void setPosition(Rotational2DModelDOF dof1, Rotational2DModelDOF dof2,
		float dof1Angle, float dof2Angle) {
		// up is perpendicular to both axes. The axes must not be parallel, or up has zero length
		// and cannot be normalized.
		Vec3 up= dof1.rotationalAxis.cross(dof2.rotationalAxis);
		up.normalize();
		Quaternion q1=new Quaternion(dof1.rotationalAxis,dof1Angle);
		Quaternion q2=new Quaternion(dof2.rotationalAxis,dof2Angle);
		Vec3 v1 = new Vec3(up);
		Vec3 v2 = new Vec3(up);
		q1.rotateVec(v1);
		q2.rotateVec(v2);
		Vec3 total = new Vec3();
		Vec3.add(v1,v2,total);
		// up is unit length after normalize, so upness is simply total's component along up.
		float upness = total.dot(up)/ up.mag();
		// Example: at zero angles, v1=v2=up, so total=2*up and upness=2. Subtracting up leaves
		// total=up, so rot is the identity and the joint gets initialRotation.
		up.scale(upness/2.0f);
		Vec3.sub(total,up,total);
			//now the axis should be perpendicular to what we want for stability
		up.normalize();
		total.normalize();
		Quaternion rot=new Quaternion(up,total);
		rot.concatRight(dof1.initialRotation);
		dof1.joint.setRotation(rot);
	}

	/**
	 * This uses the shared scratch fields, as do setPosition and convertQuatToScalar, so calls on
	 * one instance must not overlap across threads.
	 */
	public float getPosition() {
		//we need to convert the current rotation to the proper axis
		//return this to a uniform frame:
		joint.getCurrentRotation(inplaceQuaternion);
		inplaceQuaternion.concatRight(inverseInitialRotation);

		//Now rotate the initial axis
		inplaceQuaternion.rotateVec(rotationalAxis,tempVec3);
		//now make a quaternion to to the rotational axis again
		tempQuaternion.fromFromTo(tempVec3,rotationalAxis);
		//now concat it back in
		inplaceQuaternion.concatRight(tempQuaternion);
		//now inverse extract.
		float angle = (float) inplaceQuaternion.toAxisAngle(inplaceVec3);
		//the sign comes from whichever of the extracted axis or its
		//negation is closer to the expected axis.
		if(angle>Math.PI) angle=(float)(angle-2*Math.PI);
		// Near zero the extracted axis is ill-defined, so the sign test is skipped.
		if(Math.abs(angle)>.00000003f) {
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d1=tempVec3.mag();
			inplaceVec3.scale(-1);
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d2=tempVec3.mag();
			if(d1<d2){
			} else {
				angle*=-1;
			}
		}
		return angle;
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
			return convertQuatToScalar(inplaceQuaternion);
		} else {
			throw new RuntimeException("Cannot getCommittedPosition of non-BasicFrameTransform joint, "+
				"since we need getCommittedRotation");
		}
	}


	public Quaternion getInitialRotation(Quaternion inplace) {
		inplace.setValue(initialRotation);
		return inplace;
	}
	public Vec3 getAxis(Vec3 inplace) {
		inplace.setValue(rotationalAxis);
		return inplace;
	}

	/**
	 * This repeats the getPosition extraction on a given quaternion instead of the joint's current
	 * rotation. The two must stay in step.
	 */
	public float convertQuatToScalar(Quaternion q){
		inplaceQuaternion.setValue(q);
		
		//return this to a uniform frame, then rotate the initial axis
		inplaceQuaternion.concatRight(inverseInitialRotation);
		inplaceQuaternion.rotateVec(rotationalAxis,tempVec3);
		//now make a quaternion to to the rotational axis again
		tempQuaternion.fromFromTo(tempVec3,rotationalAxis);
		//now concat it back in
		inplaceQuaternion.concatRight(tempQuaternion);
		//now inverse extract.
		float angle = (float) inplaceQuaternion.toAxisAngle(inplaceVec3);
		if(angle>Math.PI) angle=(float)(angle-2*Math.PI);
		if(Math.abs(angle)>.00000003f) {
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d1=tempVec3.mag();
			inplaceVec3.scale(-1);
			Vec3.sub(inplaceVec3, rotationalAxis, tempVec3);
			float d2=tempVec3.mag();
			if(d1<d2){
			} else {
				angle*=-1;
			}
		}
		return angle;
	}

	/**
	 * This is the same math as the static setPosition, but the result goes into inplace instead of
	 * the joint. Changes to one must be mirrored in the other.
	 */
	public static Quaternion convertScalarsToQuat(Rotational2DModelDOF dof1, Rotational2DModelDOF dof2,
			float dof1Angle, float dof2Angle,
			Quaternion inplace	) {
		Vec3 up= dof1.rotationalAxis.cross(dof2.rotationalAxis);
		up.normalize();
		Quaternion q1=new Quaternion(dof1.rotationalAxis,dof1Angle);
		Quaternion q2=new Quaternion(dof2.rotationalAxis,dof2Angle);
		Vec3 v1 = new Vec3(up);
		Vec3 v2 = new Vec3(up);
		q1.rotateVec(v1);
		q2.rotateVec(v2);
		Vec3 total = new Vec3();
		Vec3.add(v1,v2,total);
		float upness = total.dot(up)/ up.mag();
		up.scale(upness/2.0f);
		Vec3.sub(total,up,total);
			//now the axis should be perpendicular to what we want for stability
		up.normalize();
		total.normalize();
		Quaternion rot=new Quaternion(up,total);
		rot.concatRight(dof1.initialRotation);
		inplace.setValue(rot);
		return inplace;
	}


}
