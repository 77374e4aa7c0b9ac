/*
 * Holds the packet framing shared by the serial communicators, so subclasses supply only transmit
 * and receiveInto. update pulls bytes into the incoming buffer and decodes every complete packet
 * with StreamPacketizer into a reused message buffer. Each packet goes to the listeners, and any
 * partial packet is kept for the next call. sendMessage encodes into the outgoing buffer and
 * expects transmit to send all of it.
 */
package prg.content.tega.alpha;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import prg.innards.appcore.iUpdateable;

/**
 * Abstract class for Serial Communication.
 */
public abstract class PacketizedSerialCommunicator implements iUpdateable {

    protected ByteBuffer outgoing;
    protected ByteBuffer incoming;
    protected byte[] messageBuffer;
    protected Charset US_ASCII;

    // Listener mechanism
    protected List<iPacketizedSerialListener> listeners = new LinkedList<>();
    /**
     * Listeners get the reused message buffer, where only the first length bytes are valid and
     * only during the call.
     */
    public interface iPacketizedSerialListener{
        void processMessage(byte[] message, int length);
    }

    /**
     * The outgoing buffer is twice the maximum packet plus 20, so 150 gives 320 bytes.
     */
    public PacketizedSerialCommunicator(int maxPacketSize, int messageBufferSize) {

        // Set up outgoing buffer used to send packets
        outgoing = ByteBuffer.allocate(maxPacketSize*2 + 20);

        // Set up incoming ring buffer to receive serial input
        incoming = ByteBuffer.allocate( messageBufferSize );

        // Set up message buffer used to process incoming packets
        messageBuffer = new byte[maxPacketSize];

        // Set up Character set to be used for byte to String encoding
        US_ASCII = Charset.forName("US-ASCII");
    }

    @Override
    public void update() {
        // Passes repeat while the previous pass decoded a message, so a burst of data is drained
        // in one update.
        boolean activity = true;
        while (activity) {
            activity = false;
            receiveInto(incoming);
            // Between calls, incoming stays in write mode. flip exposes the received bytes for
            // decoding, and compact moves leftover bytes to the front and restores write mode,
            // which receiveInto implementations rely on.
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
            return new String(message,0,length,US_ASCII);
        } catch (Exception e) {
            System.out.println("Error converting serial message to string:");
            e.printStackTrace();
            return null;
        }
    }

    public void sendMessage(byte[] message) {
        outgoing.clear();
        StreamPacketizer.encode(message, outgoing);
        outgoing.flip();
        transmit(outgoing);
        if (outgoing.hasRemaining())
            System.out.println("SerialCommunicator Error, expected transmit to empty entire buffer each time..");
    }

    protected abstract void transmit(ByteBuffer outgoing);

    protected abstract void receiveInto(ByteBuffer incoming);

    protected void processMessage(byte[] message, int length) {
        for(iPacketizedSerialListener listener : listeners) {
            listener.processMessage(message, length);
        }
    }

    public void addListener(iPacketizedSerialListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(iPacketizedSerialListener listener){
        listeners.remove(listener);
    }
}
