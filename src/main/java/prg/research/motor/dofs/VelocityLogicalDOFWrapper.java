package prg.research.motor.dofs;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.iClock_Keys;
import prg.research.motor.hardware.RemoteMotorParamsInterface;

/** Wraps a LogicalDOF so that the values set on it are treated as velocities.
 * On every update the velocity is integrated over the elapsed time and the
 * resulting position is passed on to the wrapped DOF.
 */

public class VelocityLogicalDOFWrapper extends LogicalDOF implements iUpdateable {

	/** delegate to this guy for the hard work internally. */
	protected LogicalDOF originalDOF;
	
	//desired velocity, so to speak. 
	protected float velocity;
	//keep track of "virtual" total position, because we need to give it original DOF (in lieu of odometry), but this is what callers will care about.
	protected float virtualPositionAccumulation;
	
	//myGraphicalJointPos keeps track uninterrupted of virtual position between graphical ticks
	protected float myGraphicalJointPos = Float.NaN;
	
	//last known odometry position; not currently updated
	protected float odometryPosition;
	
	protected RemoteMotorParamsInterface rmpi;
	protected String motorName;
	
	static final long serialVersionUID = 1;
 
	/**
	 * Passes nulls to the superclass; name, limits and model DOFs are all answered by the wrapped
	 * DOF instead.
	 */
	public VelocityLogicalDOFWrapper(LogicalDOF wrapMe, String motorName) {
		//a LogicalDOF that lives off the wrapped DOF's names etc...
		super(null, null, null, null, null);
		originalDOF=wrapMe;
		this.motorName=motorName;
	}
	
	public LogicalDOF getClassicLogicalDOF(){
		return originalDOF;
	}

	public void connectToHierarchy(Base.iTransform root){
		originalDOF.connectToHierarchy(root);
		// Integration only runs once this is registered, so velocities set before connecting move
		// nothing.
		Launcher.getLauncher().registerUpdateable(this);
	}
	
	public void setupOdometry(byte motorModuleID){
		// An ID of -1 turns odometry off, and getOdometryPosition then falls back to the
		// integrated virtual position.
		if(motorModuleID!=-1){
			this.rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface(motorModuleID);
			rmpi.startRequestingParameter(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ACTUAL_POSITION_RADIANS);
		}else{
			rmpi=null;
		}
	}
	
	public float getOdometryPosition(){
		if(rmpi==null){
			return virtualPositionAccumulation;
		}
		RemoteMotorParamsInterface.DeIndexedMotorParams dimp = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ACTUAL_POSITION_RADIANS);
			// NaN while no actual-position parameters are available.
			if(dimp==null){
				return Float.NaN;
			}
			
		return dimp.getFloatValsByMotorIndex()[rmpi.getIndexForName(motorName)];
	}
	
	public String getName(){
		return originalDOF.getName();
	}
	
	public void enableDelayedPositionSet(boolean delayed){
		originalDOF.enableDelayedPositionSet(delayed);
	}
	
	/** the value set here is interpreted as a velocity */
	public void setPosition(float velocity){
		this.velocity=velocity;
	}
	
	/**
	 * Returns the commanded velocity, not a position. While odometry is off, the integrated
	 * position comes from getOdometryPosition.
	 */
	public float getPosition(){
		return velocity;
	}

	public void update() {
		// NaN marks the first update, so integration starts from wherever the wrapped DOF
		// currently is.
		if(Float.isNaN(myGraphicalJointPos)){
			myGraphicalJointPos=originalDOF.getPosition();
		}
		float seconds =elapsedSeconds(); 
		float delta = seconds*velocity;
		//raw (virtual) position accumulates without wrapping
		virtualPositionAccumulation+=delta;
		
		//our position is increments on uninterrupted old position by uninterrupted time differences from previous set
		myGraphicalJointPos+=delta;
		//keep the graphical position in the range -2*PI to 2*PI
		myGraphicalJointPos=(float) (myGraphicalJointPos%(Math.PI*2));
		
			// Java % keeps the dividend's sign, so 7.0 becomes about 0.717 and -7.0 about -0.717.
			// Only virtualPositionAccumulation stays unwrapped.
			originalDOF.setPosition(myGraphicalJointPos);
	}
	
	public void setUseVirtualTime(boolean useVirtualTime){
		this.useVirtualTime=useVirtualTime;
	}
	private boolean useVirtualTime=false;

	
	private long lastTime;
	private float lastTimeSecs;
	
	/** seconds elapsed since the previous call, in virtual or wall-clock time */
	protected float elapsedSeconds() {
		if(useVirtualTime){
			
			float curSecs =iClock_Keys.Write.TIME_KEY.get().floatValue();
			if(lastTimeSecs==0f){
				lastTimeSecs=curSecs;
			}
			float delta =  curSecs- (lastTimeSecs);
			lastTimeSecs=curSecs;
			// Each time source zeroes the other's last reading, so the first call after switching
			// returns 0 instead of a jump.
			lastTime=0;
			return delta;
		}
			
		long curTime = System.currentTimeMillis();
		// Zero means there is no previous reading, so the first call returns 0 seconds.
		if(lastTime==0){
			lastTime=curTime;
		}
		
		// For example, 250 ms since the last call gives 0.25 s; at velocity 2 that moves the
		// position by 0.5.
		float delta =(curTime-lastTime)/1000f;
		lastTime=curTime;
		lastTimeSecs=0;//reset virtual time tracking
		return delta;
	}

	public ModelDOF getPrimaryDOF() {
		return originalDOF.getPrimaryDOF();
	}

	public int getNumberOfOtherDofs() {
		return  originalDOF.getNumberOfOtherDofs();
	}

	public ModelDOF getOtherDOF(int which) {
		return originalDOF.getOtherDOF(which);
	}

	public float getCommittedPosition() {
		return velocity;
	}

	public float getMin() {
		return originalDOF.getMin();
	}

	public float getMax() {
		return originalDOF.getMax();
	}
}
