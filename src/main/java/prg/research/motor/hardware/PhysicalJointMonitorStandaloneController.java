package prg.research.motor.hardware;

import prg.innards.network.ircp.IRCPVisualizer;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorPositionMonitor;
import prg.research.rendering.MotorRenderer;

/**
 * Standalone joint monitor: renders the main motors and sets up the
 * physical joints monitoring chain.
 */

public class PhysicalJointMonitorStandaloneController extends MotorPositionMonitor.Standalone
{

    public PhysicalJointMonitorStandaloneController()
    {
        moduleID = 0x73;
    }


    /**
     * Builds the renderer before the physical joints chain, because the chain takes this renderer
     * and the shared DOF manager. The renderer is already in the scene list when the chain is set
     * up.
     */
    protected void setup()
    {
        super.setup();

        // DOF Hierarchy
        DOFManager mainDOFManager = DOFManager.getDOFManager();

        // Joint Selector Renderer
        MotorRenderer motorRenderer = new MotorRenderer(mainDOFManager, (byte) 5, "Main Motors", true);
        motorRenderer.dontCheckForPresenceOfMotorSafetyMonitor();
        this.getSceneList().addChild(motorRenderer);


        // Auto-Setup of Physical Joints Processing Chain, up to error displays

        new PhysicalJointsMonitorAutoSetup().initPhysicalJointsMonitor(motorRenderer, mainDOFManager);

        IRCPVisualizer.addToMenu();


    }

}
