/*
 * Stand-in for ifrobots.interfaces.mcbmini.GenericSerialWrapper of the ifrobots device library,
 * which no package registry serves: a serial link over an FTDI device for the MCBMini library.
 * Each update() moves the bytes the device received into the wrapper's receive buffer, from which
 * read() takes them; writes go straight to the device.
 */
package ifrobots.interfaces.mcbmini;

import ifrobots.interfaces.serial.iGenericSerial;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;

import java.nio.ByteBuffer;

import prg.innards.appcore.iUpdateable;

public class GenericSerialWrapper implements iGenericSerial, iUpdateable {

	private static final int RECEIVE_BUFFER_SIZE = 4096;

	private final iFTDIDevice device;
	private final ByteBuffer received = ByteBuffer.allocate(RECEIVE_BUFFER_SIZE);

	public GenericSerialWrapper(iFTDIDevice device) {
		this.device = device;
	}

	public synchronized void update() {
		int n = Math.min(device.getNumAvailableBytes(), received.remaining());
		if (n > 0) {
			int got = device.read(received, received.position(), n);
			received.position(received.position() + got);
		}
	}

	public synchronized int read(ByteBuffer buffer, int offset, int numToRead) {
		int n = Math.min(numToRead, received.position());
		for (int i = 0; i < n; i++) {
			buffer.put(offset + i, received.get(i));
		}
		received.flip();
		received.position(n);
		received.compact();
		return n;
	}

	public synchronized int getNumAvailableBytes() {
		return received.position();
	}

	public void setBaudRate(int baud) {
		device.setBaudRate(baud);
	}

	public int write(ByteBuffer buffer, int offset, int numToWrite) {
		return device.write(buffer, offset, numToWrite);
	}

	public void close() {
		device.close();
	}

	public String toString() {
		return "GenericSerialWrapper on " + device;
	}
}
