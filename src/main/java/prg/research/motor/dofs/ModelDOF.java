package prg.research.motor.dofs;

import prg.innards.graphics.Base;
import prg.innards.namespace.FindByName;

/**
 * Holds a joint name and limits. The joint itself is found by name only when connectToHierarchy is
 * called, and is null until then.
 */
public abstract class ModelDOF implements iDOF
{
	static final long serialVersionUID=1;
///////////////////////////////////////////////////////////////////////////////
// D A T A
///////////////////////////////////////////////////////////////////////////////
	protected String jointName;
	protected Base.iTransform joint;

	/**
	 * These limits are only stored here. The setPosition methods shown do not clamp to them.
	 */
	protected float min;
	protected float max;

///////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////

	public ModelDOF(String jointName, float min, float max) {
		super();
		this.jointName=jointName;
		this.min=min;
		this.max=max;
	}


	public void connectToHierarchy(Base.iTransform root){
			// The lookup happens only once. Later calls with a different root keep the first joint
			// found.
			if(joint==null) {
				joint=(Base.iTransform) FindByName.findFirst(jointName,root);
			}
	}

//////////////////////////////////////////////////////////////////////
// U T I L I T I E S
/////////////////////////////////////////////////////////////////////
	//inherit
	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}
	public String getName() {
		return jointName;
	}

	public Base.iTransform getTransform() {
		return joint;
	}
	public void setMin(float value) {
		min=value;
	}
	public void setMax(float value){
		max = value;
	}
}
