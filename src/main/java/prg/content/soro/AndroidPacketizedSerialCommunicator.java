/*
 * Connects the packetizing serial base class to an FTDI device, which it looks up by serial number
 * and sets to the given baud rate. While no device is found, update retries the lookup at most
 * every two seconds, then runs the base receive-and-decode loop. Until a device exists, sends are
 * discarded and reads are skipped.
 */
package prg.content.soro;

import ifrobots.interfaces.serial.ftdi.FTDIInfo;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;

import java.nio.ByteBuffer;

public class AndroidPacketizedSerialCommunicator extends PacketizedSerialCommunicator {
	protected String mySerial;
	protected int baudRate;
	protected AndroidFTDIManager androidFTDIManager;
	protected iFTDIDevice ftdi;
	protected String name = "AndroidSerial";
	public AndroidPacketizedSerialCommunicator(String ftdiSerial, int baudRate) {
		// Outgoing packets hold up to 150 message bytes, and the receive buffer holds 400 bytes.
		super(150,400);
		this.baudRate = baudRate;
		mySerial = ftdiSerial;
		androidFTDIManager = new AndroidFTDIManager();
		attemptConnection();
	}

	protected void attemptConnection() {
		ftdi = androidFTDIManager.getBySerial(mySerial, false);
		if (ftdi != null) {
			ftdi.setBaudRate(baudRate);
		}
		printConnectionStatus();
	}

	private void printConnectionStatus() {
		if (ftdi == null) {
			System.out.println(name + ": failed to get serial:" + mySerial + ", will try again later!");
			FTDIInfo[] connectedDevices = androidFTDIManager.getConnectedDevices();
			System.out.println("There are " + connectedDevices.length + " connected FTDI Devices:");
			for (FTDIInfo connectedDevice : connectedDevices) {
				System.out.println("\t" + connectedDevice.getSerial());
			}
		} else {
			System.out.println(name + ": FTDI " + mySerial + " Connected");
		}
	}

	/**
	 * Starts at zero, so the first update after a failed lookup in the constructor retries at
	 * once.
	 */
	protected long lastTrial = 0;

	@Override
	public void update() {
        // keep looking for device until found
		if (ftdi == null) {
			long curTime = System.currentTimeMillis();
			if (curTime - lastTrial > 2000) {
				attemptConnection();
				lastTrial = curTime;
			}
		}
		super.update();
	}

	@Override
	protected void transmit(ByteBuffer outgoing) {
		// Without a device the buffer is marked as fully sent, so sendMessage does not report
		// leftover bytes.
		if (ftdi != null) {
			int start = outgoing.position(); // outgoing already has correct limit set
			int wrote = ftdi.write(outgoing, start, outgoing.remaining());
			outgoing.position(start + wrote);
		} else {
			// no device yet, drop the outgoing data
			outgoing.position(outgoing.limit());
		}

	}

	@Override
	protected void receiveInto(ByteBuffer incoming) {
		if (ftdi != null) {
			// A full buffer still holding no decodable packet is emptied, because otherwise the
			// read would have no room for new bytes.
			if (incoming.remaining() == 0) {
				System.out.println("SerialCommunicator: Warning: Clearing overly full receive buffer, this should not happen except startup or too big packet");
				incoming.clear();
			}
			int start = incoming.position();
			int read = ftdi.read(incoming,start,incoming.remaining());
			incoming.position(start + read);
		}
	}

}
