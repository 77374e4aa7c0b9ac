/*
 * Checks MotorController rules using StopJoint, a controller whose shaft position the test sets.
 * Homing waits for a position reading and then records the hard stop as zero. The enable and
 * disable packet handlers act on controllers picked by index. DualFeedbackOffsetter lines the
 * encoder reading up with the pot again after a board loses power. The dual-feedback tests build a
 * MotorServer from a generated XML config and then poll with tickUntil, which updates the launcher
 * every 10 ms until a condition holds or 5 s have passed.
 */
package prg.research.motor.motorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniConstants.Channel;

import org.junit.Test;

import prg.research.motor.motorserver.MotorServerOverIRCPTest.TickLauncher;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorHoming;
import prg.research.motor.motorserver.controller.MotorParams;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniMotor;
import prg.research.motor.motorserver.packethandlers.DisableMotorsPacketHandler;
import prg.research.motor.motorserver.packethandlers.EnableMotorsPacketHandler;

/**
 * The rules a motor controller lives by: homing, enabling, and lining up the encoder with the pot.
 */
public class MotorRulesTest implements MotorParams {

	/** A joint of 100 ticks to the radian whose shaft follows its command up to a hard stop. */
	static class StopJoint extends MotorController {
		/**
		 * At 100 ticks to the radian the stop sits at 2.5 rad.
		 */
		static final float STOP_TICKS = 250;

		/**
		 * Only a joint that needs homing gets the homing values. Without them it can be enabled
		 * straight away, as the packet tests do.
		 */
		StopJoint(boolean needsHoming) {
			super("joint", "a joint with a hard stop");
			initValue(ACTUAL_POSITION_TICKS);
			initValue(ACTUAL_POSITION_RADIANS);
			if (needsHoming) {
				initValue(HOMING_REQUIRED, 1);
				initValue(HOMING_MAX_RADIAN_INCREMENT, 0.1f);
				initValue(HOMING_MAXIMUM_DEVIATION_RADIAN, 0.3f);
				initValue(HOMING_ZERO_POS_TICKS);
			}
		}

		/**
		 * 1 rad becomes 100 ticks; convertTicksToRadians undoes it.
		 */
		public float convertRadiansToTicks(float radians) {
			return radians * 100;
		}

		public float convertTicksToRadians(float ticks) {
			return ticks / 100;
		}

		/**
		 * Sets the tick reading and the radian reading together, so they always agree: 250 ticks
		 * gives 2.5 rad.
		 */
		void moveShaftTo(float ticks) {
			putValue(ACTUAL_POSITION_TICKS, ticks);
			putValue(ACTUAL_POSITION_RADIANS, convertTicksToRadians(ticks));
		}

		/** one control tick: the command moves on, and an enabled shaft follows it to the stop */
		void tick() {
			internalUpdate();
			// There is no command to follow until getCommandPosRad returns one. Math.min holds the
			// shaft at the stop: a 3 rad command gives 300 ticks, kept at 250.
			if (getEnabled() && getCommandPosRad() != null)
				moveShaftTo(Math.min(convertRadiansToTicks(getCommandPosRad()), STOP_TICKS));
		}
	}

	@Test
	public void homingWaitsForSensorDataThenTakesTheStopAsZero() {
		TickLauncher launcher = new TickLauncher();
		StopJoint joint = new StopJoint(true);
		// fail throws an AssertionError, which is not a RuntimeException, so the catch below
		// cannot swallow it.
		try {
			joint.setEnabled(true);
			fail("a joint that needs homing was enabled before it was homed");
		} catch (RuntimeException expected) {
		}

		MotorHoming homer = joint.getHomingMechanism();
		homer.startHoming();
		// Each step runs one joint tick and one launcher update.
		for (int i = 0; i < 5; i++) {
			joint.tick();
			launcher.update();
		}
		// no position reading yet (NaN): the homer waits and leaves the motor off
		assertEquals(MotorHoming.State.WAITING_FOR_SENSOR_DATA, homer.getState());
		assertFalse(joint.getEnabled());

		// The first real reading; from here homing can move on, within 100 steps.
		joint.moveShaftTo(0);
		for (int i = 0; i < 100 && !homer.isDone(); i++) {
			joint.tick();
			launcher.update();
		}
		assertTrue(homer.isDone());
		// The stop's 250 ticks becomes the zero. The joint is left disabled, and calibrated ticks
		// are raw ticks minus 250.
		assertEquals(StopJoint.STOP_TICKS, joint.getValue(HOMING_ZERO_POS_TICKS), 0);
		assertFalse(joint.getEnabled());
		assertEquals(joint.getRawTicks() - StopJoint.STOP_TICKS, joint.getCalibratedTicks(), 0);
	}

