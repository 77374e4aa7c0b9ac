/*
 * Stand-in for mcbmini.MCBMiniBoard of the MCBMini motor board library, which no package registry
 * serves, and for the board hardware itself: a simulated board in memory with two channels.
 *
 * Each channel has a shaft position, a pot (0..1023) and a relative encoder on it, and a position
 * controller driving the shaft toward the target tick while the channel is enabled. The feedback
 * sensor (pot or encoder, Command.FEEDBACK_MODE) gives the actual tick. The drive output is
 * (P * error + I * integral + D * change of error) / 100, limited to +-1023; at full output the
 * actual tick moves 1500 ticks a second, and no step overshoots the target. The raw motor current
 * is 8 at rest and grows with the drive output (8 + 0.3 * |output|). A channel held by an outside
 * load (setHeld, the hold box of MCBMiniGUI, or the system property mcbmini.sim.held, see
 * MCBMiniServer) does not move, so its output and current rise; after one second stalled at full
 * output the driver switches the channel off and counts a MOTOR_FAULT. The encoder counts from 0
 * at power-up, whatever the shaft position. A board is uninitialized until its server talks to
 * it; powerCycle() makes it so again, and the server then finds it uninitialized and counts one
 * UNINITIALIZED error on each channel.
 *
 * The board is moved by the thread of its MCBMiniServer; all members are safe to call from any
 * thread.
 */
package mcbmini;

import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;

public class MCBMiniBoard {

	/** The firmware version every simulated board reports. */
	public static final int FIRMWARE_VERSION = 20;

	static final int MAX_OUTPUT = 1023;
	static final float TICKS_PER_SECOND_AT_FULL_OUTPUT = 1500f;
	static final int IDLE_CURRENT = 8;
	static final float CURRENT_PER_OUTPUT = 0.3f;
	static final float STALL_SECONDS_BEFORE_FAULT = 1f;
	static final int DEFAULT_P_GAIN = 400;
	static final int POT_MAX = 1023;

	private final int id;
	private final SimChannel[] channels = new SimChannel[] { new SimChannel(), new SimChannel() };
	private boolean initialized = false;
	private boolean everInitialized = false;

