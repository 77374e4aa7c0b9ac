package prg.research.motor.dofs;

import prg.innards.graphics.Base;

/**A logical DOF models a single degree of freedom whose position is
	set on a main ModelDOF, while several other ModelDOFs follow it.
	E.g. a wrist pitch might need to move /just/ the wrists but
	without altering the wrist pitch have a normal deltoid pitch
	(for the equivalent of the arm)
	<p>
	setPosition sets the main DOF, and each other DOF is given
	a value for each reference value of the main DOF; the other DOFs
	are linearly interpolated between those values.
*/
public class LogicalDOF implements iDOF
{
  protected String name;

/**
	DOF that this guy affects the most.  if this is moved
	all the others[] are also potentially moved
*/
	protected ModelDOF mainDOF;
/**
	DOFs that are also moved, following the main DOF.
	Their positions are interpolated from otherDOFValues
	according to where the main DOF lies within mainDOFValues.
 */
	protected ModelDOF[] otherDOFs;
	/**
	 * mainDOFValues[i] gives the the position/angle of the mainDOF
	 * that the otherDOFValues correspond to.
	 * So <br>otherDOFvalue = otherDOFvalues[index][i]<br>.
	Note that the [i] makes it so all the second arrays in the first
	dimension (over index) are equal length.
*/
	protected float[] mainDOFValues;
/**
	The  Other DOF values for each mainDOFValue. (user must
	key off mainDOF)
	otherDOFValues[index][i]
*/
	protected float[][] otherDOFValues;

	static final long serialVersionUID=1;

///////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////

	public LogicalDOF(String name, ModelDOF primaryDOF,
				ModelDOF[] other,
				float[] referencePrimaryValues,
				float[][] otherDOfValues //required dimensions for that guy at that point.
				) {
		super();
		this.name=name;
		mainDOF=primaryDOF;
		otherDOFs=other;
		mainDOFValues=referencePrimaryValues;
		otherDOFValues=otherDOfValues;
	}

//////////////////////////////////////////////////////////////////////
// U T I L I T I E S
/////////////////////////////////////////////////////////////////////

// inherit
	public String getName() {
		return name;
	}

	public void connectToHierarchy(Base.iTransform root) {
		mainDOF.connectToHierarchy(root);
		// otherDOFs may be null, in which case only the main DOF is connected.
		if(otherDOFs==null) return;
		for(int i=0;i<otherDOFs.length;i++) {
			otherDOFs[i].connectToHierarchy(root);
		}
	}

	protected boolean enableDelayedPositionSet=false;

	/**When enabled, setPosition queues the position on the main DOF
	 * (which must be a Rotational2DModelDOF), so it is applied together
	 * with its paired DOF.
	 */
	public void enableDelayedPositionSet(boolean delayed) {
		enableDelayedPositionSet=delayed;
	}

	/**This is intended to force a linear relationship of the degrees
	of freedom values.*/
	public void setPosition(float position) {
		// The delayed path casts mainDOF, so it throws unless mainDOF is a Rotational2DModelDOF.
		// That DOF's joint changes only once its paired DOF has also queued a value.
		if (enableDelayedPositionSet) {
			((Rotational2DModelDOF)mainDOF).queuedSetPosition(position);
		} else {
			mainDOF.setPosition(position);
		}

		//the other dofs are interpolated from the main dof's position
		if(otherDOFs!=null && otherDOFs.length>0 ){
			setDependentDofs(position);
		}
	}

	/**
	 * mainDOFValues must be ascending and hold at least 2 entries. Each otherDOFValues[i] must be
	 * at least as long as mainDOFValues.
	 */
	protected void setDependentDofs(float position) {
		int low=0,high=1;
		float alpha;
		// Below the first reference value, the other DOFs take their first values (first segment,
		// alpha 0).
		if(position<mainDOFValues[0]) {
			alpha=0;
		} else if(position>mainDOFValues[mainDOFValues.length-1]) {
			// Above the last reference value, the other DOFs take their last values (last segment,
			// alpha 1).
			low=mainDOFValues.length-2;
			high=low+1;
			alpha=1;
		} else {
			// This walks forward to the segment whose upper end reaches position. It stops at the
			// last entry, since position is known not to exceed it.
			while( mainDOFValues[high] < position) {
				low=high;
				high++;
			}
			// A zero-width segment would divide by zero, so alpha falls back to the segment's low
			// value.
			if( Math.abs(mainDOFValues[low]-mainDOFValues[high])<.0001) {
				alpha=0; //they're all the same
			} else {
				alpha=(position-mainDOFValues[low])/
				  (mainDOFValues[high]-mainDOFValues[low]);
			}
			assert (alpha>=0 && alpha<=1) : "Expected alpha from 0-1 in setDep of "+getName()+", got "+alpha;
		}
		for(int i=0;i<otherDOFs.length;i++) {
			// Example: mainDOFValues {0,1,3} and otherDOFValues[i] {10,20,40}. Position 2 gives
			// low=1, high=2 and alpha=0.5, so v=30.
			float v=alpha*(otherDOFValues[i][high]-otherDOFValues[i][low])+
					otherDOFValues[i][low];
			otherDOFs[i].setPosition(v);
		}
	}
	/** just returns the main DOF position
	*/
	public float getPosition() {
		return mainDOF.getPosition();
	}

	public ModelDOF getPrimaryDOF() {
		return mainDOF;
	}

	public int getNumberOfOtherDofs() {
		if(otherDOFs==null) return 0;
		return otherDOFs.length;
	}
	public ModelDOF getOtherDOF(int which) {
		return otherDOFs[which];
	}


	public float getCommittedPosition() {
		//note we don't return anything based off others,
		//only the main dof's committed position is reported.
		return mainDOF.getCommittedPosition();
	}
	public float getMin() {
		return mainDOF.getMin();
	}
	public float getMax() {
		return mainDOF.getMax();
	}
}
