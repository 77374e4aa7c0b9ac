/*
 * Launches one virtual Huggable for the whole class through the test Swing launcher, with IRCP
 * robot id 105, and checks how it answers IRCP packets sent through module 127, a point-at target
 * set directly, and the widgets of its motor-system interface. The running controller is reached
 * through a static field that its subclass sets once launch returns. Every read of its motor
 * system or DOFs goes through invokeAndWait so that it runs on the Swing thread. Tests poll those
 * reads with waitFor or short sleeps because the robot moves on its own update loop, and all of
 * them share the one launched robot.
 */
package prg.content.huggable2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.gl.GLControllerTest.TestSwingLauncher;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingSlider;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * The virtual Huggable launched from the desktop launcher on its rig (needs a display, as under
 * xvfb-run), driven by IRCP packets sent to its module 127 as a remote sends them.
 */
public class VirtualHuggableControllerTest {

	/**
	 * Publishes itself in launched only after super.launch() returns, so a non-null value means
	 * launching has finished.
	 */
	public static class LaunchedHuggable extends VirtualHuggableController {
		/**
		 * Volatile so the test thread, polling in waitFor, sees the write made by whichever thread
		 * runs launch.
		 */
		static volatile LaunchedHuggable launched;

		public void launch() {
			super.launch();
			launched = this;
		}
	}

	static TestSwingLauncher launcher;
	static LaunchedHuggable huggable;

	@BeforeClass
	public static void launch() throws Throwable {
		launcher = new TestSwingLauncher();
		InnardsDefaults.setCommandLineProperty("launchable.class", LaunchedHuggable.class.getName());
		// Both properties are set before doLaunch so the controller finds them when it starts.
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "105");
		launcher.doLaunch();
		// waitFor gives false if the controller never appears, which fails the class setup before
		// any test runs.
		assertTrue(waitFor(() -> LaunchedHuggable.launched != null));
		huggable = LaunchedHuggable.launched;
	}

	@AfterClass
	public static void shutdown() {
		launcher.shutdown();
	}

	/** reads on the update thread. */
	static <T> T read(Callable<T> value) throws Exception {
		// A one-slot array carries the value out of the lambda, which can capture only effectively
		// final locals; a checked exception from value is wrapped in a RuntimeException, which
		// invokeAndWait reports as an InvocationTargetException.
		final Object[] v = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				v[0] = value.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (T) v[0];
	}

	static String playing() throws Exception {
		return read(() -> huggable.motorSystem.getBodyAnimActualStatus());
	}

	static float dof(String name) throws Exception {
		return read(() -> huggable.getDOFmanager().getLogicalDOF(name).getPosition());
	}

	/** the highest position the DOF reaches within the given time. */
	static float peak(String name, long millis) throws Exception {
		// Starts below every float so the first sample becomes the peak; if millis is zero or
		// negative no sample is taken and -Float.MAX_VALUE is returned.
		float peak = -Float.MAX_VALUE;
		// Samples about every 20 ms, so 1000 ms gives roughly 50 samples, fewer when reads are
		// slow.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			peak = Math.max(peak, dof(name));
		return peak;
	}

	@Test
	public void playsAnAnimationSentOverIRCPAndReturnsToIdle() throws Exception {
		assertTrue("idles at first", waitFor(() -> "IDLE_STILL".equals(playing())));
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 0x31, (byte) 0x0D, "WAVE");
		assertTrue("WAVE plays", waitFor(() -> "WAVE".equals(playing())));
		// Starts at 0 and keeps the lowest right-shoulder position seen while WAVE plays; a raised
		// arm reads negative here, so a minimum below -1.5 means the arm went up.
		float lowest = 0;
		while ("WAVE".equals(playing())) {
			lowest = Math.min(lowest, dof("rightShoulderUpDownBn"));
			Thread.sleep(20);
		}
		assertTrue("the right arm is raised to wave, " + lowest, lowest < -1.5f);
		// The loop ends once the status is anything but WAVE; this checks that it became
		// IDLE_STILL, and the target status must be IDLE_STILL too.
		assertEquals("back to idle", "IDLE_STILL", playing());
		assertEquals("IDLE_STILL", read(() -> huggable.motorSystem.getBodyAnimTargetStatus()));
	}

	@Test
	public void pointsTheLeftArmAtATarget() throws Exception {
		SwingUtilities.invokeAndWait(() -> huggable.motorSystem.setLeftPointATTarget(new Vec3(100, 80, 200)));
		// Both minimums start at 0, so an arm that never goes negative stays at exactly 0, which
		// is what the right-arm check expects within 0.01.
		float left = 0, right = 0;
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			left = Math.min(left, dof("leftShoulderUpDownBn"));
			right = Math.min(right, dof("rightShoulderUpDownBn"));
		}
		assertTrue("the left arm is raised toward the target, " + left, left < -1.5f);
		assertEquals("the right arm stays down", 0, right, 0.01);
	}

	@Test
	public void theMuzzleSliderOpensTheSnoutWhileItsBoxIsTicked() throws Exception {
		// The widgets are found by their labels in the "MotorSystem Interface" panel; the slider
		// is set before the box is ticked.
		SwingUtilities.invokeAndWait(() -> {
			((SwingSlider) Inflator.getWidgetRep("muzzle movement", "MotorSystem Interface")).setValue(1);
			((SwingOnOffButton) Inflator.getWidgetRep("Muzzle New Target", "MotorSystem Interface")).setState(true);
		});
		float open = peak("snoutUpDownBn", 1000);
		// Unticks the box after sampling, since the same robot serves every test in the class.
		SwingUtilities.invokeAndWait(() -> ((SwingOnOffButton) Inflator.getWidgetRep("Muzzle New Target", "MotorSystem Interface")).setState(false));
		assertEquals("the snout opens as far as talking.iy opens it", 0.35f, open, 0.02f);
	}

	@Test
	public void speechSentOverIRCPBouncesTheBody() throws Exception {
		// The baseline is the peak over 1 s before the speech; the head must then peak at least
		// 0.05 above it within 1.5 s.
		float quiet = peak("headUpDown", 1000);
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 0x31, (byte) 0x05, "hello.wav");
		float speaking = peak("headUpDown", 1500);
		assertTrue("the head bobs up with the speech energy, " + quiet + " -> " + speaking, speaking > quiet + 0.05f);
	}
}
