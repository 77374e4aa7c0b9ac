/*
 * Frames byte messages for a byte stream and recovers them from a received buffer. A frame is
 * HEADER, a two-byte total frame length, the payload with each HEADER or ESCAPE byte replaced by
 * ESCAPE plus that byte XORed with ESCAPE_XOR_WITH, and then a two-byte sum of the payload bytes
 * as sent. encode writes one frame at the target position. processIncoming is called again and
 * again on a buffer in read mode: it skips bytes up to a header, decodes one complete frame into
 * the caller's array and moves the position past it.
 */
package prg.content.tega.alpha;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class StreamPacketizer {
	public static boolean encode(byte[] message, ByteBuffer target) {
		try {
			// Being a char, the checksum wraps modulo 65536, and bytes are added sign-extended,
			// the same way the decoder adds them.
			char sum = 0;
			final int startPos = target.position();
			target.put(HEADER);				// Write the packet start.
			target.putChar((char)0);		// Write a dummy 2 bytes for the size.
			for (int i = 0; i < message.length; i++) {
				byte b = message[i];
				if((b == HEADER) ||(b == ESCAPE)) {
					target.put(ESCAPE);
					// The checksum covers the bytes as written, so both the escape byte and the
					// XORed byte are summed.
					sum += ESCAPE;
					b = (byte)(b ^ ESCAPE_XOR_WITH);
				}
				target.put(b);
				sum += b;
			}
			// The length counts the whole frame, including header and checksum. Example: message
			// {0x01, 0x7E} writes 1+2+3 = 6 bytes so far, giving length 8 and checksum
			// 0x01+0x7D+0x5E = 220.
			int length = target.position() - startPos + 2;
			if(length > 65535) { 
				System.out.println("SerialCommunication: Failed to encode message, length > 65535");
				return false;
			}
			// The absolute put fills the placeholder without moving the position, so the checksum
			// lands right after the payload.
			target.putChar(startPos + 1, (char) length);
			target.putChar(sum);
			return true;
		} catch(BufferOverflowException e) {
			System.out.println("SerialCommunication: Failed to encode message, not enough room in target buffer");
			return false;
		}
	}

	/**
	 * Returns true once the bytes from position to limit cover the whole reported frame; at least
	 * three bytes are needed just to read the length.
	 */
	private static boolean hasEnoughData(final ByteBuffer data) {
		if(data.get(data.position()) != HEADER) {
			throw new RuntimeException("SerialCommunicator: Error, hasEnoughData must be called at the start of potentially valid packet");
		}
		if(data.remaining() < 3) {
			return false;
		}
		final char length = data.getChar(data.position() + 1);
		if (data.limit() - data.position() >= length) {
			return true;
		}
		return false;
	}

	private static int nextHeader(final ByteBuffer data, final int searchFrom) {
		// Linear scan up to the limit; a start at or past the limit returns -1 at once.
		for(int i = searchFrom; i < data.limit(); i++) {
			if(data.get(i) == HEADER) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * If no header is found, position stays where it was. If the frame at the header is still
	 * incomplete and a later HEADER exists within its payload, the later one is taken instead of waiting.
	 */
	private static void moveToNextViableHeader(ByteBuffer data) {
		final int next = nextHeader(data,data.position());
		if(next != -1) {
			if(next != data.position()) {
				System.out.println("Dropping " + (next - data.position()) + " bytes to get to next header");
			}
			data.position(next);
			if(!hasEnoughData(data)) {
				final int later = nextHeader(data,data.position() + 3);
				// The frame's checksum would start at next + length - 2, so a header before that
				// lies inside the frame's claimed body. Example: length 20 at index 100 gives up
				// any header found from 103 to 117.
				if(later != -1 && later < next + data.getChar(next + 1) - 2) {
					System.out.println("Dropping packet with reported length "  + (int)data.getChar(next + 1) + ", not enough bytes yet and another header present later in buffer");
					data.position(later);
				}
			}
		}
	}

	private static int extractPacket(final ByteBuffer data, final byte[] extractedInplace) {
		if(data.get(data.position()) != HEADER) {
			throw new RuntimeException("SerialCommunicator: Error, extractPacket must be called at the start of potentially valid packet");
		}
		try {
			final int length = data.getChar(data.position() + 1);
			char sum = 0;
			int sourceIndex = data.position() + 3;
			int targetIndex = 0;
			int messageEnd = data.position() + length - 2;	// First byte after real data, i.e. checksum.
			
			// Each ESCAPE also consumes the next byte, and both are summed before the XOR,
			// mirroring encode.
			while(sourceIndex < messageEnd) {
				byte b = data.get(sourceIndex);
				sum += b;
				if(b == ESCAPE) {
					sourceIndex++;
					if(sourceIndex >= messageEnd) {
						System.out.println("SerialCommunicator: Error, last byte in data was an escape!");
						return -1;
					}
					b = data.get(sourceIndex);
					if(b == ESCAPE) {
						System.out.println("SerialCommunicator: Error, escaped value was an escape!");
						return -1;
					}
					sum += b;
					b = (byte)(b ^ ESCAPE_XOR_WITH);
				}
				sourceIndex++;
				extractedInplace[targetIndex++] = b;
			}
			final char reportedSum = data.getChar(messageEnd);
			if(reportedSum != sum) {
				System.out.println("SerialCommunicator: Error, computed checksum(" + (int)sum + ") does not match reported(" + (int)reportedSum + ")!");
				return -1;
			}
			// The position moves only on success, so a failed frame stays for the caller to skip.
			data.position(data.position() + length);
			return targetIndex;
		} catch(ArrayIndexOutOfBoundsException e) {
			System.out.println("SerialCommunicator: Error, inplace message receiving byte[] too small!");
			return -1;
		} catch(IndexOutOfBoundsException e) {
			System.out.println("SerialCommunicator: Error, reported length out of range!");
			return -1;
		} catch(BufferOverflowException e) {
			System.out.println("SerialCommunicator: Error, buffer overflow trying to extract message!");
			return -1;
		}
	}
	private static boolean isAtHeader(ByteBuffer data) {
		if(data.position() >= data.limit() || data.get(data.position()) != HEADER) {
			return false;
		}
		return true;
	}
	public static int processIncoming(ByteBuffer data, byte[] extractedInplace) {
		int messageLength = -1;
		moveToNextViableHeader(data);
		// An incomplete frame at a header ends the loop with the position left on it, so a later
		// call can retry once more bytes have arrived.
		while(messageLength == -1 && isAtHeader(data) && hasEnoughData(data)) {
			messageLength = extractPacket(data,extractedInplace);
			if(messageLength == -1) {
				// Consumes the failing header so that the next search finds a later one and not
				// the same one again.
				data.get();		// Skip beyond header.
				moveToNextViableHeader(data);
			}
		}
		// With no header left, the remaining bytes can never start a frame, so the buffer is
		// emptied.
		if(messageLength == -1 && !isAtHeader(data) && data.remaining() > 0) {
			System.out.println("SerialCommunicator: Error, dropping all data (" + data.remaining() + " bytes), no viable headers, first 10 bytes dropped:");
			for(int i = 0; i < Math.min(10,data.remaining()); i++) {
				System.out.print(" " + ((int)data.get(data.position() + i) & 0xFF));
			}
			System.out.println();
			data.position(0);
			data.limit(0);
		}
		return messageLength;
	}
	/**
	 * The encoder and decoder must share these three values for frames to round-trip.
	 */
	private static final byte HEADER			= 0x7E;
	private static final byte ESCAPE			= 0x7D;
	private static final byte ESCAPE_XOR_WITH	= 0x20;
};
