package prg.interfaces.hardware.serial;

/**
 * Callback for incoming serial data; the source argument identifies the port that has data.
 */
public interface SerialEventHandler
	{
		/** Handles a serial data available event */
		public void handleSerialDataAvailableEvent(iSerial source);
	}
