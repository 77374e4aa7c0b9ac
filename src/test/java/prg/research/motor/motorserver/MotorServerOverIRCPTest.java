/*
 * Starts a motor server in a Java process of its own on the simulated boards, and drives it from
 * this JVM over IRCP on the loopback address. A hand-ticked launcher updates this JVM's IRCP
 * manager and any other registered updateables. Setup waits until the server has sent its motor
 * names. Each test then requests parameters, sends targets or enables motors, and ticks until
 * replies arrive or a timeout passes. All tests share the one server process, launcher and remote
 * params interface, so a motor one test enables or moves stays that way for the others. Teardown
 * destroys the process.
 */
package prg.research.motor.motorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.SwingLauncher;
import prg.innards.appcore.UpdatingLauncher;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.motor.hardware.JointBufferedMonitor;
import prg.research.motor.hardware.PhysicalJointsErrorManager;
import prg.research.motor.hardware.PhysicalJointsMonitorUpdator;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.motor.hardware.RemoteMotorParamsInterface.MotorParamsTypeKey;
import prg.research.rendering.MotorRenderer;
import prg.research.rendering.MotorRenderingDOF;

/**
 * A MotorServer started as a user starts it, in a program of its own, on the simulated MCBMini
 * boards of res/content/robots/tega/motor_config_sim.xml, with board 2's channel A (headBn) held
 * still. This JVM talks to it over IRCP on 127.0.0.1 as the motor tools do.
 */
public class MotorServerOverIRCPTest implements RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys {

	/** The update loop of a launcher, ticked by hand. */
	static class TickLauncher extends UpdatingLauncher {
		/**
		 * The timer methods do nothing, so nothing updates on its own; only tickUntil's calls to
		 * update move the loop on.
		 */
		protected void invokeLaunchOnUIThread() {}
		public void constructMainTimer() {}
		public void startMainTimer() {}
		protected void stopMainTimer() {}
		/**
		 * The interval is always reported as 0.02 s, whatever the real spacing of tickUntil's
		 * calls (about 10 ms plus the update).
		 */
		public double getMainTimerInterval() { return 0.02; }
		protected void internalPutStackTraceOnClipboard(Throwable t) {}
	}

	/** A joint whose position the test sets. */
	static class Joint extends MotorRenderingDOF {
		private static final long serialVersionUID = 1L;
		final String name;
		float position;
		/**
		 * Stays -1 until something calls setIndex.
		 */
		int index = -1;

		Joint(String name, float position) {
			this.name = name;
			this.position = position;
		}

		public float getPosition() { return position; }
		public int getIndex() { return index; }
		public void setIndex(int newIndex) { index = newIndex; }
		public String getName() { return name; }
		public String getPrimaryJointName() { return name; }
		public void setPosition(float p) { position = p; }
		public void connectToHierarchy(prg.innards.graphics.Base.iTransform root) {}
		public List getLogicalDOFs() { return Collections.emptyList(); }
	}

	static Process server;
	static TickLauncher launcher;
	static RemoteMotorParamsInterface rmpi;

