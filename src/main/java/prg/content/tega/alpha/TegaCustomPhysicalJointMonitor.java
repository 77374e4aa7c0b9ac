package prg.content.tega.alpha;

import prg.research.motor.hardware.PhysicalJointMonitor;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.killswitch.EStopVisualizer;

/**
 * Physical joint monitor for Tega that also sets up the E-stop visualizer
 */
public class TegaCustomPhysicalJointMonitor extends PhysicalJointMonitor {

  /**
   * Constructor
   * @param renderer
   * @param dofManager
   */
  public TegaCustomPhysicalJointMonitor(MotorRenderer renderer, DOFManager dofManager){
    // The E-stop visualizer is added after the base monitor and uses the same renderer. Its device
    // path is fixed here.
    super(renderer, dofManager);
    
    // This also adds E-stop menu
    EStopVisualizer.initAndAddToMenu("/dev/cu.usbserial-A900UENS", renderer);
  }

}
