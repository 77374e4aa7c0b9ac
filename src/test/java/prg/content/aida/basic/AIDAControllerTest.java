package prg.content.aida.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.content.aida.core.AIDALookAt;
import prg.innards.Key;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GLControllerTest.TestSwingLauncher;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

/**
 * AIDA launched from the desktop launcher on its rig (needs a display, as under xvfb-run): it idles,
 * and each neck weight of its lookat moves its own joint toward the target.
 */
public class AIDAControllerTest implements iPosegraph_keys.Write {

	public static class LaunchedAIDA extends AIDAController {
		static volatile LaunchedAIDA launched;

		protected void setup() {
			super.setup();
			launched = this;
		}
	}

	LaunchedAIDA aida;

	/** the angle the named joint is turned about the given axis (0 x, 1 y, 2 z). */
	double angle(String joint, int axis) throws Exception {
		final double[] a = new double[1];
		SwingUtilities.invokeAndWait(() -> {
			Quaternion q = ((Base.iTransform) FindByName.findFirst(joint, aida.motorSystem.root)).getCurrentRotation(null);
			a[0] = 2 * Math.atan2(axis == 0 ? q.x() : axis == 1 ? q.y() : q.z(), q.w());
		});
		return a[0];
	}

	/** inside aida's working memory, on the update thread, as the interface sets them. */
	void set(final Key key, final Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			WorkingMemory.begin(aida.aida.getKey());
			WorkingMemory.set(key, value);
			WorkingMemory.end(aida.aida.getKey());
		});
	}

	/** turns the lookat toward a target with only the given neck weight up, and returns how far each neck joint stands from rest. */
	double[] lookWithNeck(Key weight, Vec3 target) throws Exception {
		for (Key k : new Key[] { AIDALookAt.LOOKAT_HEAD_LR_WEIGHT, AIDALookAt.LOOKAT_HEAD_UD_WEIGHT, AIDALookAt.LOOKAT_NECK_LR_WEIGHT, AIDALookAt.LOOKAT_NECK_UD_WEIGHT })
			set(k, Float.valueOf(k == weight ? 1f : 0.01f));
		SwingUtilities.invokeAndWait(() -> aida.motorSystem.setLookatTarget(target));
		Thread.sleep(2500);
		return new double[] { Math.abs(angle("neckLeftRight", 1)), Math.abs(angle("neckUpDown", 0)) };
	}

	@Test
	public void idlesAndEachNeckWeightTurnsItsOwnJointTowardTheTarget() throws Throwable {
		final TestSwingLauncher l = new TestSwingLauncher();
		InnardsDefaults.setCommandLineProperty("launchable.class", LaunchedAIDA.class.getName());
		l.doLaunch();
		assertTrue(waitFor(() -> LaunchedAIDA.launched != null));
		aida = LaunchedAIDA.launched;
		try {
			double min = 1, max = -1;
			for (int i = 0; i < 40; i++, Thread.sleep(50)) {
				double tilt = angle("headTilt", 2);
				min = Math.min(min, tilt);
				max = Math.max(max, tilt);
			}
			assertTrue("the idle tilts the head, " + min + ".." + max, max - min > 0.02);
			assertEquals("the idle plays", "zero_idle_long.iy", idleLabel());

			double[] turned = lookWithNeck(AIDALookAt.LOOKAT_NECK_LR_WEIGHT, new Vec3(150, 20, 80));
			assertTrue("left-right weight turns the neck toward a target at the side, " + turned[0], turned[0] > 0.2);
			assertTrue("and leaves the up-down neck, " + turned[1], turned[1] < 0.05);

			turned = lookWithNeck(AIDALookAt.LOOKAT_NECK_UD_WEIGHT, new Vec3(150, 150, 80));
			assertTrue("up-down weight tips the neck toward a target above, " + turned[1], turned[1] > 0.2);
			assertTrue("and leaves the left-right neck, " + turned[0], turned[0] < 0.05);
		} finally {
			l.shutdown();
			SwingUtilities.invokeAndWait(() -> ((TrivialGLContext) aida.getContext()).getWindow().dispose());
		}
	}

	Object idleLabel() throws Exception {
		final Object[] label = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			WorkingMemory.begin(aida.aida.getKey());
			WorkingMemory.begin(AIDAMotorSystem.IDLE_MOTOR_SYSTEM);
			label[0] = WorkingMemory.get(MOTOR_NODE_LABEL, false);
			WorkingMemory.end(AIDAMotorSystem.IDLE_MOTOR_SYSTEM);
			WorkingMemory.end(aida.aida.getKey());
		});
		return label[0];
	}
}