	@BeforeClass
	public static void startMotorServer() throws Exception {
		// Defaults for this JVM, set before the launcher and the IRCP manager below are made.
		InnardsDefaults.setCommandLineProperty("IRCP.address", "127.0.0.1");
		InnardsDefaults.setCommandLineProperty("reallyHeadless", "true");
		launcher = new TickLauncher();
		// as RemoteMotorParamsTestDisplay.launch does (null if this JVM made its manager before)
		IRCPUDPManager.createWithSuggestedID((byte) 3, (byte) 34);
		// Registered as an updateable, the manager is updated on every launcher.update from
		// tickUntil.
		launcher.registerUpdateable(IRCPUDPManager.getInstance());

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Under Surefire the test classpath is in surefire.test.class.path; otherwise the JVM's
		// own classpath is passed on.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The child is given this JVM's robot ID so both use the same robot, and
		// -Dmcbmini.sim.held=2A holds headBn still. Its error stream is merged into its output so
		// a single reader drains both.
		server = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"), "-Dmcbmini.sim.held=2A", "-cp", cp,
				SwingLauncher.class.getName(), "-launchable.class", MotorServer.class.getName(), "-configFilePath",
				"robots/tega/motor_config_sim.xml", "-headless", "1", "-IRCP.address", "127.0.0.1", "-IRCP.RobotID",
				Integer.toString(IRCPUDPManager.getRobotID()), "-timer.interval", "0.01").redirectErrorStream(true).start();
		// Reads the child's output until it closes and copies each line to this console.
		// Exceptions on close are swallowed.
		Thread echo = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
				String line;
				while ((line = r.readLine()) != null)
					System.out.println("motor server: " + line);
			} catch (Exception e) {
			}
		});
		// A daemon thread, so it never keeps the test JVM alive after the tests end.
		echo.setDaemon(true);
		echo.start();

		rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface((byte) 5);
		// tickUntil returns silently on timeout, so the assertion after it is what fails if no
		// names came within 30 s.
		tickUntil(() -> rmpi.getIndicesToNames() != null, 30000);
		assertTrue("the motor server answered with its motor names", rmpi.getIndicesToNames() != null);
	}

	@AfterClass
	public static void stopMotorServer() throws Exception {
		if (server != null) {
			server.destroy();
			// Waits so the process has ended before the class finishes.
			server.waitFor();
		}
	}

	/**
	 * Checks done before every tick, so it returns at once if done is already true. On timeout it
	 * returns without failing and leaves the check to the caller. Each round updates the launcher
	 * once, then sleeps 10 ms.
	 */
	static void tickUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			launcher.update();
			Thread.sleep(10);
		}
	}

	/**
	 * NaN when no reply for this key has arrived. Any comparison with NaN is false, so a done test
	 * such as Math.abs(NaN - 0.5f) < 0.01f keeps tickUntil going.
	 */
	static float latest(MotorParamsTypeKey key, String motor) {
		RemoteMotorParamsInterface.DeIndexedMotorParams p = rmpi.getLastParamsDeIndexed(key);
		return p == null ? Float.NaN : p.getFloatValsByMotorIndex()[rmpi.getIndexForName(motor)];
	}

	@Test
	public void serverAnswersPositionCurrentAndParameterRequests() throws Exception {
		// Compared as sets, so the order of the server's indices does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("torsoBn", "neckBn", "headBn", "lArmBn")),
				new HashSet<String>(Arrays.asList(rmpi.getIndicesToNames())));
		MotorParamsTypeKey[] asked = { ACTUAL_POSITIONS, CURRENTS, MAX_POSITION_RADIANS, TICKS_PER_UNIT };
		for (MotorParamsTypeKey k : asked)
			rmpi.requestParameterOnce(k);
		// Waits up to 5 s for a reply to each of the four one-time requests.
		tickUntil(() -> Arrays.stream(asked).allMatch(k -> rmpi.getLastParamsDeIndexed(k) != null), 5000);

		// torsoBn is never moved: its shaft is at its center tick, and disabled it draws nothing
		assertEquals(0, latest(ACTUAL_POSITIONS, "torsoBn"), 1e-3);
		assertEquals(0, latest(CURRENTS, "torsoBn"), 0);
		// Works out to 300 / 300 = 1.0, with the same 300 as the ticks per unit asserted next.
		assertEquals((812 - 512) / 300f, latest(MAX_POSITION_RADIANS, "torsoBn"), 1e-5);
		assertEquals(300, latest(TICKS_PER_UNIT, "torsoBn"), 0);
	}

	@Test
	public void targetsFromAMotorRendererMoveTheBoards() throws Exception {
		Joint arm = new Joint("lArmBn", 0.5f);
		MotorRenderer renderer = new MotorRenderer(null, (byte) 5, "test motors", false);
		renderer.addDof(arm);
		// The renderer is given id 5, the same id the remote params interface was opened with.
		renderer.sendData(true);
		rmpi.startRequestingParameter(ACTUAL_POSITIONS);
		rmpi.startRequestingParameter(CURRENTS);
		rmpi.startRequestingParameter(REQUESTED_POSITION_RADIANS);
		// One-element arrays, so the lambda can change them across ticks.
		float[] mostCurrent = { 0 };
		boolean[] enabled = { false };
		tickUntil(() -> {
			// as the control window does, the motor is enabled once it has its target
			if (renderer.isReadyToEnable() && !enabled[0]) {
				renderer.enableJoints(new HashSet<String>(Arrays.asList("lArmBn")));
				enabled[0] = true;
			}
			renderer.performPass();
			float c = latest(CURRENTS, "lArmBn");
			if (c > mostCurrent[0])
				mostCurrent[0] = c;
			// Ends only when the arm is within 0.01 of 0.5 and a requested-position reply has
			// arrived.
			return Math.abs(latest(ACTUAL_POSITIONS, "lArmBn") - 0.5f) < 0.01f
					&& !Float.isNaN(latest(REQUESTED_POSITION_RADIANS, "lArmBn"));
		}, 10000);
		// Continuous requests are stopped so they do not go on into the other tests.
		rmpi.stopRequestingParameter(ACTUAL_POSITIONS);
		rmpi.stopRequestingParameter(CURRENTS);
		rmpi.stopRequestingParameter(REQUESTED_POSITION_RADIANS);

		assertEquals(0.5f, latest(REQUESTED_POSITION_RADIANS, "lArmBn"), 1e-6);
		assertEquals(0.5f, latest(ACTUAL_POSITIONS, "lArmBn"), 0.01f);
		// mostCurrent holds the highest current seen on any tick, not the last one.
		assertTrue("the moving motor drew current (" + mostCurrent[0] + ")", mostCurrent[0] > 100);
	}

	@Test
	public void jointMonitorReportsTheMotorHeldOffItsTarget() throws Exception {
		final List<String> failed = new ArrayList<String>();
		MotorRenderer renderer = new MotorRenderer(null, (byte) 5, "monitored motors", false);
		// Collects the name of each joint reported as malfunctioning, in place of the manager's
		// own handling.
		PhysicalJointsErrorManager errors = new PhysicalJointsErrorManager(null, renderer) {
			public void notifyOfMotorMalfunction(MotorRenderingDOF dof, PhysicalJointsMonitorUpdator.iMonitorsPhysicalJoint monitor, String message,
					int index) {
				failed.add(dof.getName());
			}
		};
		// Both motors get target 0.3 and are enabled, but headBn is the one the child was told to
		// hold still.
		for (String motor : new String[] { "headBn", "neckBn" }) {
			rmpi.sendValue(motor, SET_TARGET_POSITIONS, 0.3f);
			rmpi.enableOneMotor(motor);
		}
		rmpi.startRequestingParameter(ACTUAL_POSITIONS);
		// Only neckBn is waited for, since headBn cannot reach its target.
		tickUntil(() -> Math.abs(latest(ACTUAL_POSITIONS, "neckBn") - 0.3f) < 0.005f, 5000);
		rmpi.stopRequestingParameter(ACTUAL_POSITIONS);
		assertEquals("the free motor reached its target", 0.3f, latest(ACTUAL_POSITIONS, "neckBn"), 0.005f);

		PhysicalJointsMonitorUpdator updator = new PhysicalJointsMonitorUpdator(rmpi);
		for (String motor : new String[] { "headBn", "neckBn" }) {
			// Each monitor watches a fresh Joint at position 0, reports to the same errors
			// manager, and is given a predicate that returns true for every call.
			updator.addJointMonitor(motor, new JointBufferedMonitor(new Joint(motor, 0), 20, 150, 0.03f, 0, 2, (i, data) -> true, rmpi, errors));
		}
		launcher.registerUpdateable(updator);
		// The condition is never true, so this always ticks the full 1.5 s while the updator runs.
		tickUntil(() -> false, 1500);
		launcher.deregisterUpdateable(updator);

		// The held motor must be reported and the free one must not.
		assertTrue("the held motor is reported: " + failed, failed.contains("headBn"));
		assertFalse("the free motor is not: " + failed, failed.contains("neckBn"));
	}
}
