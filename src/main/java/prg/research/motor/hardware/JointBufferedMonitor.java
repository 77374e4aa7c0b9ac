/*
 * Checks that a joint's reported position stays inside a band built from its recently commanded
 * positions. Each takeData call stores the commanded position in a circular buffer. Once the
 * joint's position limits have been read, it takes the max and min of the last framesForMonitoring
 * entries and widens both by a slop of (max-min) times the error fraction plus the absolute error.
 * When the joint is active and outside the band for more than the allowed consecutive frames, an
 * error goes to the error manager. Each frame's band is kept in history buffers, and a trigger
 * button makes the next call log a full trace.
 */
package prg.research.motor.hardware;

import java.util.HashMap;

import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.rendering.MotorRenderingDOF;

/*
    This class monitors the trailing position of a motor and assumes that the motor should be,
    within an allowed error fraction and absolute error, between the maxima and minima over the
    buffered commanded values.
 */

@SuppressWarnings({"FieldCanBeLocal"})
public class JointBufferedMonitor implements PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint, RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys, PhysicalJointsMonitorUpdator.iHasAuxData {


    PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor;

    // Holds commanded positions, not reported ones, and has logSize slots indexed by curPosIndex.
    float[] positionsBuffer;
    // Written at the same slot as positionsBuffer, so each log entry lines up with its frame;
    // slots from frames before initialization stay zero.
    float[] maxHistoryBuffer;
    float[] minHistoryBuffer;

    // Starts at -1 so the first increment in takeData writes slot 0.
    int curPosIndex = -1;
    float allowedErrorFraction_PF_Managed;
    float allowedErrorAbsolute_PF_Managed;
    int allowedFramesOutsideError_PF_Managed;
    boolean reportThisError_PF_Managed=true;
    boolean initialized = false;
    RemoteMotorParamsInterface remoteMotorParamsInterface;
    // These are the joint limits read at initialization; they only size the slop and are never
    // bounds themselves.
    float min, max;




    PhysicalJointsErrorManager errorManager;
    MotorRenderingDOF mrd;
    // Stays true until the buffer has wrapped once; until then, slots past curPosIndex hold no
    // commanded data.
    boolean firstRound=true;

    /**
     * @param mrd
     * @param framesForMonitoring -number of trailing frames used to find the allowed min and max
     * @param logSize -size of the position, max and min history buffers
     * @param allowedErrorFraction -combined with min and max to define allowable error
     * @param allowedErrorAbsolute -combined with min and max to find allowable error
     * @param activeMonitor -says whether the joint should be monitored
     * @param remoteMotorParamsInterface
     * @param errorManager
     */


    int framesForMonitoring_PF_Managed;
    // Buffers are sized by logSize; a framesForMonitoring larger than that is clamped on the first
    // takeData call.
    public JointBufferedMonitor(MotorRenderingDOF mrd, int framesForMonitoring, int logSize,
                                float allowedErrorFraction, float allowedErrorAbsolute, int allowedFramesOutsideError,
                                PhysicalJointsMonitorUpdator.iReportsIfJointIsActive activeMonitor,
                                RemoteMotorParamsInterface remoteMotorParamsInterface,
                                PhysicalJointsErrorManager errorManager) {



        framesForMonitoring_PF_Managed = framesForMonitoring;



        this.activeMonitor = activeMonitor;

        positionsBuffer = new float[logSize];
        maxHistoryBuffer = new float[logSize];
        minHistoryBuffer = new float[logSize];



        this.allowedErrorFraction_PF_Managed = allowedErrorFraction;
        this.allowedErrorAbsolute_PF_Managed = allowedErrorAbsolute;
        this.allowedFramesOutsideError_PF_Managed = allowedFramesOutsideError;

        this.remoteMotorParamsInterface=remoteMotorParamsInterface;
        this.errorManager = errorManager;
        this.mrd=mrd;

        Inflator.makeTriggerButton("Dump Debug Data (JBM):" + mrd.getName(), this, "dumpDebugData", "Debug JointBufferedMonitors");
    }

    public void dumpDebugData(){
        printDebugForATick = true;
    }

    // A one-shot flag; takeData clears it at the end of every call, so a trace covers exactly one
    // frame.
    boolean printDebugForATick=false;


