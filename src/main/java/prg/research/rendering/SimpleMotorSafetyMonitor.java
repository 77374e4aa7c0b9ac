/*
 * Rejects a new motor position that differs from the last position sent to the motor by more than
 * maxStepSize. Checking records nothing; notifyOfPositionSentToMotor stores the reference
 * position, and resetSafety makes every check pass until the next notification.
 */
package prg.research.rendering;

import prg.innards.NamedObject;
import prg.innards.util.log.Log;

public class SimpleMotorSafetyMonitor extends NamedObject implements MotorRenderingDOF.iMotorSafetyMonitor {

    protected float maxStepSize;
    protected float lastPosition;
    protected boolean initialized = false;

    public SimpleMotorSafetyMonitor(String name, float maxStepSize) {
        super(name);
        this.maxStepSize = maxStepSize;
    }

    public boolean checkSafetyOfNewPosition(float newPosition) {
        boolean safe = true;

        if (initialized) {

            float diff = Math.abs(newPosition - lastPosition);

            // A step exactly equal to the limit passes: with maxStepSize 0.5 and last position
            // 1.0, 1.5 is safe but 1.6 is not.
            if (diff > maxStepSize) {
                Log.println(getName() + ": UNSAFE ERROR: going from " + lastPosition + " to " + newPosition +
                        " is diff of " + diff + ">" + maxStepSize);
                safe = false;
            }

        }

        return safe;
    }

    public void notifyOfPositionSentToMotor(float position) {
        initialized = true;
        this.lastPosition = position;
    }

    public void resetSafety() {
        initialized = false;
    }
}
