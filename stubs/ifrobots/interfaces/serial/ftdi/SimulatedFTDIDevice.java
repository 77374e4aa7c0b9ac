/*
 * Part of the stand-in for the ifrobots device library, which no package registry serves: a
 * simulated FTDI device, in place of the USB serial devices the library opens. It is a link in
 * memory: the bytes the program writes to it are kept and can be taken back with takeWritten(),
 * and the bytes given to feed() are what the program reads from it, in order. Devices are plugged
 * in with AndroidFTDIManager.plugIn.
 */
package ifrobots.interfaces.serial.ftdi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class SimulatedFTDIDevice implements iFTDIDevice {

	private final String serial;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private byte[] incoming = new byte[0];
	private int incomingStart = 0;
	private int baudRate = 9600;
	private boolean closed = false;

	public SimulatedFTDIDevice(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	/**
	 * The device sends these bytes: the program reads them next.
	 */
	public synchronized void feed(byte[] bytes) {
		byte[] rest = new byte[incoming.length - incomingStart + bytes.length];
		System.arraycopy(incoming, incomingStart, rest, 0, incoming.length - incomingStart);
		System.arraycopy(bytes, 0, rest, incoming.length - incomingStart, bytes.length);
		incoming = rest;
		incomingStart = 0;
	}

	/**
	 * @return the bytes the program wrote since the last call
	 */
	public synchronized byte[] takeWritten() {
		byte[] b = written.toByteArray();
		written.reset();
		return b;
	}

	public synchronized int getBaudRate() {
		return baudRate;
	}

	public synchronized int read(ByteBuffer buffer, int offset, int numToRead) {
		if (closed)
			return 0;
		int n = Math.min(numToRead, incoming.length - incomingStart);
		for (int i = 0; i < n; i++) {
			buffer.put(offset + i, incoming[incomingStart + i]);
		}
		incomingStart += n;
		return n;
	}

	public synchronized int getNumAvailableBytes() {
		return closed ? 0 : incoming.length - incomingStart;
	}

	public synchronized void setBaudRate(int baud) {
		this.baudRate = baud;
	}

	public synchronized int write(ByteBuffer buffer, int offset, int numToWrite) {
		if (closed)
			return 0;
		for (int i = 0; i < numToWrite; i++) {
			written.write(buffer.get(offset + i));
		}
		return numToWrite;
	}

	public synchronized void close() {
		closed = true;
	}

	public void setDataCharacteristics(int dataBits, int stopBits, Parity parity) {
		// the bytes in memory need no framing
	}

	public void setLatencyTimer(int ms) {
		// bytes fed in are readable at once
	}

	public String toString() {
		return "simulated FTDI device " + serial;
	}
}
