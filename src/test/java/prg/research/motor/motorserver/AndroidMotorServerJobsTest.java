/*
 * Runs the Android motor server launchables as child JVMs through AndroidStart and checks them by
 * exit code, by printed output and, in desktopToolMovesAMotor, by moving a motor over IRCP from
 * this JVM. start builds the java command from this JVM's own java.home and classpath, with the
 * row and step arguments. A daemon thread collects the merged output lines into `output`, under a
 * lock on that list. stop destroys the child after each test. The remote-params interface and the
 * IRCP manager are created once, on first use, into the static rmpi and reused afterwards.
 */
package prg.research.motor.motorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.motor.hardware.RemoteMotorParamsInterface.MotorParamsTypeKey;
import zaltefen.platform.android.ui.AndroidStart;

/**
 * The Android motor server jobs, each started as the README starts it (AndroidStart, a program of
 * its own with Robolectric as its host) on simulated FTDI devices with MCBMini boards behind them.
 * This JVM is the desktop beside it: it talks to the servers over IRCP on 127.0.0.1 as
 * RemoteMotorParamsTestDisplay does.
 */
public class AndroidMotorServerJobsTest implements RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys {

	/**
	 * Null until start runs; stop checks for that.
	 */
	Process android;
	/**
	 * Filled by the reader thread and read by output(); both hold its lock.
	 */
	final List<String> output = new ArrayList<String>();

	/** Starts the Android start with the chooser row (a launchables line) and the steps. */
	void start(String row, String... steps) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Under Surefire the full test classpath is in surefire.test.class.path; otherwise this
		// JVM's own classpath is used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The row goes in as a single argument even when it holds spaces, so AndroidStart receives
		// it whole.
		List<String> command = new ArrayList<String>(Arrays.asList(java, "-Drobolectric.usePreinstrumentedJars=false", "-cp", cp,
				AndroidStart.class.getName(), row));
		command.addAll(Arrays.asList(steps));
		// Stderr is merged into stdout so the single reader thread sees every line.
		android = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(android.getInputStream()))) {
				String line;
				// Reading stops at end of stream, when the child exits or is destroyed.
				while ((line = r.readLine()) != null) {
					synchronized (output) {
						output.add(line);
					}
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so a reader still blocked on the stream cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	String output() {
		synchronized (output) {
			return String.join("\n", output);
		}
	}

	@After
	public void stop() throws Exception {
		if (android != null) {
			android.destroy();
			// Waits for the child to be gone before the next test starts another.
			android.waitFor();
		}
	}

	/**
	 * Static, so later calls reuse the interface and the IRCP manager made by the first call.
	 */
	static RemoteMotorParamsInterface rmpi;

	/** The desktop tool moves one motor of the server that the row starts, and it follows. */
	void desktopToolMovesAMotor(String row, String device, String motor) throws Exception {
		if (rmpi == null) {
			// The address must be set before the IRCP manager is created.
			InnardsDefaults.setCommandLineProperty("IRCP.address", "127.0.0.1");
			MotorServerOverIRCPTest.launcher = new MotorServerOverIRCPTest.TickLauncher();
			// as RemoteMotorParamsTestDisplay.launch does
			IRCPUDPManager.createWithSuggestedID((byte) 3, (byte) 34);
			// The manager is registered with the shared launcher, so the updates in tickUntil also
			// run IRCP.
			MotorServerOverIRCPTest.launcher.registerUpdateable(IRCPUDPManager.getInstance());
			rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface((byte) 5);
		}
		start(row, "-device", device, "-ticks", "60");
		rmpi.requestParameterOnce(MOTOR_NAMES);

		// Waits up to 60 s for the motor's name to arrive. The assertion repeats the condition so
		// the child's output lands in the failure message.
		MotorServerOverIRCPTest.tickUntil(() -> rmpi.getIndicesToNames() != null && Arrays.asList(rmpi.getIndicesToNames()).contains(motor), 60000);
		assertTrue("the server on the Android side answered with its motors:\n" + output(),
				rmpi.getIndicesToNames() != null && Arrays.asList(rmpi.getIndicesToNames()).contains(motor));

		MotorParamsTypeKey positions = ACTUAL_POSITIONS;
		// Sets the target first, then enables the motor and starts position reports.
		rmpi.sendValue(motor, SET_TARGET_POSITIONS, 0.3f);
		rmpi.enableOneMotor(motor);
		rmpi.startRequestingParameter(positions);
		// Held in an array so the lambda can update it. It starts as NaN, and abs(NaN - 0.3) <
		// 0.01 is false, so the wait cannot end before a reading arrives.
		float[] latest = { Float.NaN };
		MotorServerOverIRCPTest.tickUntil(() -> {
			RemoteMotorParamsInterface.DeIndexedMotorParams p = rmpi.getLastParamsDeIndexed(positions);
			// (positions of the server of another test have another count)
			if (p != null && p.getFloatValsByMotorIndex().length == rmpi.getIndicesToNames().length)
				latest[0] = p.getFloatValsByMotorIndex()[rmpi.getIndexForName(motor)];
			return Math.abs(latest[0] - 0.3f) < 0.01f;
		}, 20000);
		rmpi.stopRequestingParameter(positions);
		assertEquals(motor + " followed the desktop tool's target:\n" + output(), 0.3f, latest[0], 0.01f);
	}

	@Test
	public void tegaMotorServerStandaloneMovesItsBoardsForTheDesktop() throws Exception {
		desktopToolMovesAMotor("prg.content.tega.alpha.AndroidMotorServerStandalone -whichTega 1", "FTTEGA01", "backJoint");
	}

	@Test
	public void tegaMotorServerStandaloneWithoutWhichTegaEndsWithItsUsage() throws Exception {
		// Without -whichTega the child is expected to exit with code 0 after printing its usage
		// and the System.exit(0) line.
		start("prg.content.tega.alpha.AndroidMotorServerStandalone", "-ticks", "1");
		assertEquals(0, android.waitFor());
		assertTrue(output(), output().contains("Usage: need to specify -whichTega [int]"));
		assertTrue(output(), output().contains("System.exit(0)"));
	}

	@Test
	public void roadkillMotorServerShowsNewValuesEachTick() throws Exception {
		start("prg.content.huggable2.RoadkillMotorServer -whichHuggable 1", "-device", "FTHUGG01", "-ticks", "2", "-print", "-ticks", "2");
		assertEquals(output(), 0, android.waitFor());
		// A line such as AndroidTextLabel "index: 12" yields 12. Exactly two are expected, the
		// first above 0 and the two different.
		Matcher m = Pattern.compile("AndroidTextLabel \"index: (\\d+)\"").matcher(output());
		List<Integer> indices = new ArrayList<Integer>();
		while (m.find())
			indices.add(Integer.parseInt(m.group(1)));
		assertEquals(output(), 2, indices.size());
		assertTrue("the boards were driven: " + indices, indices.get(0) > 0);
		assertNotEquals(indices.get(0), indices.get(1));
		assertTrue(output(), output().contains("AndroidTextLabel \"request for response: NA / NA\""));
	}

	@Test
	public void roadkillTestLoadsItsConfigurationAndStarts() throws Exception {
		start("prg.content.huggable2.RoadkillTest", "-device", "FTHUGG01", "-ticks", "1");
		assertEquals(output(), 0, android.waitFor());
		assertTrue(output(), output().contains("robots/huggable2/motor_config_huggable_1.xml"));
		assertTrue(output(), output().contains("MCBMiniServer: 6 simulated board(s)"));
	}
}
