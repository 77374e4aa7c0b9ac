package prg.research.motor.dofs;

import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.math.linalg.Vec3;

/**This class is a DOF born of a translation along a fixed direction.
 * <P>
	 * The position of the joint is its offset from the initial
	 * position along the movement direction.
	 * So you must specify the
	 * <li> position, vector,
 */
public class TranslationalModelDOF extends ModelDOF {

///////////////////////////////////////////////////////////////////////////////
// D A T A
///////////////////////////////////////////////////////////////////////////////

	protected Vec3 movementDirection;
	protected Vec3 initialPosition;
	protected Vec3 inplaceVec3 = new Vec3();

///////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////
	/**
	@param movementDirection is the direction the joint can move, this dof
		will treat it as a unit vector
*/
	public  TranslationalModelDOF(String jointName,
				Vec3 movementDirection,
				Vec3 initialPosition,
				float min, float max){
		super(jointName,min,max);
		this.movementDirection=movementDirection;
		this.initialPosition=initialPosition;
	}
	//////////////////////////////////////////////////////////////////////
	// U T I L I T I E S
	/////////////////////////////////////////////////////////////////////

	public void setPosition(float position) {
		//move it in the vector track:
		inplaceVec3.setValue(movementDirection);
		// Position p places the joint at initialPosition + p*movementDirection. With a non-unit
		// direction, getPosition does not return p. For example, direction (2,0,0) and
		// setPosition(1) give an offset of (2,0,0), which reads back as 4.
		inplaceVec3.scale(position);
		Vec3.add(inplaceVec3, initialPosition, inplaceVec3);
		joint.setTranslation(inplaceVec3);
	}

	public float getPosition() {
		//offset from the initial position, projected on the movement direction
		joint.getCurrentTranslation(inplaceVec3);
		Vec3.sub(inplaceVec3, initialPosition, inplaceVec3);
		// Only the offset along the direction counts, so sideways displacement does not change the
		// position.
		float trans=inplaceVec3.dot(movementDirection);
		return trans;
	}

	public float getCommittedPosition() {
		//return this to a uniform frame:
		if(joint instanceof BasicFrameTransform) {
			((BasicFrameTransform)joint).getCommittedTranslation(inplaceVec3);
			Vec3.sub(inplaceVec3, initialPosition, inplaceVec3);
			float trans=inplaceVec3.dot(movementDirection);
			return trans;
		} else {
			// This throws for joints that are not BasicFrameTransform, since only those keep a
			// committed translation.
			throw new RuntimeException("Cannot getCommittedPosition of non-BasicFrameTransform joint, "+
				"since we need getCommittedTranslation");
		}
	}

	public Vec3 getInitialTranslation(Vec3 inplace) {
		inplace.setValue(initialPosition);
		return inplace;
	}
	public Vec3 getDirection(Vec3 inplace) {
		inplace.setValue(movementDirection);
		return inplace;
	}

}
