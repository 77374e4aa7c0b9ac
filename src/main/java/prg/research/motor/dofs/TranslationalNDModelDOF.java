package prg.research.motor.dofs;

import prg.innards.math.linalg.Vec3;

/**Allows multi dimensional movement over this axis, that is the position of this joint
is set by taking the offset of its current position relative to this axis-vector
(not the perpendicular distance to the line), and then recalculating the offset
from thxs and adding it to the current position.
@see TranslationalModelDOF */
public class TranslationalNDModelDOF extends TranslationalModelDOF {

	protected Vec3 inplaceVec3_2 = new Vec3();

	public  TranslationalNDModelDOF(String jointName,
			Vec3 movementDirection,
			Vec3 initialPosition,
			float min, float max){
		super(jointName,movementDirection,initialPosition,min,max);  
	}


	/**
	 * Only the component along the direction changes, and offsets perpendicular to it are kept.
	 * Example: with unit x direction, a joint offset (0.3,0.5,0) and setPosition(1), diff is 0.7
	 * and the result is (1,0.5,0).
	 */
	public void setPosition(float position) {
		//we only want to mover along the vector track:
		//so displacing along the vector perpendicular
		float current=getPosition();
		float diff=position-current;
		inplaceVec3.setValue(movementDirection);
		inplaceVec3.scale(diff);
		joint.getCurrentTranslation(inplaceVec3_2);
		Vec3.add(inplaceVec3,inplaceVec3_2,inplaceVec3);
		joint.setTranslation(inplaceVec3);
	}

}
