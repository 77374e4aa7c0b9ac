package prg.research.motor.hardware;

import java.util.Arrays;

import prg.innards.util.log.Log;

/**
 * Guesses whether motor power is on from enable and movement patterns. Once it decides power is
 * on, no more guessing is done until setPowerState(false).
 */
public class PowerStatusGuesser implements PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint, PhysicalJointsMonitorUpdator.iReportsIfJointIsActive
  {

    /**
     * Movement threshold in position ticks. A change of exactly 150 is not counted as movement.
     */
    int noiseDist = 150;
    float enableRampUpTime = 4; // seconds after enabling before a joint counts as active
    float humanKnobbingTime = 8;

    /**
     * Per-joint timestamps in ms. -1 means not yet seen.
     */
    long[] jointWasLastOffTime, jointFirstMovedTime;

    float[] positions;
    boolean powerIsOn = false;
    boolean neverHasData = true;


    boolean aJointHasEnabled = false;
    boolean aJointHasMoved = false;

    // this overrides the guessing mechanism
    boolean manualPowerOn = false;

    // the interval between enableness and movement
    long enableToMoveTime = -1;

    public void takeData(int myIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData)
      {

        neverHasData = false;

        // if its the first time, set up vars
        if (positions == null)
          {
            // Arrays are sized from the first data received and recreated after
            // setPowerState(false) nulls them.
            positions = new float[remoteData.positionTicks.length];
            // -1 marks "no baseline position yet". The first sample taken while power is off
            // becomes the baseline.
            Arrays.fill(positions, -1);

            jointWasLastOffTime = new long[remoteData.positionTicks.length];
            Arrays.fill(jointWasLastOffTime, -1);

            jointFirstMovedTime = new long[remoteData.positionTicks.length];
            Arrays.fill(jointFirstMovedTime, -1);
          }

        // record if a particular joint was last off
        if (remoteData.enabledness[myIndex] == 0)
            jointWasLastOffTime[myIndex] = System.currentTimeMillis();

        // test for movement - only if power is currently off in our representation
        if (!this.powerIsOn)
          {
            // if it hasn't already moved
            if (jointFirstMovedTime[myIndex] == -1)
              {
                // set the first position value
                if (positions[myIndex] == -1)
                    positions[myIndex] = remoteData.positionTicks[myIndex];


                // if its enabled, see if it has move - only record the first ONE
                if (remoteData.enabledness[myIndex] > 0)
                  {
                    float p = remoteData.positionTicks[myIndex];

                    aJointHasEnabled = true;

                    // Movement is measured from the baseline, not the previous sample, so slow
                    // drift adds up until it passes noiseDist.
                    if ((Math.abs(p - positions[myIndex]) > noiseDist)
                            && (this.jointFirstMovedTime[myIndex] == -1))
                      {
                        this.jointFirstMovedTime[myIndex] = System.currentTimeMillis();

                        Log.println(new StringBuilder("PowerStatusGuess feels that ").append(myIndex).append(" moved, initial:").append(positions[myIndex]).append(" now:").append(remoteData.positionTicks[myIndex]).toString());
                        aJointHasMoved = true;
                      }
                  }
                // else its already moved and we've set a first move time - has it been enabled for the knob-time, or is this a realtime move?
              } else
              {
                // Power is on if the move came within 1 s of the joint last being off, e.g. off at
                // 10000 ms and moved at 10600 ms gives 600 < 1000. Otherwise it is on once 8 s
                // have passed since the first move.
                if (((this.jointFirstMovedTime[myIndex] - this.jointWasLastOffTime[myIndex]) < 1000)
                        || ((this.jointFirstMovedTime[myIndex] + (long) (this.humanKnobbingTime * 1000) < System.currentTimeMillis())))
                  {
                    this.powerIsOn = true;
                    this.enableToMoveTime = (this.jointFirstMovedTime[myIndex] - this.jointWasLastOffTime[myIndex]);
                  }
              }
          }
      }

    public boolean isActive(int jointIndex, PhysicalJointsMonitorUpdator.RemoteMotorParamsData remoteData)
      {
        long curTime = System.currentTimeMillis();

        // Active needs power on, enabledness above 0.95, and more than 4000 ms since the joint was
        // last off. Arrays nulled by a reset, or not yet created, are not read.
        if (!this.powerIsOn
                || this.jointWasLastOffTime == null
                || !(remoteData.enabledness[jointIndex] > .95F)
                || (curTime - this.jointWasLastOffTime[jointIndex]) <= 1000 * enableRampUpTime)
            return false;
        else
            return true;
      }

    /**
     * Turning on is sticky and stops guessing. Turning off clears all state so the next takeData
     * starts fresh with new baselines.
     */
    public void setPowerState(boolean on)
      {
        if (on)
          {
            this.powerIsOn = true;
            this.manualPowerOn = true;
          } else
          {
            this.jointWasLastOffTime = null;
            this.jointFirstMovedTime = null;
            this.positions = null;
            this.powerIsOn = false;
            this.aJointHasEnabled = false;
            this.aJointHasMoved = false;
            this.manualPowerOn = false;
            this.enableToMoveTime = -1;
          }
      }

    public String getPowerGuessDescription()
      {
        if (this.neverHasData)
            return "data not yet received - NO PROTECTION";

        if (this.powerIsOn)
          {
            if (this.manualPowerOn)
                return "power-on (manual setting)";
            else
            if (this.enableToMoveTime < 1000)
                return new StringBuilder("power-on (movement immediately followed enabling, t=").append(this.enableToMoveTime).append("ms").toString();
            else
            if (this.enableToMoveTime >= 1000)
                return "power-on (knob time expired)";
            else
                return "power-on, unknown state";
          }

        if (this.aJointHasMoved)
            return new StringBuilder("power-off, joint has moved waiting for knob-up (").append(this.humanKnobbingTime).append("s) or immediate motion override").toString();

        if (this.aJointHasEnabled)
            return "power-off, joint has enabled, waiting for movement";
        else
            return "power-off, also nothing has enabled";
      }
  }
