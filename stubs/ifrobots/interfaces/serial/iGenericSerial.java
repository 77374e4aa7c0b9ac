/*
 * Stand-in for ifrobots.interfaces.serial.iGenericSerial of the ifrobots device library, which no
 * package registry serves: a serial link. Offsets are indices into the buffer.
 */
package ifrobots.interfaces.serial;

import java.nio.ByteBuffer;

public interface iGenericSerial {

	/**
	 * Puts at most numToRead received bytes into the buffer from index offset on.
	 * @return how many bytes were put, 0 if none was waiting
	 */
	public int read(ByteBuffer buffer, int offset, int numToRead);

	/** How many received bytes are waiting to be read. */
	public int getNumAvailableBytes();

	public void setBaudRate(int baud);

	/**
	 * Sends the bytes of the buffer from index offset on.
	 * @return how many bytes were sent
	 */
	public int write(ByteBuffer buffer, int offset, int numToWrite);

	public void close();
}
