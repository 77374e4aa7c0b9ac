/*
 * Turns a motor failure report into a MotorFailureEvent built from the failed joint's logged
 * history and hands it to a PhysicalJointsErrorDisplay. Then, as that display's flags direct, it
 * disables the failed motor or all motors and stops the renderer sending data. Loggers must be
 * registered by name through setStatusLogger before failures arrive, since a failure for a name
 * with no logger is only written to the log. Single-motor disabling goes straight to the IRCP UDP
 * sender for the renderer's destination module.
 */
package prg.research.motor.hardware;

import java.util.HashMap;

import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.util.log.Log;
import prg.research.rendering.MotorRenderer;
import prg.research.rendering.MotorRenderingDOF;

/**
 * summary - class that passes error messages raised by iMonitorsPhysicalJoint-implementing
 *           classes on to a PhysicalJointsErrorDisplay when a motor problem arises
 *
 *           errors can also disable the failed motor or all motors, and stop sending
 *           motor data, if the display requests it
 *
 */
public class PhysicalJointsErrorManager
  {

    PhysicalJointsErrorDisplay errorDisplay;
    MotorRenderer motorRenderer;
    /**
     * Destination ID of the renderer, fixed at construction; disableOneMotor uses it to find the
     * UDP sender for that module.
     */
    byte motorModuleID;


    /**
     * Snapshot of one failure: each array is filled from the joint's logged buffer, and auxData is
     * null when the monitor supplies none.
     */
    public static class MotorFailureEvent
      {
        float[] positionValuesTicks, commandPositionsTicks, desiredPositionTicks, current, enabledness;
        String motorName;
        HashMap auxData;
        String message;

        public MotorFailureEvent(String mName, float[] pvTicks, float[] cpTicks, float[] dpTicks,
                                 float[] cur, float[] ena, HashMap auxData, String message)
          {
            this.motorName = mName;
            this.positionValuesTicks = pvTicks;
            this.commandPositionsTicks = cpTicks;
            this.desiredPositionTicks = dpTicks;
            this.current = cur;
            this.enabledness = ena;
            this.auxData = auxData;
            this.message = message;
          }

        public String toString()
          {
            return new StringBuilder("Motor Failure Event on ").append(this.motorName).append(": ").append(this.message).toString();
          }
      }

    public PhysicalJointsErrorManager(PhysicalJointsErrorDisplay errorDisplay, MotorRenderer mr)
      {
        this.motorModuleID = mr.getDestinationID();
        this.errorDisplay = errorDisplay;
        this.motorRenderer = mr;
      }

    public void notifyOfMotorMalfunction(MotorRenderingDOF motorRenderingDOF, PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint motorStatusMonitor, String message, int motorIndex)
      {
        Log.println(new StringBuilder("Motor ").append(motorRenderingDOF.getName()).append(" has failed:").append(message).toString());

        // Loggers are keyed by the DOF name; with no logger for that name nothing below runs, so
        // the failure is neither displayed nor acted on.
        MotorStatusLogger msl = this.loggers.get(motorRenderingDOF.getName());

        if (msl != null)
          {
            // Every array is sized to the logger's buffer, so all five histories have the same
            // length.
            int bufferSize = msl.getBufferSize();

            float[] positionValuesTicks = msl.fillPositionValuesTicksArray(new float[bufferSize]);
            float[] commandPositionTicks = msl.fillCommandPositionsTicksArray(new float[bufferSize]);
            float[] desiredPositionTicks = msl.fillDesiredPositionTicksArray(new float[bufferSize]);
            float[] current = msl.fillCurrentArray(new float[bufferSize]);
            float[] enabledness = msl.fillEnablednessArray(new float[bufferSize]);

            HashMap auxData = null;

            // Only monitors implementing iHasAuxData add extra data, and a fresh map is passed in
            // for them to fill.
            if ((motorStatusMonitor instanceof PhysicalJointsMonitorUpdator.iHasAuxData))
                auxData = ((PhysicalJointsMonitorUpdator.iHasAuxData)motorStatusMonitor).getAuxDataLog(new HashMap());

            MotorFailureEvent mfe = new MotorFailureEvent(motorRenderingDOF.getName(),
                    positionValuesTicks, commandPositionTicks, desiredPositionTicks, current, enabledness, auxData, message);

            // The display receives the event before its flags are read, so it can choose the
            // response after showing the failure.
            errorDisplay.displayTheError(mfe);

            // halts motor control
            if (errorDisplay.shouldDisableAllMotorsOnFailure())
                disableAllMotors();
            else
            if (errorDisplay.shouldDisableFailedMotor())
              {

                disableOneMotor(motorRenderingDOF, motorIndex);
                disableOneMotor(motorRenderingDOF,motorIndex);
                disableOneMotor(motorRenderingDOF, motorIndex);
              }


            // Checked apart from the disable choice above, so sending can stop whether or not any
            // motor was disabled.
            if (errorDisplay.shouldStopSendingOnFailure())
                motorRenderer.sendData(false);

          }
      }


    public void disableAllMotors()
      {
        motorRenderer.disableAllTrigger();
      }

    public void disableOneMotor(MotorRenderingDOF motorRenderingDOF, int motorIndex)
      {

        // The sender is looked up on each call; with none registered for the module, the attempt
        // is only logged.
        IRCPUDPSender sender = IRCPUDPManager.getSenderForID(motorModuleID);
        if (sender != null) {
          Log.println(new StringBuilder("Attempting to disable ").append(motorRenderingDOF.getName()).append(" index ").append(motorIndex).toString());
          // message type 0, command 3: disable the motor at motorIndex
          sender.send((byte) 0, (byte) 3, motorIndex);
        } else
          Log.println(new StringBuilder("Cannot Attempt to disable ").append(motorRenderingDOF.getName()).append(", don't have sender").toString());
      }

    HashMap<String,MotorStatusLogger> loggers = new HashMap();

    /**
     * A second logger under the same name replaces the first.
     */
    public void setStatusLogger(String name, MotorStatusLogger motorStatusLogger)
      {
        loggers.put(name, motorStatusLogger);
      }
  }