	@Test
	public void enablePacketRestartsTheCommandFromWhereTheMotorIs() {
		StopJoint joint = new StopJoint(false);
		// No homing is needed, so enabling is allowed. The command may move at most 0.1 rad per
		// update.
		joint.putValue(MAX_RADIAN_INCREMENT_PER_UPDATE, 0.1f);
		joint.moveShaftTo(100);
		joint.setDesiredPosRad(1f);
		// Runs one update while the joint is still disabled, with the desired position at 1 rad
		// and the shaft at 100 ticks.
		joint.internalUpdate();
		// pushed away by hand while off
		joint.moveShaftTo(-50);

		EnableMotorsPacketHandler enable = new EnableMotorsPacketHandler(Arrays.<MotorController> asList(joint), "enable");
		// One int, 0, the joint's index in the handler's list. flip sets the limit to 4 bytes so
		// the handler can read it.
		enable.safeHandle(ByteBuffer.allocate(4).putInt(0).flip(), 4);
		joint.internalUpdate();

		assertTrue(joint.getEnabled());
		// The command starts at the shaft's -50 ticks, which is -0.5 rad, not at the 1 rad asked
		// for earlier.
		assertEquals(-0.5f, joint.getCommandPosRad(), 1e-6);
	}

	@Test
	public void disablePacketSwitchesOffAJointThatWasNeverHomed() {
		StopJoint unhomed = new StopJoint(true);
		StopJoint running = new StopJoint(false);
		running.setEnabled(true);

		DisableMotorsPacketHandler disable = new DisableMotorsPacketHandler(Arrays.<MotorController> asList(unhomed, running), "disable");
		// Two ints, indices 0 and 1, one per listed controller: 8 bytes.
		disable.safeHandle(ByteBuffer.allocate(8).putInt(0).putInt(1).flip(), 8);

		// The disable packet switches off a joint that has never been homed, even though enabling
		// it would throw.
		assertFalse(unhomed.getEnabled());
		assertFalse(running.getEnabled());
	}

