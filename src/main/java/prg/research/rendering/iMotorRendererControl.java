package prg.research.rendering;

import java.util.Set;

/**
 * Controls the motor renderer: which DOFs may move, whether data is sent, and the check for a
 * safety monitor.
 */
public interface iMotorRendererControl {

    /**
     * tells the MotorRenderer if there is a safety monitor on the motor
     *
     * @param presence presence of safetyMonitor
     */
    public void notifySafetyMonitorPresence(boolean presence);

    /**
     * sets the dofs that are allowed to be moved
     */
    public void setValidDofs(Set<String> dofNames);

    /**
     * if you are in control, make sure to disable the check for presence of a
     * motor safety monitor, because you can't know if the real one will be
     * available or not
     */
    public void disableCheckForPresenceOfMotorSafetyMonitor();

    public void setSendData(boolean sendData);

}
