/*
 * Raises a motor-malfunction error when one joint's absolute current stays above a threshold for
 * at least a set number of milliseconds. Each takeData call reads this joint's entry from the
 * shared remote data. It records when the reading first rose above the threshold and clears that
 * time whenever the reading falls back. The two aux-data methods expose the threshold, its
 * negative and zero as constant reference lines. getAuxDataLog gives them as arrays of logFrames
 * entries and getAuxDataNow as single values.
 */
package prg.research.motor.hardware;

import java.util.Arrays;
import java.util.HashMap;

import prg.research.rendering.MotorRenderingDOF;

public class CurrentMonitor implements PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint, RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys, PhysicalJointsMonitorUpdator.iHasAuxData {

    MotorRenderingDOF mrd;
    float currentThreshold_PF_Managed;
    int allowedMSAboveThreshold_PF_Managed;
    boolean reportThisError_PF_Managed=true;

    /**
     * Holds -1 while the current is within the threshold; otherwise it holds the wall-clock
     * millisecond when the current run above the threshold began.
     */
    long timeWeWentAboveThreshold=-1;

    RemoteMotorParamsInterface remoteMotorParamsInterface;
    PhysicalJointsErrorManager errorManager;
    PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor;

    int logFrames; //total log frames to keep

    public CurrentMonitor( MotorRenderingDOF mrd, float currentThreshold, int allowedMSAboveThreshold,
                            int logFrames /*number of space for log items */,
                            PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor, RemoteMotorParamsInterface remoteMotorParamsInterface,
                            PhysicalJointsErrorManager errorManager ) {
        this.mrd=mrd;
        this.logFrames=logFrames;
        this.currentThreshold_PF_Managed =currentThreshold;
        this.allowedMSAboveThreshold_PF_Managed=allowedMSAboveThreshold;
        this.activeMonitor=activeMonitor;
        this.remoteMotorParamsInterface=remoteMotorParamsInterface;
        this.errorManager=errorManager;
    }

    public void takeData(int myIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData ){

        float latestCurrent = remoteData.current[myIndex];
        // A NaN reading skips the frame, so it neither starts nor clears the timer.
        if( Float.isNaN(latestCurrent) )
            return;

        // Magnitude is compared, so large negative currents count the same as positive ones.
        if( Math.abs(latestCurrent) > currentThreshold_PF_Managed  ){
            long curTime = System.currentTimeMillis();
            if( timeWeWentAboveThreshold == -1 )
                timeWeWentAboveThreshold=curTime;

            // The start time is not cleared after reporting, so every later frame that stays above
            // also reports. Example: threshold 1000 and 300 ms; a reading of 1200 at t=0 starts
            // the timer, and at t=300 the check 300>=300 reports.
            if( reportThisError_PF_Managed && (curTime-timeWeWentAboveThreshold)>=allowedMSAboveThreshold_PF_Managed )
                errorManager.notifyOfMotorMalfunction(mrd, this, "CurrentMonitor: current above "+ currentThreshold_PF_Managed+" for at least "+allowedMSAboveThreshold_PF_Managed+"ms", myIndex );

        }
        else{
            timeWeWentAboveThreshold=-1;
        }
    }



    @Override
    public HashMap getAuxDataLog(HashMap inplace) {

        if( inplace== null )
            inplace = new HashMap();

        // Every log array has logFrames entries, all the same value, matching a log of that
        // length.
        int arrayLength = logFrames;
        float[] currentThresholdMax = new float[arrayLength];
        Arrays.fill(currentThresholdMax, currentThreshold_PF_Managed);

        float []currentThresholdMin = new float[arrayLength];
        Arrays.fill(currentThresholdMin, - currentThreshold_PF_Managed );

        float []currentZero = new float[arrayLength];
        Arrays.fill(currentZero, 0 );

        inplace.put("max current", currentThresholdMax );
        inplace.put("-max current", currentThresholdMin );
        inplace.put("zero current", currentZero );

        return inplace;
    }

    @Override
    public HashMap getAuxDataNow(HashMap inplace) {

        if( inplace== null )
            inplace = new HashMap();

        inplace.put("max current", currentThreshold_PF_Managed);
        inplace.put("-max current", -currentThreshold_PF_Managed );
        inplace.put("zero current", 0 );

        return inplace;
    }
}