	public MCBMiniBoard(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public synchronized void setEnabled(Channel channel, boolean enabled) {
		channels[channel.index].setEnabled(enabled);
	}

	public synchronized void setTargetTick(Channel channel, int tick) {
		channels[channel.index].target = tick;
	}

	public synchronized int getActualTick(Channel channel) {
		return channels[channel.index].actual();
	}

	/** The raw current reading of the channel's driver. */
	public synchronized int getMotorCurrent(Channel channel) {
		return channels[channel.index].current;
	}

	public synchronized int getErrorCount(MCBMiniConstants.Error error, Channel channel) {
		return channels[channel.index].errors[error.ordinal()];
	}

	/**
	 * Simulation: an outside load holds the channel's shaft still (true) or lets it go (false).
	 */
	public synchronized void setHeld(Channel channel, boolean held) {
		channels[channel.index].held = held;
	}

	public synchronized boolean isHeld(Channel channel) {
		return channels[channel.index].held;
	}

	/**
	 * Simulation: switches the board's power off and on. Both channels are disabled, the encoders
	 * count from 0 again with no offset and the parameters go back to their defaults, until the
	 * server talks to the board again (see MCBMiniServer.setBoardResetOptions).
	 */
	public synchronized void powerCycle() {
		initialized = false;
		for (SimChannel c : channels) {
			c.powerUp();
		}
	}

	/**
	 * Simulation: sets up a channel as the config describes it (called by XMLUtils). minTicks..maxTicks is the channel's travel in
	 * the ticks of its feedback sensor, and the shaft starts at centerTicks. With a pot range the
	 * channel runs on its encoder, and the pot reads potMin at minTicks and potMax at maxTicks.
	 */
	public synchronized void configureChannel(Channel channel, int feedbackMode, Integer minTicks, Integer centerTicks, Integer maxTicks,
			Integer potMin, Integer potMax) {
		SimChannel c = channels[channel.index];
		c.cfgFeedbackMode = feedbackMode;
		c.feedbackMode = feedbackMode;
		if (minTicks != null && maxTicks != null && !minTicks.equals(maxTicks)) {
			c.hasRange = true;
			c.minTicks = Math.min(minTicks, maxTicks);
			c.maxTicks = Math.max(minTicks, maxTicks);
		}
		if (c.hasRange && potMin != null && potMax != null && !potMin.equals(potMax)) {
			c.hasPotMap = true;
			c.potAtMin = minTicks <= maxTicks ? potMin : potMax;
			c.potAtMax = minTicks <= maxTicks ? potMax : potMin;
		}
		if (centerTicks != null) {
			c.position = centerTicks;
		}
		c.powerUp();
	}

	/**
	 * Simulation: sets a parameter as the board holds it from the config (and keeps over resets).
	 */
	public synchronized void configureParameter(Channel channel, Command command, int value) {
		channels[channel.index].write(command, value);
	}

	// ------------------------------ used by the server and the GUI ------------------------------

	synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * The server's first contact after power-up: sends the configured parameters. After a power
	 * cycle it counts UNINITIALIZED on both channels, sends the parameters back only if
	 * restoreParameters, and enables again the channels that were enabled before if reEnable.
	 */
	synchronized void initialize(boolean reEnable, boolean restoreParameters) {
		if (initialized)
			return;
		initialized = true;
		boolean afterPowerLoss = everInitialized;
		everInitialized = true;
		for (SimChannel c : channels) {
			if (afterPowerLoss)
				c.errors[MCBMiniConstants.Error.UNINITIALIZED.ordinal()]++;
			if (restoreParameters || !afterPowerLoss) {
				c.restoreParameters();
			}
			if (reEnable && c.enabledBeforeReset) {
				c.setEnabled(true);
			}
		}
	}

	synchronized int read(Channel channel, Command command) {
		return channels[channel.index].read(command);
	}

	synchronized void write(Channel channel, Command command, int value) {
		channels[channel.index].write(command, value);
	}

	/** Moves both channels on by dt seconds. */
	synchronized void step(float dt) {
		if (!initialized)
			return;
		for (SimChannel c : channels) {
			c.step(dt);
		}
	}

	/** Enables again the channels that the driver switched off for a fault since the last call. */
	synchronized void reEnableFaultedChannels() {
		for (SimChannel c : channels) {
			if (c.faulted) {
				c.faulted = false;
				c.setEnabled(true);
			}
		}
	}

	/** Clears the marks of channels switched off for a fault, leaving them off. */
	synchronized void forgetFaults() {
		for (SimChannel c : channels) {
			c.faulted = false;
		}
	}

	/** One channel of the simulated board. */
	private static class SimChannel {
		// the shaft, in ticks of the channel's travel (the encoder's scale)
		double position = (POT_MAX + 1) / 2;
		boolean held = false;

		boolean hasRange = false;
		int minTicks, maxTicks;
		boolean hasPotMap = false;
		int potAtMin, potAtMax;

		// parameters, as set now and as the server holds them (restored after a reset)
		int pGain, dGain, iGain, polarity, feedbackMode, controlMode;
		int cfgPGain = DEFAULT_P_GAIN, cfgDGain = 0, cfgIGain = 0, cfgPolarity = 0, cfgFeedbackMode = MCBMiniConstants.FEEDBACK_POT,
				cfgControlMode = 0;

		boolean enabled = false;
		boolean enabledBeforeReset = false;
		int target;
		int encoderZero;
		int encoderOffset;

		int output = 0;
		int current = IDLE_CURRENT;
		double integral = 0;
		int lastError = 0;
		float stalledFor = 0;
		boolean faulted = false;
		final int[] errors = new int[MCBMiniConstants.Error.values().length];

		SimChannel() {
			powerUp();
		}

		void powerUp() {
			enabledBeforeReset = enabled;
			enabled = false;
			pGain = DEFAULT_P_GAIN;
			dGain = 0;
			iGain = 0;
			polarity = 0;
			feedbackMode = cfgFeedbackMode;
			controlMode = 0;
			encoderZero = (int) Math.round(position);
			encoderOffset = 0;
			output = 0;
			current = IDLE_CURRENT;
			target = actual();
		}

		void restoreParameters() {
			pGain = cfgPGain;
			dGain = cfgDGain;
			iGain = cfgIGain;
			polarity = cfgPolarity;
			feedbackMode = cfgFeedbackMode;
			controlMode = cfgControlMode;
		}

		void setEnabled(boolean e) {
			if (e && !enabled) {
				integral = 0;
				lastError = target - actual();
				stalledFor = 0;
			}
			enabled = e;
		}

		int pot() {
			double p = position;
			if (hasPotMap) {
				p = potAtMin + (position - minTicks) * (potAtMax - potAtMin) / (double) (maxTicks - minTicks);
			}
			return (int) Math.max(0, Math.min(POT_MAX, Math.round(p)));
		}

		int encoder() {
			return (int) Math.round(position) - encoderZero + encoderOffset;
		}

		int actual() {
			return feedbackMode == MCBMiniConstants.FEEDBACK_ENCODER ? encoder() : pot();
		}

		// how far the actual tick moves when the shaft moves one tick
		double actualPerPositionTick() {
			if (feedbackMode != MCBMiniConstants.FEEDBACK_ENCODER && hasPotMap)
				return (potAtMax - potAtMin) / (double) (maxTicks - minTicks);
			return 1;
		}

		void step(float dt) {
			if (!enabled || dt <= 0) {
				output = 0;
				current = IDLE_CURRENT;
				stalledFor = 0;
				return;
			}
			int error = target - actual();
			integral += error * dt;
			float drive = (pGain * error + iGain * (float) integral + dGain * (error - lastError)) / 100f;
			lastError = error;
			output = (int) Math.max(-MAX_OUTPUT, Math.min(MAX_OUTPUT, drive));
			current = IDLE_CURRENT + Math.round(Math.abs(output) * CURRENT_PER_OUTPUT);

			double move = output * TICKS_PER_SECOND_AT_FULL_OUTPUT / MAX_OUTPUT * dt;
			if (Math.abs(move) > Math.abs(error))
				move = error;
			double before = position;
			if (!held) {
				position += move / actualPerPositionTick();
				if (hasRange)
					position = Math.max(minTicks, Math.min(maxTicks, position));
				else
					position = Math.max(0, Math.min(POT_MAX, position));
			}

			if (Math.abs(output) >= MAX_OUTPUT && Math.abs(position - before) < 0.5) {
				stalledFor += dt;
				if (stalledFor > STALL_SECONDS_BEFORE_FAULT) {
					enabled = false;
					faulted = true;
					errors[MCBMiniConstants.Error.MOTOR_FAULT.ordinal()]++;
					output = 0;
					current = IDLE_CURRENT;
					stalledFor = 0;
				}
			} else {
				stalledFor = 0;
			}
		}

		int read(Command command) {
			switch (command) {
			case POT_VALUE:
				return pot();
			case ENCODER_VALUE:
				return encoder();
			case ACTUAL_ENCODER_OFFSET:
				return encoderOffset;
			case POS_P_GAIN:
				return pGain;
			case POS_D_GAIN:
				return dGain;
			case POS_I_GAIN:
				return iGain;
			case POLARITY:
				return polarity;
			case ENABLE:
				return enabled ? 1 : 0;
			case FEEDBACK_MODE:
				return feedbackMode;
			case CONTROL_MODE:
				return controlMode;
			case TARGET_TICK:
				return target;
			case ACTUAL_TICK:
				return actual();
			case MOTOR_CURRENT:
				return current;
			case PID_OUTPUT:
				return output;
			}
			throw new IllegalArgumentException("MCBMiniBoard: no value for " + command);
		}

		void write(Command command, int value) {
			switch (command) {
			case ENCODER_VALUE:
				encoderOffset += value - encoder();
				break;
			case ACTUAL_ENCODER_OFFSET:
				encoderOffset += value;
				break;
			case POS_P_GAIN:
				pGain = cfgPGain = value;
				break;
			case POS_D_GAIN:
				dGain = cfgDGain = value;
				break;
			case POS_I_GAIN:
				iGain = cfgIGain = value;
				break;
			case POLARITY:
				polarity = cfgPolarity = value;
				break;
			case ENABLE:
				setEnabled(value != 0);
				break;
			case FEEDBACK_MODE:
				feedbackMode = cfgFeedbackMode = value;
				break;
			case CONTROL_MODE:
				controlMode = cfgControlMode = value;
				break;
			case TARGET_TICK:
				target = value;
				break;
			default:
				// POT_VALUE, ACTUAL_TICK, MOTOR_CURRENT and PID_OUTPUT are readings; the board
				// ignores a value sent for them
				break;
			}
		}
	}
}
