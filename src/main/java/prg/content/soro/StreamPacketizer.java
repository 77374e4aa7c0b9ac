package prg.content.soro;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * A utility for encoding and decoding messages over a byte stream
 * Useful for any kind of serial, wifi, or other streaming protocol.
 * See encode(), and processIncoming() for more information
 */
public class StreamPacketizer {
    // packetizing object
    // Sent form is: <header><2 byte length, including checksum><data bytes><checksum>
    // checksum is just 16bit unsigned sum of byte values (escaped bytes count as 2)

    private static final byte HEADER = 0x7e;
    /**
     * The length field counts the whole frame: header, the 2 length bytes, escaped data and
     * checksum. Both 2-byte fields use the buffer's byte order, big-endian unless changed. The
     * checksum adds each sent byte sign-extended, modulo 65536, so 0xFF adds 0xFFFF.
     */
    private static final byte ESCAPE = 0x7d;
    private static final byte ESCAPE_XOR_WITH = 0x20;

    /**
     * Put message data into targetBuffer, wrapping it in a header, length, footer, and escaping header and escape bytes
     *
     * @param message      message to encode
     * @param targetBuffer buffer that will be ready for transmit (input into transmitBuffer in user code). should start out in ready to write mode.
     * @return true if succeeded, false if there was a buffer overflow
     */
    public static boolean encode(byte[] message, ByteBuffer targetBuffer) {
        // Example: message {0x01, 0x7e} encodes as 7e 00 08 01 7d 5e 00 dc. Length 8 = 1+2+3+2,
        // and checksum 0x01+0x7d+0x5e = 0xdc.
        try {
            char checksum = 0;
            int start = targetBuffer.position();
            targetBuffer.put(HEADER);
            // length of 0 will be replaced later
            targetBuffer.putChar((char) 0);
            for (int i = 0; i < message.length; i++) {
                byte b = message[i];
                // need to escape this header
                if (b == HEADER || b == ESCAPE) {
                    targetBuffer.put(ESCAPE);
                    checksum += ESCAPE;
                    // 0x7e is sent as 7d 5e and 0x7d as 7d 5d. Both sent bytes count toward the
                    // checksum.
                    b = (byte) (b ^ ESCAPE_XOR_WITH);
                }
                targetBuffer.put(b);
                checksum += b;
            }
            // need to add 2 for the checksum
            int length = targetBuffer.position() - start + 2;
            if (length > 65535) {
                System.out.println("SerialCommunication: Failed to encode message, length > 65535");
                return false;
            }
            // Absolute put fills the placeholder at start+1 without moving the position.
            targetBuffer.putChar(start + 1, (char) length);
            targetBuffer.putChar(checksum);
            return true;
        } catch (BufferOverflowException e) {
            System.out.println("SerialCommunication: Failed to encode message, not enough room in target buffer");
            return false;
        }
    }

    private static boolean hasEnoughData(ByteBuffer data) {
        // Precondition: a header at position, which must be below limit.
        if (data.get(data.position()) != HEADER) {
            throw new RuntimeException("SerialCommunicator: Error, hasEnoughData must be called at the start of potentially valid packet");
        }
        // need 3 bytes for this to be potentially valid.
        if (data.remaining() < 3) {
            return false;
        }
        int length = data.getChar(data.position() + 1);
        // if current position is off by length or greater, not enough data
        if ((data.limit() - data.position()) >= length) {
            return true;
        }
        // not a full packet yet
        return false;

    }

