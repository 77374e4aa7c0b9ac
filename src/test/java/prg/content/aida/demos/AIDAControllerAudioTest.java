package prg.content.aida.demos;

import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.ros.RosTopic;

import examples.ros.Programs;
import prg.content.aida.basic.AIDAMotorSystem;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GLControllerTest.TestSwingLauncher;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.math.linalg.Quaternion;
import prg.innards.namespace.FindByName;

/**
 * Job 2: AIDA from the desktop launcher with its look-at node; a Vector3 published to /aida_lookat by
 * another node, over the master's port, turns its head toward that point.
 */
public class AIDAControllerAudioTest {

	public static class LaunchedAIDA extends AIDAControllerAudio {
		static volatile LaunchedAIDA launched;

		@Override
		public void launch() {
			super.launch();
			launched = this;
		}

		/** the root of the rig that the motor system moves. */
		Base.iTransform rig() throws ReflectiveOperationException {
			java.lang.reflect.Field root = AIDAMotorSystem.class.getDeclaredField("root");
			root.setAccessible(true);
			return (Base.iTransform) root.get(motorSystem);
		}
	}

	/** how far the head and neck stand turned toward +x, in radians. */
	static double turn(LaunchedAIDA aida) throws Exception {
		final double[] a = new double[1];
		Base.iTransform rig = aida.rig();
		SwingUtilities.invokeAndWait(() -> {
			for (String joint : new String[] { "headLeftRight", "neckLeftRight" }) {
				Quaternion q = ((Base.iTransform) FindByName.findFirst(joint, rig)).getCurrentRotation(null);
				a[0] += 2 * Math.atan2(q.y(), q.w());
			}
		});
		return a[0];
	}

	@Test
	public void aVector3OnTheTopicTurnsTheHeadTowardIt() throws Throwable {
		String master = Programs.masterURI();
		TestSwingLauncher l = new TestSwingLauncher();
		InnardsDefaults.setCommandLineProperty("launchable.class", LaunchedAIDA.class.getName());
		InnardsDefaults.setCommandLineProperty("ROS.masterURI", master);
		l.doLaunch();
		assertTrue(waitFor(() -> LaunchedAIDA.launched != null));
		LaunchedAIDA aida = LaunchedAIDA.launched;
		try {
			Thread.sleep(1000);
			double before = turn(aida);
			RosTopic.main(new String[] { "-ROS.masterURI", master, "pub", "/aida_lookat", "geometry_msgs/Vector3", "x=150", "y=20", "z=80" });
			// the interface's lookat weights (0.01) let the lookat move the joints a little of the way
			assertTrue("the head turns toward the point, from " + before, waitFor(() -> turn(aida) > before + 0.01));
		} finally {
			l.shutdown();
			SwingUtilities.invokeAndWait(() -> ((TrivialGLContext) aida.getContext()).getWindow().dispose());
		}
	}
}
