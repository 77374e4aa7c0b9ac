package prg.research.lookat;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.util.log.Log;
import prg.research.memory.WorkingMemory;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.weight.HierarchyStatusMonitor;

/**intended to modify joints that are also being used by lookat, so
 * this component will polll either WMEs, or directly (for now) get
 * values from angles set on the joints. added to its AnyObjectController
 * as a regular citizen.
 */
public class WeightsFromAnotherSource implements iUpdateable {
		//lookat should then check whether joints are:
		//lookatlookAtUsedForOtherPurpose() for its contexts
		//and if they are, modify them more-or-less on top of existing
		//state. 'blink' will be detecting whether lookat is being used
		//in the same way.

	LogicalDOF[] logicalDOF;
	String[] joints;
	Key[] model_keys;
	Key[] hmonitor_keys;
	boolean getWeightsFromModel=false;
	boolean getWeightsFromhMonitor=false;
	HierarchyStatusMonitor hMonitor;
///////////////////////////////////////////////////////////////////////////////////
// C O N S T R U C T O R S
///////////////////////////////////////////////////////////////////////////////////

	/**note: dofs MUST be ordered correspondingly to memKeys
	*/
	public WeightsFromAnotherSource(LogicalDOF[] dofs, Key[] memKeys) {
		logicalDOF=dofs;
		model_keys=memKeys;
		getWeightsFromModel=true;
	}

	/**note: bone names MUST be ordered correspondingly to memKeys
	*/
	public WeightsFromAnotherSource(String[] bonename, Key[] memKeys, HierarchyStatusMonitor hMon) {
		joints=bonename;
		hmonitor_keys=memKeys;
		hMonitor=hMon;
		getWeightsFromhMonitor=true;
	}

	//////////////////////////////////////////////////////////////
	// U P D A T E
	//////////////////////////////////////////////////////////////

	/*Thie function will get angle information for all joints specified
	 * at construction, and send this information to memory, for use by
	 * lookat.  then it is up to lookat to use them to control the head, blink etc. etc.
	*/
	public void update() {
		// Each constructor sets only one of the two flags. If both were ever set, the model branch
		// would win.
		if (getWeightsFromModel) {

			for (int i = 0; i < logicalDOF.length; i++) {
				float w;
				w= logicalDOF[i].getPosition();
				// The position is read in radians and compared in degrees. For example, 0.25 rad
				// is about 14.3 degrees, which is logged, clamped to 1 and stored as 0.
				w=w*180/(float)Math.PI; //convert to degrees
				if(w< -0.001 || w>1.001){
					Log.println("Error the value for lookat "+logicalDOF[i].getName()+
							" is not between 0 and 1 (degrees) (" + w + " degrees)");
				}

				// Values outside the range are logged above but still stored after clamping, so
				// the stored weight is always within 0 to 1.
				w=(float)BaseMath.clamp(w, 0.0, 1.0);

				//TODO:? ^^this probably approximates (or equivalents?) our measure
				//in Lookat of the amount of head available to be used, which is:
				//amount used for this head movement +
				//		animgraph restlevel/amount used for other purpose +
				//		lookat-killers amount used for other purpose currently.
				//here I'm just using the direct (normalized) angle this joint is at
				//and putting that in memory.  this might be sufficient, or it might
				//make more sense to keep track of other activities?  Also the fact
				//that there are multiple restrainers of lookat (and a sense of just
				//passing or not) make a synchronous (but distributed) restrainer like
				//this one more complex.  there are various hackier, semi-distributed
				//approaches too.

				//For Lookat "w" is the amount of head that WE want to use, this happens
				//to be 1.0 when the watched joints are not being used for anything else,
				//and 0 when they are (we don't want to use 'em at all).
				//so we have to REVERSE the effect of the below and set 1-w so that
				//when someone is using locate, we see w=0.
				w=1-w; //TODO: I'm not sure this is really exact.

				// model_keys[i] must belong to logicalDOF[i], and model_keys needs at least as
				// many entries as logicalDOF.
				WorkingMemory.set(model_keys[i],w);
			}

		} else if (getWeightsFromhMonitor) {

			for (int i = 0; i < joints.length; i++) {
				// This branch stores the monitor's overlay amount directly, without the degree
				// conversion, clamp or 1-w inversion used above.
				WorkingMemory.set( hmonitor_keys[i], hMonitor.getJointStatusMonitor(joints[i]).allowedLookatOverlayAmount());
			}

		}
	}

}
