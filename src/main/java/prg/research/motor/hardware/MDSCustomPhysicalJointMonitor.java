package prg.research.motor.hardware;

import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.killswitch.EStopVisualizer;

/*
Adds an e-stop visualizer on top of the standard PhysicalJointMonitor.
 */

public class MDSCustomPhysicalJointMonitor extends PhysicalJointMonitor {
    public MDSCustomPhysicalJointMonitor(MotorRenderer mr, DOFManager dofManager) {
        super(mr, dofManager);
        // The e-stop serial device path is fixed here, so a different port requires changing this
        // string.
        EStopVisualizer.initAndAddToMenu( "/dev/cu.usbserial-A900UEOJ", mr);

    }
}