    /**
     * @param data             data buffer, assumed to be in ready to read mode
     * @param extractedInplace will have polluted contents if an error occurs
     * @return -1 if an error occurred (perhaps a false header was found) or number of bytes read to extractedInplace
     */
    private static int extractPacket(ByteBuffer data, byte[] extractedInplace) {
        // should be at start of packet. current byte should be header
        if (data.get(data.position()) != HEADER) {
            throw new RuntimeException("SerialCommunicator: Error, extractPacket must be called at the start of potentially valid packet");
        }
        try {
            int length = data.getChar(data.position() + 1);

            // idxs
            char checksum = 0;
            int bufferIndex = data.position() + 3;
            int dataIndex = 0;
            // The checksum occupies the last 2 bytes. Example: length 8 at position 0 puts data at
            // 3..5 and the checksum at 6..7.
            int checksumIndex = data.position() + length - 2;
            while (bufferIndex < checksumIndex) {
                byte b = data.get(bufferIndex);
                // Adds bytes as sent, escape and escaped byte both, matching encode.
                checksum += b;
                if (b == ESCAPE) {
                    bufferIndex++;
                    if (bufferIndex >= checksumIndex) {
                        System.out.println("SerialCommunicator: Error, last byte in data was an escape!");
                        return -1;
                    }
                    b = data.get(bufferIndex);
                    // double escape
                    if (b == ESCAPE) {
                        System.out.println("SerialCommunicator: Error, escaped value was an escape!");
                        return -1;
                    }
                    checksum += b;
                    b = (byte) (b ^ ESCAPE_XOR_WITH);
                }
                bufferIndex++;
                // extractedInplace must hold the unescaped data. If it is too small, the catch
                // returns -1.
                extractedInplace[dataIndex] = b;
                dataIndex++;
            }
            // now extract checksum and compare
            char reportedChecksum = data.getChar(checksumIndex);
            if (reportedChecksum != checksum) {
                System.out.println("SerialCommunicator: Error, computed checksum(" + (int) checksum + ") does not match reported(" + (int) reportedChecksum + ")!");
                return -1;
            }
            // all good..
            data.position(data.position() + length);
            return dataIndex;

            // these exceptions could be thrown if a character is accessed outside of the buffer
            // in more naturally written code
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("SerialCommunicator: Error, inplace message receiving byte[] too small!");
            return -1;
        } catch (BufferOverflowException e) {
            System.out.println("SerialCommunicator: Error, buffer overflow trying to extract message!");
            return -1;
        } catch (IndexOutOfBoundsException e) {
            System.out.println("SerialCommunicator: Error, reported length out of range trying to extract message!");
            return -1;
        }
    }

    /**
     * Attempts to find next header, starting at searchFrom (inclusive)
     *
     * @param data
     * @return index of the next header, or -1 if none
     */
    private static int nextHeader(ByteBuffer data, int searchFrom) {
        for (int i = searchFrom; i < data.limit(); i++) {
            if (data.get(i) == HEADER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * after this call, data position should be at the next header, if there is one
     *
     * @param data
     */
    private static void moveToNextViableHeader(ByteBuffer data) {
        // check for header at current position
        int nextHeader = nextHeader(data, data.position());
        // With no header anywhere the position stays put, and processIncoming then drops the data.
        if (nextHeader != -1) {
            if (nextHeader != data.position()) {
                System.out.println("Dropping " + (nextHeader - data.position()) + " bytes to get to next header");
            }
            // got good header, or no more headers
            data.position(nextHeader);
            // not enough data yet, double check to see if there is a later header
            if (!hasEnoughData(data)) {
                int laterHeader = nextHeader(data, data.position() + 3);
                if (laterHeader != -1 && laterHeader != data.position() + data.getChar(data.position() + 1) - 2) {
                    System.out.println("Dropping packet with reported length " + (int) data.getChar(nextHeader + 1) + ", not enough bytes yet and another header present later in buffer");
                    data.position(laterHeader);
                }
            }
        }
    }

    /**
     * @param data
     * @return true if buffer is at a header
     */
    private static boolean isAtHeader(ByteBuffer data) {
        if(data.position() < data.limit() &&  data.get(data.position()) == HEADER) {
            return true;
        }
        return false;
    }

    /**
     * Reads or attempts to read all viable packets in data.
     *
     * @param data             must be in ready to read mode
     * @param extractedInplace must be large enough to hold the largest possible message
     * @return length of message or -1 if was unable to extract a message
     */
    public static int processIncoming(ByteBuffer data, byte[] extractedInplace) {
        int length = -1;

        moveToNextViableHeader(data);
        // now loop over packets and try to extract
        while (length == -1 && isAtHeader(data) && hasEnoughData(data)) {
            length = extractPacket(data, extractedInplace);
            // if error occurred, need to move past the header and search for the next one
            if (length == -1) {
                // move at least one byte forward, so another header can be found next time
                data.get();
                moveToNextViableHeader(data);
            }
        }
        // now if there is an error (length == -1) we should drop all
        // remaining data, unless we are at a header (waiting for more data)
        if(length == -1 && !(isAtHeader(data)) && data.remaining() > 0) {
            System.out.println("SerialCommunicator: Error, dropping all data ("+data.remaining()+" bytes), no viable headers, first 10 bytes dropped:");
            for(int i = 0; i < Math.min(10, data.remaining()); i++) {
                System.out.print(" " + (data.get(data.position()+i) & 0xff));
            }
            System.out.println();
            // Position and limit 0 empty the buffer, so the caller's compact keeps nothing.
            data.position(0);
            data.limit(0);
        }

        return length;
    }
}
