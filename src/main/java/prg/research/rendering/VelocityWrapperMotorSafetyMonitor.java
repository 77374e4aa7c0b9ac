/*
 * Treats the value handed to the position check as a velocity and rejects it when its magnitude
 * reaches maxVelocity; it keeps no history, so notification and reset have no effect.
 */
package prg.research.rendering;

import prg.innards.NamedObject;
import prg.innards.util.log.Log;

public class VelocityWrapperMotorSafetyMonitor extends NamedObject implements MotorRenderingDOF.iMotorSafetyMonitor {

    protected float maxVelocity;

    public VelocityWrapperMotorSafetyMonitor(String name, float maxVelocity) {
        super(name);
        this.maxVelocity = maxVelocity;
    }

    public boolean checkSafetyOfNewPosition(float newPosition) {
        // The bound is strict: with maxVelocity 2, both 2 and -2 fail while 1.99 passes.
        boolean safe = Math.abs(newPosition) < maxVelocity;

        if (!safe) {
            Log.println(getName() + ": UNSAFE VelocityWrapper ERROR: value would have been " + newPosition + " my max is set to " + maxVelocity);
        }

        return safe;
    }

    //Irrelevant to VelocityWrapper
    public void notifyOfPositionSentToMotor(float v) {
    }

    //Irrelevant to VelocityWrapper
    public void resetSafety() {
    }
}
