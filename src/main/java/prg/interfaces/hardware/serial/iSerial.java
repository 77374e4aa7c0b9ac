package prg.interfaces.hardware.serial;

import java.io.IOException;

/**
 * Serial port abstraction. Input arrives one byte per readByte() call, and a read should be
 * preceded by available() reporting data.
 */
public interface iSerial
	{
		/** Adds a serial event handler */
		public void addSerialEventHandler(SerialEventHandler toAdd);

		/** Writes serial data */
		public void write(byte[] pData, int start, int length)
				throws IOException;

		/** Lets us know how much data we can read (no reads otherwise) */
		public int available();

		/** Returns the next byte of data */
		public byte readByte();

		/** Tells if the Serial port is initialized */
		public boolean isInitialized();
	}