	static void tickUntil(TickLauncher launcher, BooleanSupplier done) throws InterruptedException {
		// A timeout ends the wait silently; callers assert the condition themselves afterwards.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			launcher.update();
			Thread.sleep(10);
		}
	}

	@Test
	public void dualFeedbackOffsetLinesTheEncoderUpWithThePot() throws Exception {
		TickLauncher launcher = new TickLauncher();
		MotorServer server = mixedFeedbackServer("wrist");
		DualFeedbackOffsetter offsetter = new DualFeedbackOffsetter(server);
		List<MotorController> controllers = server.getControllers();
		final MCBMiniMotor wrist = (MCBMiniMotor) controllers.get(0);
		final MCBMiniBoard board = wrist.getMCBMiniBoard();

		// the shaft is at its center, but the encoder counts from 0 at power-up
		tickUntil(launcher, () -> wrist.getValue(ACTUAL_POSITION_RADIANS) == -2f);
		assertEquals(-2f, wrist.getValue(ACTUAL_POSITION_RADIANS), 0);

		offsetter.performOffset();
		// After the offset the encoder sits at 2000, the center, which reads 0.
		tickUntil(launcher, () -> wrist.getValue(ACTUAL_POSITION_RADIANS) == 0f);
		assertEquals(0f, wrist.getValue(ACTUAL_POSITION_RADIANS), 0);

		// after a power loss the offsetter sees the board uninitialized again and offsets anew
		board.powerCycle();
		// First the encoder drops back to 0 from the power cycle, then the offsetter brings it to
		// 2000 again. The extra update lets the motor's radian value catch up with the tick.
		tickUntil(launcher, () -> board.getActualTick(Channel.A) == 0);
		tickUntil(launcher, () -> board.getActualTick(Channel.A) == 2000);
		launcher.update();
		assertEquals(0f, wrist.getValue(ACTUAL_POSITION_RADIANS), 0);
	}

	/** a motor server on MCBMini boards, ids from 7, each with one mixed-feedback motor of the names */
	static MotorServer mixedFeedbackServer(String... names) throws Exception {
		// Deleted when the JVM exits. For each name: board id 7 + i, channel A, center 2000 in
		// 0–4000, 1000 ticks per unit, mixed feedback with pot range 100–900.
		File config = File.createTempFile("mixed_feedback", ".xml");
		config.deleteOnExit();
		try (FileWriter w = new FileWriter(config)) {
			w.write("<MotorConfig><MotorBoard class=\"prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus\"><MiniBoards>");
			for (int i = 0; i < names.length; i++)
				w.write("<MiniBoard><id>" + (7 + i) + "</id><Channels><Motor><channel>A</channel><name>" + names[i] + "</name><description>" + names[i] + "</description>"
						+ "<center_ticks>2000</center_ticks><min_ticks>0</min_ticks><max_ticks>4000</max_ticks><ticks_per_unit>1000</ticks_per_unit>"
						+ "<mixed_feedback>1</mixed_feedback><pot_min_ticks>100</pot_min_ticks><pot_max_ticks>900</pot_max_ticks>"
						+ "</Motor></Channels></MiniBoard>");
			w.write("</MiniBoards></MotorBoard></MotorConfig>");
		}
		MotorServer server = new MotorServer();
		server.initialize(config.getPath());
		return server;
	}

	@Test
	public void dualFeedbackOffsetsAgainAfterAPowerDownThatFollowsAStrayError() throws Exception {
		TickLauncher launcher = new TickLauncher();
		MotorServer server = mixedFeedbackServer("wrist", "elbow");
		DualFeedbackOffsetter offsetter = new DualFeedbackOffsetter(server);
		final MCBMiniMotor wrist = (MCBMiniMotor) server.getControllers().get(0);
		final MCBMiniMotor elbow = (MCBMiniMotor) server.getControllers().get(1);
		final MCBMiniBoard wristBoard = wrist.getMCBMiniBoard();
		final MCBMiniBoard elbowBoard = elbow.getMCBMiniBoard();
		offsetter.performOffset();
		// Both encoders are offset to their center before any power is cut.
		tickUntil(launcher, () -> wristBoard.getActualTick(Channel.A) == 2000 && elbowBoard.getActualTick(Channel.A) == 2000);

		// only the elbow's board resets: one channel counts an UNINITIALIZED error on its own
		elbowBoard.powerCycle();
		// Waits until the elbow's channel A has counted one UNINITIALIZED error, then updates once
		// more before the next power cycle.
		tickUntil(launcher, () -> elbowBoard.getErrorCount(MCBMiniConstants.Error.UNINITIALIZED, Channel.A) == 1);
		launcher.update();

		// then the power goes down for all, and both boards are back before the offsetter looks:
		// both encoders are offset anew
		wristBoard.powerCycle();
		elbowBoard.powerCycle();
		// Sleeps without updating the launcher until the total reaches 3 (the earlier 1 plus one
		// per board), so both boards are back before anything ticks again.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& wristBoard.getErrorCount(MCBMiniConstants.Error.UNINITIALIZED, Channel.A) + elbowBoard.getErrorCount(MCBMiniConstants.Error.UNINITIALIZED, Channel.A) < 3;)
			Thread.sleep(10);
		tickUntil(launcher, () -> wristBoard.getActualTick(Channel.A) == 2000 && elbowBoard.getActualTick(Channel.A) == 2000);
		launcher.update();
		assertEquals(0f, wrist.getValue(ACTUAL_POSITION_RADIANS), 0);
		assertEquals(0f, elbow.getValue(ACTUAL_POSITION_RADIANS), 0);
	}
}
