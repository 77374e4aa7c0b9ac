package prg.research.motor.hardware;

import java.util.Arrays;
import java.util.HashMap;

import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.rendering.MotorRenderingDOF;

/** This class keeps track of multiple recent position samples put into it via PhysicalJointsMonitorUpdator for indication
 *  that the actual joint position cannot currently go in the direction the target joint position is heading.
 *  This is useful in detecting obstructions in the path of the intended motion.
 *  A malfunction is reported when:
 *  - the actual joint was last moving in one direction and has now stopped
 *  - the target is still moving in that same direction, now and in the previous tick
 *  - all recent position errors show the actual position lagging behind the target
 */
public class CollisionDetector  implements PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint, 
	RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys,  PhysicalJointsMonitorUpdator.iHasAuxData{
	
	
	/**
	 * Fields ending in _PF_Managed may be changed while running; takeData compares the buffer
	 * length every tick and rebuilds the position buffers when it differs.
	 */
	int speedBufferLength_PF_Managed; 
	/**
	 * Speed thresholds are in position ticks per sample. Moving is tested before stopped, so where
	 * the ranges overlap the joint counts as moving; speeds between them are UNKNOWN.
	 */
	float minMovingSpeed_PF_Managed; 
	float maxStoppedSpeed_PF_Managed;
	
	/**
	 * NO means the joint is known to be still; UNKNOWN means the speed gave no decision or there
	 * is not yet enough history.
	 */
	enum MovingState { UP, DOWN, NO, UNKNOWN };

	boolean reportThisError_PF_Managed = true;
	
	//state carried between ticks for detection
	MovingState targetWasMoving=MovingState.UNKNOWN;
	MovingState actualWasMoving=MovingState.UNKNOWN;
	MovingState actualLastDirection=MovingState.UNKNOWN;
	MovingState perrorsIndicateConsistentErrorDirection=MovingState.UNKNOWN;
	
	//buffer of wrapped circular position samples used to calculate speeds
	//since we only know position and not velocity, we need to take the average delta p/delta t
	//over a range of samples
	//speedBufferLength at initialization is basically the size of these fixed dimension variables
	//speedBufferLength_PF_Managed may be changed during operation
	float[] targetPositionBuffer;
	float[] actualPositionBuffer;
	
	
	float lastTargetSpeed;
	float lastActualSpeed;
	
	
	RemoteMotorParamsInterface remoteMotorParamsInterface;
	
	PhysicalJointsErrorManager errorManager;
	
	MotorRenderingDOF mrd;
	
	//index of the most recently written slot in the position buffers; -1 before the first sample.
	//Wraps when it hits the buffer length
	int curPosIndex=-1;
	boolean firstRound=true;
	 
	boolean initialized=false;
	
	PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor;
	
	CircularFloatBuffer targetSpeedLog;
	CircularFloatBuffer actualSpeedLog;
	
	private class CircularFloatBuffer{
		float[] buffer;
		int lastWritten;
		boolean firstPass=true;
		public CircularFloatBuffer(int size){
			buffer= new float[size];
		}
		public void push(float f){
			// lastWritten starts at 0, so the first push lands in slot 1; a zero-length buffer
			// throws ArithmeticException here.
			lastWritten=(lastWritten+1)%buffer.length;
			buffer[lastWritten]=f;
			if(firstPass){
				if(lastWritten==buffer.length-1){
					firstPass=false;
				}
			}
		}
		public float[] toArray(){
			float[] outputArray;
			if(firstPass){
				outputArray=new float[lastWritten+1];	
				//lastwritten points at element being 
				//written.  We want everything up to, inclusive, lastWritten
				System.arraycopy(buffer, 0, outputArray, 0, lastWritten+1);
			}else{
				//oldest element is to the right of lastWritten
				outputArray=new float[buffer.length];
				//ie last written is 3 in a 9 length array
				//we want 4, 5, 6, 7, 8, 0, 1, 2, 3
				System.arraycopy(buffer, lastWritten+1, outputArray, 0, buffer.length-(lastWritten+1));
				System.arraycopy(buffer, 0, outputArray, buffer.length-(lastWritten+1), lastWritten+1);
			}
			return outputArray;
		}
		
		/**
		 * Returns 0 before anything has been pushed.
		 */
		public float mostRecent(){
			return buffer[lastWritten];
		}
	}
	boolean printDebugForATick=false;
	/** someone can take control of our loop and cause debug dump 
	 * default is for there to be none*/
	public void dumpDebugData(){
		// Cleared at the end of the next takeData, so the dump covers exactly one tick.
		printDebugForATick=true;//just the one cycle for me
	}
	
	
	public CollisionDetector(MotorRenderingDOF mrd, 
			int speedBufferLength_PF_Managed,
			float minMovingSpeed_PF_Managed,
			float maxStoppedSpeed_PF_Managed,
			int logFrames,
			PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor,
			RemoteMotorParamsInterface remoteMotorParamsInterface,
			PhysicalJointsErrorManager errorManager
			){
		this.speedBufferLength_PF_Managed=speedBufferLength_PF_Managed;
		this.minMovingSpeed_PF_Managed=minMovingSpeed_PF_Managed;
		this.maxStoppedSpeed_PF_Managed=maxStoppedSpeed_PF_Managed;
		
		targetPositionBuffer=new float[speedBufferLength_PF_Managed];
		actualPositionBuffer=new float[speedBufferLength_PF_Managed];
		
		this.remoteMotorParamsInterface=remoteMotorParamsInterface;
		this.errorManager=errorManager;
		
		this.activeMonitor=activeMonitor;
		
		this.mrd=mrd;
		
		
		actualSpeedLog = new CircularFloatBuffer(logFrames);
		targetSpeedLog = new CircularFloatBuffer(logFrames);
		
		// The method is passed by name, so renaming dumpDebugData means changing this string too.
		Inflator.makeTriggerButton("Dump Debug Data (CD):"+mrd.getName(), this, "dumpDebugData", "Debug CollisionDetectors");
		
	}
	
	/** The speedBufferLength may be changed dynamically; if it differs from the length of the buffers, 
	 * they are remade here, synchronously. */
	public void takeData(int myIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData) {
		
		// Polled every tick; while this checkbox is on, every tick dumps.
		if(Inflator.getBoolean("Cont. Debug Data (CD):"+mrd.getName(),false,"Debug CollisionDetectors")){
			printDebugForATick=true;
		}
		
		if(printDebugForATick){
			Log.println("Dumping debug for CD:"+mrd.getName());
		}
		
		//resize the buffers if the managed length changed
		if(targetPositionBuffer.length!=speedBufferLength_PF_Managed){
			//we need to resize
			printDebugForATick=true;
			
			if(printDebugForATick){
				Log.println(
					"Remaking position buffers from "+targetPositionBuffer.length+
					" to "+speedBufferLength_PF_Managed);
			}
			
			// Resizing discards all history and restarts the first round, so nothing can be
			// reported until the new buffers have filled.
			targetPositionBuffer=new float[speedBufferLength_PF_Managed];
			actualPositionBuffer=new float[speedBufferLength_PF_Managed];
			firstRound=true;
			curPosIndex=-1;
		}
		
		// firstRound clears only when the index is about to wrap, that is, once every slot has
		// been written.
		if((curPosIndex+1)==targetPositionBuffer.length){
			firstRound=false;
		}
		curPosIndex = (curPosIndex+1)%targetPositionBuffer.length;
		
		float latestReportedPosition=remoteData.positionTicks[myIndex];
		float latestCommandedPosition=remoteData.commandPositionTicks[myIndex];
		
		targetPositionBuffer[curPosIndex]=latestCommandedPosition;
		actualPositionBuffer[curPosIndex]=latestReportedPosition;
		
		if(printDebugForATick){
			Log.println("Status:");
			Log.println("\tlatestReportedPosition:"+latestReportedPosition);
			Log.println("\tlatestCommandedPosition:"+latestCommandedPosition);
			Log.println("\tjust wrote to position in circular buffer:"+curPosIndex);
			Log.println("\tbuffer size:"+targetPositionBuffer.length);
			Log.println("\tfirst round:"+firstRound);
			
			
			Log.println("Buffer:");
			Log.print("\tTarget:");
			
			for(int i =0;i<targetPositionBuffer.length;i++){
				Log.println(" "+targetPositionBuffer[i]);
			}
			Log.println("");
			Log.print("\tActual:");
			for(int i =0;i<actualPositionBuffer.length;i++){
				Log.println(" "+actualPositionBuffer[i]);
			}
		}
		
		//only evaluate while the joint is active
		if(activeMonitor.isActive(myIndex, remoteData)){
			float targetSpeed=0f;
			float actualSpeed=0f;
			float[] perrors=null;
			int perrorsIndex=0;
			
			int start;//to put inclusive range into perr
			int end;
			
			// A full window is read oldest to newest. When the newest sample sits in the last slot
			// the range is contiguous; otherwise start equals end and the range wraps. With length
			// 5 and newest at index 2, the deltas are 3→4, 4→0, 0→1 and 1→2, and the errors come
			// from 3, 4, 0, 1 and 2.
			if(!firstRound||curPosIndex+1==targetPositionBuffer.length){
				start=(curPosIndex+1)%targetPositionBuffer.length;
				end=curPosIndex+1; 
				perrors=new float[targetPositionBuffer.length];
			}else{
				//we're on our first time through the buffer
				//so we need to consider states from 0(inc) to lastpos(inc)
				
				start=0;
				end=curPosIndex+1;
				perrors=new float[end];
			}
			/*
			 * Calculate position error ranges and speeds in different ways depending on first or second 
			 */
			if(	start<end	){
				if(printDebugForATick){
					Log.println("Accumulating(<) deltas from "+start+"(inc) to "+(end-1)+"(inc)");
				}
				
				// The summed deltas telescope to newest minus oldest, and dividing by the delta
				// count gives the mean change per sample: targets 0,2,4,6,8 give 8/4 = 2.
				for(int i =start;i<end-1;i++){
					targetSpeed+=(targetPositionBuffer[i+1]-targetPositionBuffer[i]);
					actualSpeed+=(actualPositionBuffer[i+1]-actualPositionBuffer[i]);
					//collect error of targetBehind
					perrors[perrorsIndex++]=targetPositionBuffer[i]-actualPositionBuffer[i];
				}
				//collect error of targetBehind for the last sample too
				perrors[perrorsIndex++]=targetPositionBuffer[end-1]-actualPositionBuffer[end-1];
				
			}else{
				if(printDebugForATick){
					Log.println("Accumulating(>=) deltas from "+start+"(inc) to "+(targetPositionBuffer.length-1)+"(inc)");
				}
				
				for(int i =start;i<targetPositionBuffer.length-1;i++){
					targetSpeed+=(targetPositionBuffer[i+1]-targetPositionBuffer[i]);
					actualSpeed+=(actualPositionBuffer[i+1]-actualPositionBuffer[i]);
					//collect error of targetBehind
					perrors[perrorsIndex++]=targetPositionBuffer[i]-actualPositionBuffer[i];
				}
				//collect error of targetBehind for the last slot too
				perrors[perrorsIndex++]=targetPositionBuffer[targetPositionBuffer.length-1]-actualPositionBuffer[targetPositionBuffer.length-1];
				
				if(printDebugForATick){
					Log.println("Accumulating deltas from "+(targetPositionBuffer.length-1)+"(inc) to "+0+"(inc)");
				}
				//count wraparound delta
				targetSpeed+=targetPositionBuffer[0] - targetPositionBuffer[targetPositionBuffer.length-1];
				actualSpeed+=actualPositionBuffer[0] - actualPositionBuffer[actualPositionBuffer.length-1];
				
				
				if(printDebugForATick){
					Log.println("Accumulating deltas from "+0+"(inc) to "+(end-1)+"(inc)");
				}
				//add up the rest of our unwrapped readings
				for(int i =0;i<end-1;i++){
					targetSpeed+=(targetPositionBuffer[i+1]-targetPositionBuffer[i]);
					actualSpeed+=(actualPositionBuffer[i+1]-actualPositionBuffer[i]);
					//collect error of targetBehind
					perrors[perrorsIndex++]=targetPositionBuffer[i]-actualPositionBuffer[i];
				}
				//collect error of targetBehind for the last sample too
				perrors[perrorsIndex++]=targetPositionBuffer[end-1]-actualPositionBuffer[end-1];
			} 
						
			
			if(firstRound){
				//target and actual speeds need to be divided differently if we are running in a truncated ring or a full circle
				if(printDebugForATick){
					Log.println("First Round, dividing accum targ ("+targetSpeed+") and accum actual  ("+actualSpeed+") by "+(end-start-1));
				}
				// With a single sample, or a buffer of length 1, this divides 0 by 0 and yields
				// NaN. NaN fails every threshold comparison, so the states come out UNKNOWN.
				targetSpeed/=end-start-1;
				actualSpeed/= end-start-1;
			}else{
				if(	start<end	){
					if(printDebugForATick){
						Log.println("Dividing accum targ ("+targetSpeed+") and accum actual  ("+actualSpeed+") by "+(end-start-1));
					}
					targetSpeed/=end-start-1;
					actualSpeed/= end-start-1;
				}else{
					if(printDebugForATick){
						Log.println("Dividing accum targ ("+targetSpeed+") and accum actual  ("+actualSpeed+") by "+(targetPositionBuffer.length-1));
					}
					targetSpeed/=targetPositionBuffer.length-1;
					actualSpeed/= targetPositionBuffer.length-1;
				}
			}
			
			
			if(printDebugForATick){
				Log.println("Target Speed= "+targetSpeed+" Actual Speed= "+actualSpeed);
			}
			
			//check whether the position errors all point the same way
			boolean hasNegative=false;
			boolean hasPositive=false;
			boolean hasZero=false;
			for(int i=0;i<perrors.length;i++){
				if(perrors[i]>0f){
					hasPositive=true;
				}else if(perrors[i]<0f){
					hasNegative=true;
				}else if(perrors[i]==0){
					hasZero=true;
				}
			}
			
			// Errors are target minus actual. All negative (actual above target) gives UP and all
			// positive (actual below target) gives DOWN; any zero or mixed signs give NO.
			if(hasNegative&&(!hasPositive)&&(!hasZero)){
				perrorsIndicateConsistentErrorDirection=MovingState.UP;
			}else if((!hasNegative)&&(hasPositive&&(!hasZero))){
				perrorsIndicateConsistentErrorDirection=MovingState.DOWN;
			}else{
				perrorsIndicateConsistentErrorDirection=MovingState.NO;
			}
			
			if(printDebugForATick){
				Log.println("Perror Buffer:");
				for(int i=0;i<perrors.length;i++){
					Log.println(perrors[i]+" ");
				}
				Log.println("Perror State is therefore:"+perrorsIndicateConsistentErrorDirection);
			}
			
			//compare target speed with actual speed and make determination if we're moving in the intended direction
			
			targetSpeedLog.push(targetSpeed);
			actualSpeedLog.push(actualSpeed);
			
			MovingState targetMoving;
			//compute intended motion
			if(Math.abs(targetSpeed)>minMovingSpeed_PF_Managed){
				if(targetSpeed>0){
					targetMoving=MovingState.UP;
				}else{
					targetMoving=MovingState.DOWN;
				}
			}else{
				targetMoving=MovingState.UNKNOWN;
			}
			
			//compute actual motion
			MovingState actualMoving;
			if(Math.abs(actualSpeed)>minMovingSpeed_PF_Managed){
				if(actualSpeed>0){
					actualMoving=MovingState.UP;
				}else{
					actualMoving=MovingState.DOWN;
				}
			}else if(Math.abs(actualSpeed)<maxStoppedSpeed_PF_Managed){
				actualMoving=MovingState.NO;
			}else{
				//between the thresholds, we just don't know.  
				actualMoving=MovingState.UNKNOWN;
			}
			
			
			// Resetting actualLastDirection here means a report needs at least one full-buffer
			// tick of decisive motion first.
			if(firstRound){
				//the buffer isn't full yet, let's wait until we can be assured that we
				//are not just getting started
				actualMoving=MovingState.UNKNOWN;
				targetMoving=MovingState.UNKNOWN;
				actualLastDirection=MovingState.UNKNOWN;
			}
			
			if(printDebugForATick){
				Log.println("Flag Status:");
				Log.println("\ttargetMotion:"+targetMoving.toString());
				Log.println("\ttargetWasMoving:"+targetWasMoving.toString());
				Log.println("\tactualMotion:"+actualMoving.toString());
				Log.println("\tactualWasMoving:"+actualWasMoving.toString());
				Log.println("\tactualLastDirection:"+actualLastDirection.toString());
				Log.println("\tperror Direction:"+perrorsIndicateConsistentErrorDirection.toString());
			}
			
			//the joint was moving and has stopped, while the target keeps heading the same way
			//and the position errors consistently show the joint lagging behind
		if(reportThisError_PF_Managed&&
				(
				(actualLastDirection==MovingState.UP&&actualMoving==MovingState.NO&&targetMoving==MovingState.UP&&
						targetWasMoving==MovingState.UP&&perrorsIndicateConsistentErrorDirection==MovingState.DOWN)
				||
				(actualLastDirection==MovingState.DOWN&&actualMoving==MovingState.NO&&targetMoving==MovingState.DOWN&&
						targetWasMoving==MovingState.DOWN&&perrorsIndicateConsistentErrorDirection==MovingState.UP)
				)
			){
				Log.println("Got Error:");
				Log.println("\tActualMoving:"+actualMoving.toString());
				Log.println("\tTargetMoving:"+targetMoving.toString());
				Log.println("\tActualWasMoving:"+actualWasMoving.toString());
				Log.println("\tTargetWasMoving:"+targetWasMoving.toString());
				Log.println("\tActualLastDirection:"+actualLastDirection.toString());
				Log.println("\tActualSpeed:"+actualSpeed);
				Log.println("\tTargetSpeed:"+targetSpeed);
				Log.println("\tPerror Direction:"+perrorsIndicateConsistentErrorDirection.toString());
				// The condition needs actualLastDirection from an earlier tick and actualMoving NO
				// now. The stopped tick then resets actualLastDirection below, so one stop reports
				// at most once.
				errorManager.notifyOfMotorMalfunction(mrd, this, 
					"CollisionDetector: stopped short at "+
					actualPositionBuffer[curPosIndex]+
					" but we're heading to "+
					targetPositionBuffer[curPosIndex]+		
					" curspeed:"+actualSpeed+" target speed:"+targetSpeed,
					myIndex
				);
			}
			
			// Updated only after the check, so the check compares this tick against the previous
			// one.
			actualWasMoving=actualMoving;
			targetWasMoving=targetMoving;
			
			// Between the two thresholds the last direction is kept, so a joint that slows
			// gradually before stopping still counts as having moved that way.
			if(Math.abs(actualSpeed)>minMovingSpeed_PF_Managed){
				//has this robot moved along the DOF fairly decisively?
				//what direction?
				if(actualSpeed>0){
					actualLastDirection=MovingState.UP;
				}else{
					actualLastDirection=MovingState.DOWN;
				}
			}else if(Math.abs(actualSpeed)<maxStoppedSpeed_PF_Managed){
				//stopped, forget the last direction
				actualLastDirection=MovingState.UNKNOWN;
			}
			//else it's slow... no reset
		}else{
			// Zeros keep the speed logs advancing one entry per tick, whether active or not.
			targetSpeedLog.push(0f);
			actualSpeedLog.push(0f);
			if(printDebugForATick){
				Log.println("Joint Not Active!");
			}
		}
		
		if(printDebugForATick){
			Log.println("Done Dumping for CD:"+mrd.getName());
		}
		//we evaluate for just one tick
		printDebugForATick=false;
		
	}
	
	

	/**
	 * The threshold series have the same length as the speed log so they plot alongside it. A null
	 * map is replaced by a new one; otherwise these keys are overwritten in place.
	 */
	public HashMap getAuxDataLog(HashMap inplace) {
		if(inplace==null){
    		inplace= new HashMap();
    	}
		float[] actualSpeeds=actualSpeedLog.toArray();
    	inplace.put("Actual Speed", actualSpeeds);
    	inplace.put("Target Speed", targetSpeedLog.toArray());
    	
    	float[] posmaxStill=new float[actualSpeeds.length];
    	Arrays.fill(posmaxStill, maxStoppedSpeed_PF_Managed);
    	inplace.put("+Still Threshold", posmaxStill);
    	
    	float[] negmaxStill=new float[actualSpeeds.length];
    	Arrays.fill(negmaxStill, -maxStoppedSpeed_PF_Managed);
    	inplace.put("-Still Threshold", negmaxStill);
    	
    	float[] posminMove=new float[actualSpeeds.length];
    	Arrays.fill(posminMove, minMovingSpeed_PF_Managed);
    	inplace.put("+Travel Threshold", posminMove);
    	
    	float[] negminMove=new float[actualSpeeds.length];
    	Arrays.fill(negminMove, -minMovingSpeed_PF_Managed);
    	inplace.put("-Travel Threshold", negminMove);
    	
		return inplace;
	}

	/**
	 * Single current values, autoboxed to Float, under the same keys as getAuxDataLog.
	 */
	public HashMap getAuxDataNow(HashMap inplace) {
		if(inplace==null){
    		inplace= new HashMap();
    	}
		
    	inplace.put("Actual Speed", actualSpeedLog.mostRecent());
    	inplace.put("Target Speed", targetSpeedLog.mostRecent());
    	
    	inplace.put("+Still Threshold", maxStoppedSpeed_PF_Managed);
    	inplace.put("-Still Threshold", -maxStoppedSpeed_PF_Managed);
    	inplace.put("+Travel Threshold", minMovingSpeed_PF_Managed);
    	inplace.put("-Travel Threshold", -minMovingSpeed_PF_Managed);
    	
		return inplace;
	}
	
}
