/*
 * Adapts the packetized serial base to an Android FTDI device found by its serial number. The
 * constructor tries to connect once, and while no device is bound, update retries every two
 * seconds before letting the base class read and parse packets. transmit and receiveInto move
 * buffer positions by the byte counts the device reports. With no device, transmit discards the
 * outgoing data while receiveInto leaves the buffer alone.
 */
package prg.content.tega.alpha;

import ifrobots.interfaces.serial.ftdi.FTDIInfo;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;

import java.nio.ByteBuffer;

/**
 * Track and interact with FTDI device over Android.
 */
public class AndroidPacketizedSerialCommunicator extends PacketizedSerialCommunicator {

    protected String mySerial;
    protected int baudRate;
    protected AndroidFTDIManager androidFTDIManager;
    protected iFTDIDevice ftdi;
    protected String name = "AndroidSerial";

    public AndroidPacketizedSerialCommunicator(String ftdiSerial, int baudRate) {
        // A 150-byte maximum packet gives a 320-byte outgoing buffer and a 150-byte message
        // buffer, and incoming holds 400 bytes.
        super(150, 400);

        // Fix Baud Rate at time of construction
        this.baudRate = baudRate;

        // Track serial number of FTDI
        mySerial = ftdiSerial;

        // Initialize USB manager for Android and initialize connection with FTDI if present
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
     * Starting at zero, the first update with no device retries at once rather than waiting two
     * seconds.
     */
    protected long lastTrial = 0;

    @Override
    public void update() {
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
        if (ftdi != null) {
            int start = outgoing.position();
            int wrote = ftdi.write(outgoing, start, outgoing.remaining());
            // Only the written count is consumed, so a partial write leaves bytes that sendMessage
            // reports as an error.
            outgoing.position(start + wrote);
        } else {
            outgoing.position(outgoing.limit());
        }
    }

    @Override
    protected void receiveInto(ByteBuffer incoming) {
        if (ftdi != null) {
            // A buffer with no room left is emptied, losing any unparsed bytes, so the read has
            // space to fill.
            if (incoming.remaining() == 0) {
                System.out.println("SerialCommunicator: Warning: Clearing overly full receive buffer, this should not happen except startup or too big packet");
                incoming.clear();
            }
            int start = incoming.position();
            int read = ftdi.read(incoming, start, incoming.remaining());
            incoming.position(start + read);
        }
    }
}
