/*
 * Extends the physical joint monitor. It passes the renderer and DOF manager to the superclass,
 * then starts an e-stop visualizer on a hard-coded serial device and adds it to the renderer's
 * menu.
 */
package prg.content.huggable2;

import prg.research.motor.hardware.PhysicalJointMonitor;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.killswitch.EStopVisualizer;

public class HuggableCustomPhysicalJointMonitor extends PhysicalJointMonitor {

	public HuggableCustomPhysicalJointMonitor(MotorRenderer mr, DOFManager manager) { 
		
		super(mr, manager); 
		
		// e-stop on a fixed serial port
		EStopVisualizer.initAndAddToMenu("/dev/cu.usbserial-A900UENS", mr);
	}
	
	
	
	
	
}
