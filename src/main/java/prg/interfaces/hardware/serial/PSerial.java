package prg.interfaces.hardware.serial;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * A serial port of the desktop (such as /dev/ttyUSB0), opened at the given baud rate with 8 data
 * bits, 1 stop bit and no parity. Reads never block: they return what has arrived.
 */
public class PSerial implements iSerial
{
	protected SerialPort port;
	protected CopyOnWriteArrayList<SerialEventHandler> handlers = new CopyOnWriteArrayList<SerialEventHandler>();

	/**
	 * @throws IOException if there is no such port or it cannot be opened
	 */
	public PSerial(String portName, int baudRate) throws IOException
	{
		try
		{
			port = SerialPort.getCommPort(portName);
		}
		catch (SerialPortInvalidPortException e)
		{
			throw new IOException("PSerial: no serial port " + portName, e);
		}
		port.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
		if (!port.openPort())
		{
			throw new IOException("PSerial: cannot open serial port " + portName);
		}
		port.addDataListener(new SerialPortDataListener()
		{
			public int getListeningEvents()
			{
				return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}

			public void serialEvent(SerialPortEvent event)
			{
				for (SerialEventHandler h : handlers)
				{
					h.handleSerialDataAvailableEvent(PSerial.this);
				}
			}
		});
	}

	/**
	 * Reads the bytes that have arrived, as many as fit in buf.
	 * @return the number read, 0 if none
	 */
	public int readBytes(byte[] buf)
	{
		int n = port.readBytes(buf, buf.length);
		return n < 0 ? 0 : n;
	}

	public int available()
	{
		int n = port.bytesAvailable();
		return n < 0 ? 0 : n;
	}

	/** The next byte that has arrived; 0 if none has. */
	public byte readByte()
	{
		byte[] b = new byte[1];
		return port.readBytes(b, 1) == 1 ? b[0] : 0;
	}

	public void write(byte[] data) throws IOException
	{
		write(data, 0, data.length);
	}

	public void write(byte[] data, int start, int length) throws IOException
	{
		int n = port.writeBytes(data, length, start);
		if (n != length)
		{
			throw new IOException("PSerial: wrote " + n + " of " + length + " bytes to " + port.getSystemPortPath());
		}
	}

	public boolean isInitialized()
	{
		return port.isOpen();
	}

	public void addSerialEventHandler(SerialEventHandler toAdd)
	{
		handlers.add(toAdd);
	}
}
