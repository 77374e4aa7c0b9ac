package prg.content.tega.alpha;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/** The serial link's packets: frames that arrive in pieces, a broken length, and a link without its port. */
public class PacketizedSerialTest {

	/** 121 data bytes make a frame of 126 bytes, whose length field holds the header value 0x7e. */
	static final byte[] MESSAGE = new byte[121];
	static {
		Arrays.fill(MESSAGE, (byte) 'a');
	}

	/** feeds frame to a receive buffer in two reads, as PacketizedSerialCommunicator.update does; the second read's result */
	static int receiveInTwoReads(byte[] frame, boolean tega) {
		ByteBuffer incoming = ByteBuffer.allocate(700);
		byte[] message = new byte[150];
		incoming.put(frame, 0, 60).flip();
		assertEquals("the frame is not complete yet", -1,
				tega ? StreamPacketizer.processIncoming(incoming, message) : prg.content.soro.StreamPacketizer.processIncoming(incoming, message));
		incoming.compact().put(frame, 60, frame.length - 60).flip();
		return tega ? StreamPacketizer.processIncoming(incoming, message) : prg.content.soro.StreamPacketizer.processIncoming(incoming, message);
	}

	@Test
	public void aFrameOf126BytesInTwoReadsIsReceivedWhole() {
		ByteBuffer frame = ByteBuffer.allocate(300);
		StreamPacketizer.encode(MESSAGE, frame);
		assertEquals(126, frame.position());
		assertEquals(121, receiveInTwoReads(Arrays.copyOf(frame.array(), 126), true));

		frame.clear();
		prg.content.soro.StreamPacketizer.encode(MESSAGE, frame);
		assertEquals("Soro's link", 121, receiveInTwoReads(Arrays.copyOf(frame.array(), 126), false));
	}

	@Test
	public void aFrameWhoseLengthReadsZeroIsDroppedAndTheNextIsReceived() {
		ByteBuffer incoming = ByteBuffer.allocate(50);
		incoming.put(new byte[] { 0x7e, 0, 0 });
		StreamPacketizer.encode("hi".getBytes(), incoming);
		incoming.flip();
		assertEquals(2, StreamPacketizer.processIncoming(incoming, new byte[150]));
	}

	@Test
	public void aDesktopLinkWhosePortDoesNotOpenSendsAndReadsNothing() {
		DesktopPacketizedSerialCommunicator link = new DesktopPacketizedSerialCommunicator("no-such-serial-port", 57600);
		link.sendMessage("Hello");
		link.update();
	}
}
