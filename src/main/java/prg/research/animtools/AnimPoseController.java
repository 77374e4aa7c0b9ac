/*
 * Extends the DOF manipulator with a second copy of the skeleton. It builds a hierarchy around the
 * copied root of the manager's hierarchy, wraps it in a DOFManager read from the model's ".dofs"
 * file, and monitors that manager every frame. The copy is drawn as a hierarchy plus a skeleton
 * geometry under the shader, and every geometry gets 0.4 written to the fourth value of each
 * vertex in aux buffer 3. It also registers an AnimRecorder and a ManualPoseHelper that links the
 * two managers, and creates a PoseToAnimFrame; after either one changes joints, the manipulator's
 * setters re-read their joint values.
 */
package prg.research.animtools;

import java.nio.FloatBuffer;

import prg.innards.appcore.Launcher;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.LogicalDOFManipulator;
import prg.research.rendering.MotorPositionMonitor;
import prg.research.rendering.SkeletonRenderer;

public class AnimPoseController extends LogicalDOFManipulator {

	protected void setup() {
		super.setup();

		Base.iTransform ourRoot = HierarchyUtils.copyHierarchy(dofManager.getHier()
				.getRoot());
		BasicHierarchy ourHier = new BasicHierarchy();
		ourHier.setRoot(ourRoot);
		// The DOF file path is the model base path with ".dofs" appended.
		DOFManager ourDOFManager = new DOFManager(ourHier, true,dofManager.getBasePathToModelFiles()+".dofs");
		Launcher.getLauncher().registerUpdateable(new MotorPositionMonitor(ourDOFManager));
		DOFManager realtimeDOFManager = ourDOFManager;



		BasicHierarchy realtimeHier = new BasicHierarchy();
		realtimeHier.setRoot(ourRoot);
		getSceneList().addChild(realtimeHier);
		new BaseTraversalAction() {
			
			protected boolean actionImplementation(iNamedObject on) {
				if (on instanceof Base.iGeometry) {
					Log.println("Coloring "+on.getName());
					// aux buffer 3 holds 4 floats per vertex; set every 4th entry
					FloatBuffer fb = ((Base.iGeometry)on).aux(3,4);
					int num = fb.capacity();
					// Starting at 3 in steps of 4 sets the fourth value of each vertex; capacity
					// 12 touches 3, 7 and 11.
					for (int i = 3;i<num;i+=4) {
						fb.put(i,0.4f);
					}
					return true;
				}
				return true;
			}
		}.applyAction(geom);
		// The geometry is removed and added again so that the skeleton geometry comes before it
		// among the shader's children.
		shader.removeChild(geom);
		shader.addChild(SkeletonRenderer.createGeometry(ourRoot));
		shader.addChild(geom);
		
		
		Launcher.getLauncher().registerUpdateable(new AnimRecorder(dofManager));
		
		Launcher.getLauncher().registerUpdateable(
				new ManualPoseHelper(dofManager, realtimeDOFManager,
						(byte) 5) {

					public void setDOFToValue(LogicalDOF ld, float value) {
						super.setDOFToValue(ld, value);
						// After each DOF is set, the setter of the same name re-reads its joint,
						// which needs a setter for every DOF name the helper sets.
						AnimPoseController.this.setters.get(ld.getName()).takeValueFromJoint();
					}
				});
	
		
		new PoseToAnimFrame(ourRoot, fixenator, dofManager) {
				public void poseToAnim(String anim, int frame) {
					super.poseToAnim(anim, frame);
					// After a frame's pose is applied, every setter re-reads its joint.
					for (Setter s : AnimPoseController.this.setters.values())
						s.takeValueFromJoint();
				}
			};

	}

}
