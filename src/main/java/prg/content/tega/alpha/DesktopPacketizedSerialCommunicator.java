package prg.content.tega.alpha;

import java.io.IOException;
import java.nio.ByteBuffer;

import prg.interfaces.hardware.serial.PSerial;

/**
 * Handles Serial I/O when run on a desktop device.  Implements methods declared in superclass, handling
 * the specifics of sending and receiving packetized serial data.
 */
public class DesktopPacketizedSerialCommunicator extends PacketizedSerialCommunicator {

    /**
     * 320 bytes matches the outgoing buffer for 150-byte packets (150*2+20), so a full encoded
     * packet fits.
     */
    protected byte[] temp = new byte[320];
    protected PSerial serial = null;

    public DesktopPacketizedSerialCommunicator(String serialPortPath, int baudRate) {
        // 150 here sets the outgoing buffer to 320 bytes, which must not exceed temp; the receive
        // buffer holds 700 bytes.
        super(150, 700); // Note:  Packet size needs to be carefully selected here
        try {
            serial = new PSerial(serialPortPath, baudRate);
        } catch (IOException e) {
            System.out.println("Failed to get serial port ("+serialPortPath+") for sending packets!");
            e.printStackTrace();
        }
    }

    @Override
    protected void transmit(ByteBuffer outgoing) {
        if (serial == null) {
            return;
        }

        // Unpack byte buffer into byte[] that the PSerial likes
        int toWrite = outgoing.remaining();
        // An oversized packet is dropped without consuming it, so sendMessage then reports data
        // left in the buffer.
        if (toWrite > temp.length) {
            System.out.println("Desktop Packetized Serial Error: outgoing packet has length " + toWrite + ", bigger than our temp buffer "+temp.length);
            return;
        }
        outgoing.get(temp, 0, toWrite);

        // Send message over serial connection
        try {
            serial.write(temp, 0, toWrite);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receiveInto(ByteBuffer incoming) {

        if (serial == null) {
            return;
        }
        // Read serial port bytes
        int n = serial.readBytes(temp);
        if (n > 0) {
            // If the new bytes do not fit, the older unparsed bytes are discarded rather than the
            // new ones.
            if (incoming.remaining() < n ) {
                System.out.println("SerialCommunicator: Warning: Clearing overly full receive buffer, this should not happen startup or too big packet");
                incoming.clear();
            }
            incoming.put(temp, 0, n);
        }
    }
}
