/*
 * Starts the virtual robot once for the whole class through a desktop launcher, then drives it
 * with IRCP commands and polls joint angles and motor-system status until each expected motion
 * appears. startTheRobot sets the launchable class, robot number and robot ID as command-line
 * properties before doLaunch. It then waits up to 20 s for the Launched subclass to record itself.
 * Every test shares the one running robot, so each check waits for a state rather than assuming a
 * fresh one. angle turns a joint's current rotation into its total rotation angle in radians,
 * which the thresholds compare against.
 */
package prg.content.tega.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.SwingLauncher;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * The virtual Tega from the desktop launcher, driven as the remotes drive it: commands sent over
 * IRCP to module 127 (needs a display, as under xvfb-run).
 */
public class VirtualTegaControllerTest
{
	/** A desktop launcher whose shutdown stops the timer without ending the JVM. */
	static class TestSwingLauncher extends SwingLauncher
	{
		public void shutdown()
		{
			stopMainTimer();
		}
	}

	/** The controller the launcher starts, kept for the checks. */
	public static class Launched extends VirtualTegaController
	{
		/**
		 * Written from launch and read by the polling test thread; volatile makes the write
		 * visible to the poll.
		 */
		static volatile Launched launched;

		public void launch()
		{
			super.launch();
			// Set only after super.launch returns, so a non-null value means the robot that joint
			// searches is already built.
			launched = this;
		}

		Base.iTransform joint(String name)
		{
			// Searches the robot's transform tree from its root for the first node with this name.
			return (Base.iTransform) FindByName.findFirst(name, robot.getRootTransform());
		}
	}

	static TestSwingLauncher launcher;
	static Launched tega;

	@BeforeClass
	public static void startTheRobot() throws Throwable
	{
		// These must be in the defaults before doLaunch, which reads them when it creates the
		// launchable.
		InnardsDefaults.setCommandLineProperty("launchable.class", Launched.class.getName());
		InnardsDefaults.setCommandLineProperty("whichTega", "1");
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "101");
		launcher = new TestSwingLauncher();
		launcher.doLaunch();
		assertTrue("launched", waitFor(() -> Launched.launched != null));
		tega = Launched.launched;
	}

	@AfterClass
	public static void stop()
	{
		launcher.shutdown();
	}

	static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 5 ms against a 20 s wall-clock deadline and returns false on timeout, so
		// assertTrue can report its message; an exception from the condition propagates out.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			if (condition.call()) return true;
			Thread.sleep(5);
		}
		return false;
	}

	static float angle(String joint)
	{
		Quaternion q = tega.joint(joint).getCurrentRotation(null);
		// The total rotation angle is 2·acos(|w|). The absolute value treats q and -q alike, and
		// min(1, …) clamps rounding above 1 that would make acos NaN. For example, w = 0.995 gives
		// about 0.2 rad.
		return (float) (2 * Math.acos(Math.min(1, Math.abs(q.w()))));
	}

	@Test
	public void theRobotBreathesAndBlinks() throws Exception
	{
		assertTrue("idle breathing moves the shoulders", waitFor(() -> angle("shoulderUpDownJoint") > 0.03f));
		tega.motorSystem.triggerBlink();
		// The blink must first pass 0.3 rad closed and then fall back under 0.05 rad, so a lid
		// stuck either way fails.
		assertTrue("the lids close", waitFor(() -> angle("leftEye_vertexJoint1") > 0.3f));
		assertTrue("and open again", waitFor(() -> angle("leftEye_vertexJoint1") < 0.05f));
	}

	@Test
	public void anAnimationTheRemoteSendsPlaysToItsEndAndTheRobotReturnsToIdle() throws Exception
	{
		new TriggerAnimController().sendTarget("NOD");
		assertTrue("NOD plays", waitFor(() -> "NOD".equals(tega.motorSystem.getBodyAnimActualStatus())));
		assertTrue("the face nods", waitFor(() -> angle("faceJoint") > 0.2f));
		// After NOD the actual status returns to IDLESTILL, and the target is checked to have gone
		// back to IDLESTILL as well.
		assertTrue("back to idle", waitFor(() -> "IDLESTILL".equals(tega.motorSystem.getBodyAnimActualStatus())));
		assertEquals("IDLESTILL", tega.motorSystem.getBodyAnimTargetStatus());
	}

	@Test
	public void speechTheRemoteSendsMovesTheMouth() throws Exception
	{
		// The payload names a wav in the robot's speech folder; the same message with another name
		// is used to report a missing file below.
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 49, (byte) 5, "Awesome.wav");
		assertTrue("it is heard", waitFor(() -> tega.motorSystem.getSoundPlayerStatus()));
		assertTrue("the mouth opens", waitFor(() -> angle("mouthLowerJoint") > 0.3f));
		assertTrue("and closes", waitFor(() -> angle("mouthLowerJoint") < 0.05f));
	}

	@Test
	public void speechOfAFileThatIsNotThereIsReportedByName() throws Exception
	{
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 49, (byte) 5, "Awesome.wav");
		assertTrue("it is heard", waitFor(() -> tega.motorSystem.getSoundPlayerStatus()));
		// Waits for the first speech to finish so the missing-file request is handled on its own.
		assertTrue("and ends", waitFor(() -> !tega.motorSystem.getSoundPlayerStatus()));
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		// System.err is swapped for an autoflushing stream into a buffer, so each report can be
		// searched as it arrives; the finally restores it even when an assertion fails.
		System.setErr(new PrintStream(reported, true));
		try
		{
			IRCPUDPManager.getSenderForID((byte) 127).send((byte) 49, (byte) 5, "nosuch_vb.wav");
			// The captured text is the failure message, so a timeout shows what was actually
			// reported.
			assertTrue(reported.toString(), waitFor(() -> reported.toString().contains("problem file: robots/tega/01/speech/nosuch_vb.wav")));
			// the request is handled to its end on the update thread
			SwingUtilities.invokeAndWait(() -> {});
			// Checked only after the queued update has run, so a failure thrown while finishing
			// the request would already be in the buffer.
			assertFalse("no lip-sync file is no failure: " + reported, reported.toString().contains("NullPointerException"));
		}
		finally
		{
			System.setErr(err);
		}
	}

	@Test
	public void aLookAtTargetTheRemoteSendsTurnsTheEyesAndTheWaist() throws Exception
	{
		// The eye's rest position is read before the look-at is sent, so movement is measured from
		// it.
		final Vec3 eyeAtRest = tega.joint("leftEye_subRootBn").getCurrentTranslation(null);
		// The float array carries the target point (100, 30, 60) that the waist and eyes must turn
		// toward.
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 49, (byte) 48, new float[] { 100, 30, 60 });
		assertTrue("the waist turns toward the target", waitFor(() -> angle("waistJoint") > 0.2f));
		assertTrue("the eyes move", waitFor(() -> tega.joint("leftEye_subRootBn").getCurrentTranslation(null).distanceFrom(eyeAtRest) > 0.05f));
	}

	@Test
	public void theIntroTheRemoteStartsPlaysToItsEnd() throws Exception
	{
		IRCPUDPManager.getSenderForID((byte) 127).send((byte) 49, (byte) 18, "start");
		assertTrue("the intro plays", waitFor(() -> tega.motorSystem.getRealTimePlayerStatus()));
		// Waiting for the status to go true and then false shows the intro both started and
		// finished.
		assertTrue("and it ends", waitFor(() -> !tega.motorSystem.getRealTimePlayerStatus()));
	}
}
