/*
 * Stand-in for ifrobots.clients.prg.estop.EStop of the ifrobots device library, which no package
 * registry serves: the client of a wireless emergency-stop dongle on the serial link it is given.
 * This stand-in speaks a plain text protocol with the dongle, one message a line ending in '\n':
 * - from the dongle: "PING ..." (logged as a ping), "SOFT_DISABLE" (the stop button: calls
 *   performSoftDisable), anything else is logged as a message;
 * - to the dongle: "HARD_DISABLE" (hardDisable), "COLOR r g b" with 0..255 each (setColor),
 *   "EXIT_COLOR" (exitColorMode), "MOTOR_SERVER 1" or "MOTOR_SERVER 0" whenever the contact with
 *   the motor server changes (setConnectedToMotorServer).
 * update() reads what the dongle sent and acts on each whole line.
 */
package ifrobots.clients.prg.estop;

import ifrobots.interfaces.serial.iGenericSerial;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class EStop {

	public static final String PING = "PING";
	public static final String SOFT_DISABLE = "SOFT_DISABLE";

	private final iGenericSerial serial;
	private final ByteBuffer readBuffer = ByteBuffer.allocate(256);
	private final StringBuilder line = new StringBuilder();
	private Boolean connectedToMotorServer = null;

	public EStop(iGenericSerial serial) {
		this.serial = serial;
	}

	/**
	 * Called when the dongle's stop button asks for the motors to be disabled.
	 */
	protected void performSoftDisable() {
	}

	/**
	 * Called with every line the dongle sends (isPing for its pings).
	 */
	protected void logMessage(boolean isPing, String message) {
	}

	public void hardDisable() {
		send("HARD_DISABLE");
	}

	public void exitColorMode() {
		send("EXIT_COLOR");
	}

	/** Lights the dongle with this colour, each part 0..1. */
	public void setColor(float red, float green, float blue) {
		send("COLOR " + toByte(red) + " " + toByte(green) + " " + toByte(blue));
	}

	public void setConnectedToMotorServer(boolean connected) {
		if (connectedToMotorServer == null || connectedToMotorServer != connected) {
			connectedToMotorServer = connected;
			send("MOTOR_SERVER " + (connected ? 1 : 0));
		}
	}

	public void update() {
		int available;
		while ((available = serial.getNumAvailableBytes()) > 0) {
			readBuffer.clear();
			int n = serial.read(readBuffer, 0, Math.min(available, readBuffer.capacity()));
			if (n <= 0)
				break;
			for (int i = 0; i < n; i++) {
				char c = (char) (readBuffer.get(i) & 0xFF);
				if (c == '\n') {
					handleLine(line.toString().trim());
					line.setLength(0);
				} else if (c != '\r') {
					line.append(c);
				}
			}
		}
	}

	private void handleLine(String message) {
		if (message.length() == 0)
			return;
		if (message.startsWith(PING)) {
			logMessage(true, message);
		} else {
			logMessage(false, message);
			if (message.equals(SOFT_DISABLE))
				performSoftDisable();
		}
	}

	private static int toByte(float f) {
		return Math.round(Math.max(0, Math.min(1, f)) * 255);
	}

	private void send(String message) {
		byte[] b = (message + "\n").getBytes(StandardCharsets.US_ASCII);
		ByteBuffer bb = ByteBuffer.wrap(b);
		serial.write(bb, 0, b.length);
	}
}
