/*
 * Stand-in for mcbmini.MCBMiniConstants of the MCBMini motor board library, which no package
 * registry serves. It names the two channels of a board, the commands a board answers or takes
 * (see MCBMiniServer.sendRequestForResponse and sendRequest) and the errors a board counts.
 * Used with the simulated boards of this stand-in (MCBMiniBoard, MCBMiniServer).
 */
package mcbmini;

public class MCBMiniConstants {

	/**
	 * The two motor channels of a board; index is the channel's slot, 0 for A and 1 for B.
	 */
	public enum Channel {
		A(0), B(1);

		public final int index;

		private Channel(int index) {
			this.index = index;
		}
	}

	/**
	 * What a request asks for (or sets, with sendRequest). Values are ints:
	 * POT_VALUE pot reading (0..1023); ENCODER_VALUE encoder count including its offset;
	 * ACTUAL_ENCODER_OFFSET the offset added to the encoder count (a value sent is added to it);
	 * POS_P_GAIN, POS_D_GAIN, POS_I_GAIN the position gains; POLARITY 0 or 1; ENABLE 0 or 1;
	 * FEEDBACK_MODE 0 for the pot, 1 for the encoder; CONTROL_MODE 0 for position control;
	 * TARGET_TICK and ACTUAL_TICK in the ticks of the feedback sensor; MOTOR_CURRENT the raw
	 * current reading; PID_OUTPUT the drive output (-1023..1023).
	 */
	public enum Command {
		POT_VALUE, ENCODER_VALUE, ACTUAL_ENCODER_OFFSET, POS_P_GAIN, POS_D_GAIN, POS_I_GAIN, POLARITY, ENABLE, FEEDBACK_MODE, CONTROL_MODE, TARGET_TICK, ACTUAL_TICK, MOTOR_CURRENT, PID_OUTPUT
	}

	/**
	 * Errors a board counts per channel: UNINITIALIZED once for each time the server finds the
	 * board uninitialized again after it lost power, MOTOR_FAULT for each time the driver switched
	 * a stalled channel off.
	 */
	public enum Error {
		UNINITIALIZED, MOTOR_FAULT
	}

	/** Feedback modes, the values of Command.FEEDBACK_MODE. */
	public static final int FEEDBACK_POT = 0;
	public static final int FEEDBACK_ENCODER = 1;
}