    public void takeData(int myIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData ){
        if( printDebugForATick) {
            long curTime = System.currentTimeMillis();
            Log.println( "Running takeData (JBM) for " + mrd.getName() );
            Log.println( "\tMy Index "+ myIndex);
            Log.println(  "\tPosition Value Ticks " + remoteData.positionTicks[myIndex]  +" "+ (curTime - remoteData.timeOfPositionTicks)+"ms ago");
            Log.println(  "\tCommand Position Ticks" + remoteData.commandPositionTicks[myIndex] +" "+ (curTime - remoteData.timeOfCommandPositionsTicks)+"ms ago");
            Log.println(  "\tDesired Position Ticks" + remoteData.desiredPostionTicks[myIndex] +" "+ (curTime - remoteData.timeOfDesiredPositionsTicks)+"ms ago");
            Log.println(  "\tCurrent " + remoteData.current[myIndex] +" "+ (curTime - remoteData.timeOfCurrents)+"ms ago");
            Log.println(  "\tEnabledness " + remoteData.enabledness[myIndex]+" "+ (curTime - remoteData.timeOfEnabledness) +"ms ago" );
            Log.println( "Min: "+ min + " Max:" + max);
        }

        // The window cannot be longer than the buffer, so it is cut to the buffer length; after
        // that the check fails and the message is not repeated.
        if( framesForMonitoring_PF_Managed > positionsBuffer.length){
            framesForMonitoring_PF_Managed = positionsBuffer.length;
            Log.println( "ERROR, cannot monitor more frames than "+ positionsBuffer.length + " which is the history buffer size! for " + mrd.getName());
        }



        // This is checked before advancing: if the last write used the final slot, the next write
        // wraps to 0 and every slot then holds data.
        if( (curPosIndex+1) == positionsBuffer.length)
            firstRound= false;

        curPosIndex= (curPosIndex+1)%positionsBuffer.length;

        float latestReportedPosition = remoteData.positionTicks[myIndex];
        float latestCommandedPosition = remoteData.commandPositionTicks[myIndex];
        positionsBuffer[curPosIndex]= latestCommandedPosition;

        // Until both limit parameter sets are available, frames are only buffered and never
        // checked; the frame on which initialization succeeds is not checked either.
        if( !initialized ){

            if( printDebugForATick )
                Log.println( "We weren't initialized" );
            RemoteMotorParamsInterface.DeIndexedMotorParams dempMAX = remoteMotorParamsInterface.getLastParamsDeIndexed(MAX_POSITION_TICKS);
            RemoteMotorParamsInterface.DeIndexedMotorParams dempMIN = remoteMotorParamsInterface.getLastParamsDeIndexed(MIN_POSITION_TICKS);

            if( dempMAX != null && dempMIN!= null ){
                min = dempMIN.getFloatValsByMotorIndex()[myIndex];
                max = dempMAX.getFloatValsByMotorIndex()[myIndex];
                // Example: min 0, max 1000, fraction 0.03 and absolute 0 give a slop of 30.
                float error = (max-min)*allowedErrorFraction_PF_Managed + allowedErrorAbsolute_PF_Managed;
                Log.println( "Initialized motor-monitor for "+ remoteMotorParamsInterface.getIndicesToNames()[myIndex]+" max:"+ max+ " min:"+ min+ " slop:"+ error );
                initialized = true;

            }
        }
        else {
            if( printDebugForATick )
                Log.println( "Joint Monitor Reports Joint is Active" );
            
            int start,end;
            // Starting at the extremes lets the first buffered value replace both.
            float allowedMin=Float.MAX_VALUE, allowedMax=-Float.MAX_VALUE;

            // Early on, fewer than framesForMonitoring frames exist, so the window is slots
            // 0..curPosIndex. Example: curPosIndex 4 with 20 frames gives start 0 and end 5.
            if( firstRound && (curPosIndex+1) < framesForMonitoring_PF_Managed ){
                start=0;
                end=curPosIndex+1;
            }
            else {
                // The window is the framesForMonitoring slots ending at curPosIndex, and adding
                // the length keeps the modulus non-negative. Example: length 150, 20 frames,
                // curPosIndex 5 gives start 136 and end 6, which wraps. A window equal to the
                // buffer length gives start equal to end, so the whole buffer is scanned.
                start = (curPosIndex + 1 - framesForMonitoring_PF_Managed + positionsBuffer.length) % positionsBuffer.length;
                end = curPosIndex + 1;
            }

            //the monitored window wraps around the end of the buffer
            if( end<=start )  {


                // The scan runs from start to the end of the array, then from slot 0 up to end,
                // exclusive.
                for(int i=start;i<positionsBuffer.length;i++) {
                    if (positionsBuffer[i] > allowedMax) allowedMax = positionsBuffer[i];
                    if (positionsBuffer[i] < allowedMin) allowedMin = positionsBuffer[i];
                }
                for(int i=0;i<end;i++) {
                    if (positionsBuffer[i] > allowedMax) allowedMax = positionsBuffer[i];
                    if (positionsBuffer[i] < allowedMin) allowedMin = positionsBuffer[i];
                }
            }

            else{
                for(int i=start;i<end;i++) {
                    if (positionsBuffer[i] > allowedMax) allowedMax = positionsBuffer[i];
                    if (positionsBuffer[i] < allowedMin) allowedMin = positionsBuffer[i];
                }

            }

            if( printDebugForATick ) {
                Log.println("Calculated allowedMin = " + allowedMin + " allowedMax = " + allowedMax);
                Log.println("Buffer start:" + start + " end:" + end + " curPos:" + curPosIndex +
                            " framesForMonitoring:" + framesForMonitoring_PF_Managed + " buffersize:" + positionsBuffer.length + " buffer:" );
                if( end < start ) {
                    for (int i = start; i < positionsBuffer.length; i++)
                        Log.println("\tpositionsBuffer[" + i + "] = " + positionsBuffer[i]);
                    for (int i = 0; i < end; i++)
                        Log.println("\tpositionsBuffer[" + i + "] = " + positionsBuffer[i]);
                }
                else{
                    for (int i = start; i < end; i++)
                        Log.println("\tpositionsBuffer[" + i + "] = " + positionsBuffer[i]);

                }
            }




            // The slop is recomputed every frame from the current fraction and absolute fields,
            // while min and max keep their values from initialization.
            float error = (max-min)*allowedErrorFraction_PF_Managed + allowedErrorAbsolute_PF_Managed;


            allowedMax+=error;
            allowedMin-=error;
            // The stored band includes the slop, so the log shows the exact limits the position
            // was tested against.
            maxHistoryBuffer[curPosIndex]= allowedMax;
            minHistoryBuffer[curPosIndex] = allowedMin;

            if( printDebugForATick) {
                Log.println("Allowed Error = " + error + " (allowed max-min frac:" + allowedErrorFraction_PF_Managed + " allowed absolute=" + allowedErrorAbsolute_PF_Managed+")");
                Log.println("Allowed Min (including error) = " + allowedMin + " Allowed Max (including error) = " + allowedMax);
            }

            // When the joint is inactive no check runs and the counter resets, so inactive frames
            // never build toward an error.
            if( activeMonitor.isActive(myIndex, remoteData) ) {

                if (latestReportedPosition > allowedMax || latestReportedPosition < allowedMin) {

                    // This counts consecutive frames only, because any in-bounds or inactive frame
                    // sets it back to zero.
                    framesOutsideBounds++;

                    if( printDebugForATick )
                        Log.println( "We are outside the bounds now and for the last "+framesOutsideBounds+" frames (including now).  Allowed frames:"+ allowedFramesOutsideError_PF_Managed);

                    // The test is strictly greater: with 2 allowed frames, the third consecutive
                    // frame out of bounds reports. The counter then restarts, so the next report
                    // needs three more frames. When reporting is off, the counter keeps growing
                    // and nothing is logged.
                    if( reportThisError_PF_Managed && framesOutsideBounds > allowedFramesOutsideError_PF_Managed ){
                        if(printDebugForATick ){
                            Log.println( "Outside bounds for too long, sending error!");
                        }

                        errorManager.notifyOfMotorMalfunction(mrd, this, "JointBufferMonitor: Position " +
                                latestReportedPosition + " outside bounds [" + allowedMin + ", " + allowedMax + "], allowed error:" + error +
                                " of [" + min + ", " + max+"]", myIndex);
                        framesOutsideBounds = 0;
                    }
                    else if( reportThisError_PF_Managed )
                        Log.println("Joint "+remoteMotorParamsInterface.getIndicesToNames()[myIndex]+ " out of bounds but only for "+framesOutsideBounds+" not yet the required "+ allowedFramesOutsideError_PF_Managed );
                }
                else
                    framesOutsideBounds = 0;
            }
            else {
                if(printDebugForATick )
                    Log.println("Initialized by not active");
                framesOutsideBounds = 0;
            }
        }


        if( printDebugForATick)
            Log.println( "Done Printing info for "+ mrd.getName() );
        printDebugForATick = false;

    }

