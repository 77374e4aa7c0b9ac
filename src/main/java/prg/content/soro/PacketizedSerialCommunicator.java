package prg.content.soro;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import prg.innards.appcore.iUpdateable;

/**
 * Frames messages with StreamPacketizer over the device behind transmit and receiveInto, and
 * passes each decoded message to every listener.
 */
public abstract class PacketizedSerialCommunicator implements iUpdateable {
    protected ByteBuffer outgoing;
    protected ByteBuffer incoming;
    protected byte[] messageBuffer; // used as input and output from packetizer/depacketizer
    protected Charset US_ASCII;
    protected List<iPacketizedSerialListener> listeners;

    public PacketizedSerialCommunicator(int maxPacketSize, int messageBufferSize) {
        this.listeners = new LinkedList<iPacketizedSerialListener>();
        // outgoing should be twice the size to account for byte escaping
        this.outgoing = ByteBuffer.allocate(maxPacketSize * 2 + 20);
        this.incoming = ByteBuffer.allocate(messageBufferSize);
        // messages come in and out through this buffer, so sized to the max packet size
        // Assuming that user code has enough common sense to unpack message after processing it
        // shouldn't need 2x as large
        messageBuffer = new byte[maxPacketSize];
        US_ASCII = Charset.forName("US-ASCII");
    }

    /**
     * Read all available messages from serial port and process.
     * Keep reading and processing until no more full messages available.
     */
    public void update() {
        boolean activity = true;
        // Repeats while the last pass decoded any message. A pass that decodes none ends the
        // update.
        while (activity) {
            activity = false;
            receiveInto(incoming);
            // Flip to read mode for decoding, then compact back to write mode so a partial packet
            // stays at the front for the next read.
            incoming.flip();
            int length;
            while ((length = StreamPacketizer.processIncoming(incoming, messageBuffer)) != -1) {
                processMessage(messageBuffer, length);
                activity = true;
            }
            incoming.compact();
        }
    }

    public void sendMessage(String s) {
        byte[] bytes = s.getBytes(US_ASCII);
        sendMessage(bytes);
    }

    public String messageToString(byte[] message, int length) {
        try {
            return new String(message, 0, length, US_ASCII);
        } catch (Exception e) {
            System.out.println("Error converting serial message to string:");
            e.printStackTrace();
        }
        return null;
    }

    public void sendMessage(byte[] message) {
        // Anything left from a previous send is discarded before encoding.
        outgoing.clear();
        StreamPacketizer.encode(message, outgoing);
        outgoing.flip();

        transmit(outgoing);

        // this might get changed later, so just check for now
        if (outgoing.hasRemaining()) {
            System.out.println("SerialCommunicator Error, expected transmit to empty entire buffer each time..");

        }
    }

    /*
    Implementations should write up to outgoing.remaining() bytes to device
    For example:
         int start = outgoing.position(); // outgoing already has correct limit set
         int wrote = device.write(outgoing, start, outgoing.remaining());
         outgoing.position(start+wrote);
     */
    protected abstract void transmit(ByteBuffer outgoing);

    /*
    Implementations should get all available incoming bytes from device
    and write up to incoming.remaining() bytes into the incoming bytebuffer.
    For example:
         int start = incoming.position();
		 int read = device.read(incoming, start, incoming.remaining());
		 incoming.position(start+read);
     */
    protected abstract void receiveInto(ByteBuffer incoming);

    protected void processMessage(byte[] message, int length) {
        // Every listener gets the same shared array. Only the first length bytes are valid, and
        // the next message overwrites them.
        for (iPacketizedSerialListener listener : listeners) {
            listener.processMessage(message, length);
        }
    }

    public void addListener(iPacketizedSerialListener listener) {
        // A listener already registered (by equals) is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(iPacketizedSerialListener listener) {
        listeners.remove(listener);
    }

    public interface iPacketizedSerialListener {
        public void processMessage(byte[] message, int length);
    }

}
