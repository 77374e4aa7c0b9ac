package prg.research.motor.dofs;

import java.io.Serializable;

import prg.innards.graphics.Base;

/** Provides standardized access to robot DOF's with basic, return-state-based operations.
 */
public interface iDOF extends Serializable{

	/** implementation should attach its model element to model's graphics hierarchy */
	public void connectToHierarchy(Base.iTransform root);

	/** get the current state of this DOF. */
	public abstract float getPosition();

	/** Sets the position for this DOF. */
	public abstract void setPosition(float position);

	/** does DOF have a human-readable name? */
	public String getName();
	
	/**
	 * No contract is given here; the velocity wrapper returns its commanded velocity from both
	 * this and getPosition.
	 */
	public float getCommittedPosition();

}