    int framesOutsideBounds=0;
    // Copies a history buffer into inplace, oldest first: the slots after curPosIndex, then slots
    // 0..curPosIndex. Example: length 5 and curPosIndex 1 copy src[2..4], then src[0..1].
    // Unwritten slots are copied as zeros, and inplace must be at least as long as src.
    protected float[] fillArray(float[] src, float[] inplace) {
        final int firstData = (curPosIndex + 1) % src.length;
        System.arraycopy(src, firstData, inplace, 0, src.length-firstData);
        System.arraycopy(src, 0, inplace, src.length-firstData, firstData);
        return inplace;
    }



    @Override
    public HashMap getAuxDataLog(HashMap inplace) {
        if( inplace== null )
            inplace = new HashMap();

        inplace.put( "Allowed MaxP", fillArray(maxHistoryBuffer, new float[maxHistoryBuffer.length]) );
        inplace.put("Allowed MinP", fillArray(minHistoryBuffer, new float[minHistoryBuffer.length]));

        return inplace;


    }

    @Override
    public HashMap getAuxDataNow(HashMap inplace) {

        if( inplace== null )
            inplace = new HashMap();

        // curPosIndex starts at -1, so this needs at least one prior takeData call. The values are
        // the newest frame's band, which is zero before initialization.
        float maxV = maxHistoryBuffer[curPosIndex];
        inplace.put( "Allowed MaxP", maxV );
        float minV = minHistoryBuffer[curPosIndex];
        inplace.put("Allowed MinP", minV);

        return inplace;


    }


}
