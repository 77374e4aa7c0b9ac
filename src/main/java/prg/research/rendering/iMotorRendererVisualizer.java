package prg.research.rendering;

import prg.innards.appcore.iUpdateable;

/**
 * Shows the DOFs passed to addDof together with a safety text.
 */
public interface iMotorRendererVisualizer extends iUpdateable {

    /**
     * adds the message from the DOF to the list displayed by this guy
     *
     * @param dof
     */
    public void addDof(MotorRenderingDOF dof);

    public void setSafetyText(String text);

}
