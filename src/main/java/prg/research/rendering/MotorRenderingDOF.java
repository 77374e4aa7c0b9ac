package prg.research.rendering;

import java.io.Serializable;
import java.util.List;

import prg.innards.graphics.Base;

/**
 * MotorRenderingDOF
 */

public abstract class MotorRenderingDOF implements Serializable {

    /**
     * This returns the current position of the DOF in question.
     *
     * @return the current position of the DOF in question.
     */
    public abstract float getPosition ();

    /**
     * Returns this guy's assiigned index. The index represents the order this DOF should be placed in the list of iMessyLinkDOF's that is
     * sent to user code.
     *
     * @return this guy's assiigned index. The index represents the order this DOF should be placed in the list of iMessyLinkDOF's that is
     *         sent to user code.
     */
    public abstract int getIndex ();

    /**
     * sets the index
     *
     * @param newIndex the new value to be assigned.
     */
    public abstract void setIndex (int newIndex);

    /**
     * This method returns a name (a string identifier) for this degree of freedom.
     *
     * @return a name (a string identifier) for this degree of freedom.
     */
    public abstract String getName ();

    /**
     * defined by each class
     *
     * @return
     */
    public abstract String getPrimaryJointName ();

    /**
     * sets the position to the value specified
     *
     * @param position value to set the position to.
     */
    public abstract void setPosition (float position);

    /**
     * Attaches this DOF to the transform hierarchy under root; the simple subclass passes the call
     * to its LogicalDOF.
     */
    public abstract void connectToHierarchy(Base.iTransform root);

    /**
     * Returns the logical DOFs that this rendering DOF drives; the simple subclass returns a
     * one-element list.
     */
    public abstract List getLogicalDOFs();

    /**
     * Package-private and null until setMotorSafetyMonitor is called, so getSafetyMonitor may
     * return null.
     */
    iMotorSafetyMonitor motorSafetyMonitor;

    public iMotorSafetyMonitor getSafetyMonitor() {
        return motorSafetyMonitor;
    }

    public void setMotorSafetyMonitor(iMotorSafetyMonitor motorSafetyMonitor) {
        this.motorSafetyMonitor = motorSafetyMonitor;
    }

    /**
     * Implementations vet each new position before it is sent, and are told which position was
     * actually sent.
     */
    public static interface iMotorSafetyMonitor {

        /**
         * Returns false when newPosition should not be sent.
         */
        public boolean checkSafetyOfNewPosition(float newPosition);

        public void resetSafety();

        public void notifyOfPositionSentToMotor(float position);

    }

}
