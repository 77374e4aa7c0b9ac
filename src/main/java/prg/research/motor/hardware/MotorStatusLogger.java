/*
 * Records five readings for one joint on each frame into parallel circular buffers of equal
 * length, all written at nextWriteIndex. getBufferSize and the fill methods return the recorded
 * samples oldest first. Until the buffers first wrap, they cover only the slots written so far.
 */
package prg.research.motor.hardware;

/*

Keeps a buffer of motor status information (position, current, command, desired position, enablednes), one
instance per motor.

*/

public class MotorStatusLogger implements PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint {


    float[] positionValuesTicks;
    float[] commandPositionTicks;
    float[] desiredPositionTicks;
    float[] current;
    float[] enabledness;
    int nextWriteIndex;
    /**
     * Becomes false once nextWriteIndex has wrapped back to 0, after which every slot holds a
     * sample.
     */
    boolean firstTimeThrough =true;


    /**
     * bufferLength must be positive, because with zero the modulo in takeData throws an
     * ArithmeticException.
     */
    public MotorStatusLogger(int bufferLength) {

        positionValuesTicks = new float[bufferLength];
        commandPositionTicks = new float[bufferLength];
        desiredPositionTicks = new float[bufferLength];
        current = new float[bufferLength];
        enabledness = new float[bufferLength];

    }

    public void takeData(int myIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData ){

        positionValuesTicks[nextWriteIndex] = remoteData.positionTicks[myIndex];
        commandPositionTicks[nextWriteIndex] = remoteData.commandPositionTicks[myIndex];
        desiredPositionTicks[nextWriteIndex] = remoteData.desiredPostionTicks[myIndex];
        current[nextWriteIndex] = remoteData.current[myIndex];
        enabledness[nextWriteIndex] = remoteData.enabledness[myIndex];

        // The index advances after the write. Example: with length 3, writes go to 0, 1 and 2,
        // then the index wraps to 0 and clears firstTimeThrough.
        nextWriteIndex = (nextWriteIndex + 1)%positionValuesTicks.length;

        if( nextWriteIndex == 0)
            firstTimeThrough=false;


    }

    /**
     * Gives the number of valid samples, which is how many entries each fill method writes;
     * inplace arrays need at least this length.
     */
    public int getBufferSize() {
        if( firstTimeThrough )
            return nextWriteIndex;
        else
            return positionValuesTicks.length;
    }

    /**
     * Before the wrap, slots 0..nextWriteIndex-1 are copied in place. After it, nextWriteIndex is
     * the oldest slot. Example: length 4 and nextWriteIndex 1 copy src[1..3], then src[0].
     */
    protected float[] fillArray(float[] src, float[] inplace) {
        if( firstTimeThrough){
            System.arraycopy(src, 0, inplace, 0, nextWriteIndex);
        }
        else {
            System.arraycopy(src, nextWriteIndex,     inplace, 0, src.length - nextWriteIndex);
            System.arraycopy(src, 0, inplace, src.length - nextWriteIndex, nextWriteIndex);
        }
        return inplace;
    }

    public float[] fillPositionValuesTicksArray(float[] inplace){
        return fillArray( positionValuesTicks, inplace );
    }

    public float[] fillCommandPositionsTicksArray(float[] inplace){
        return fillArray( commandPositionTicks, inplace );
    }

    public float[] fillDesiredPositionTicksArray(float[] inplace){
        return fillArray( desiredPositionTicks, inplace );
    }

    public float[] fillCurrentArray(float[] inplace){
        return fillArray( current, inplace );
    }

    public float[] fillEnablednessArray(float[] inplace){
        return fillArray( enabledness, inplace );
    }



}
