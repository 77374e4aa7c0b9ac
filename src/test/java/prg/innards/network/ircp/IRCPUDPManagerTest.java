/*
 * Runs several IRCPUDPManager instances for modules of robot 101 on this machine and checks how
 * sub-packets travel between them. Typed values and arrays written through IRCPUDPSender must read
 * back the same through ByteBuffer and IRCPUDPUtils. A ping sweep must produce an
 * address-resolution reply carrying module 3's port and address. A packet sent to multicast
 * channel 0xC8 must reach each ChannelCapture but not a plain handler for the same types. The
 * Capture handlers copy the payloads, and updateUntil keeps calling the managers' update until a
 * condition holds.
 */
package prg.innards.network.ircp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;

/**
 * Modules of robot 101 on 127.0.0.1, each with a manager of its own (ports 60735 to 60738).
 */
public class IRCPUDPManagerTest
{
	@BeforeClass
	public static void stayOnThisMachine()
	{
		// This is set before any manager in this class is made, so every module here uses
		// 127.0.0.1.
		InnardsDefaults.setCommandLineProperty("IRCP.address", "127.0.0.1");
	}

	/** Keeps a copy of the payload of each sub-packet of its type, and who sent it. */
	static class Capture extends SafePacketHandler
	{
		private static final long serialVersionUID = 1L;
		final List<ByteBuffer> payloads = new ArrayList<ByteBuffer>();
		byte from;

		Capture(int major, int minor)
		{
			super("capture", null, (byte) major, (byte) minor);
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length)
		{
			from = getSender(bb);
			// put copies all of bb's remaining bytes and throws BufferOverflowException if there
			// are more than length. flip then makes the copy readable from its start.
			ByteBuffer copy = ByteBuffer.allocate(length);
			copy.put(bb);
			copy.flip();
			payloads.add(copy);
		}
	}

	/** Keeps the payloads sent to multicast channel 200 as major 0x91, minor 1. */
	static class ChannelCapture extends IRCPUDPReceiver.MulticastPacketHandler
	{
		private static final long serialVersionUID = 1L;
		final List<ByteBuffer> payloads = new ArrayList<ByteBuffer>();
		byte from;

		ChannelCapture()
		{
			// Channel 0xC8 is 200 read as an unsigned byte.
			super((byte) 0xC8, "channel capture", null, (byte) 0x91, (byte) 1);
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length)
		{
			from = getSender(bb);
			payloads.add(ByteBuffer.allocate(length).put(bb).flip());
		}
	}

	/** Updates the managers until done, for at most 5 s. */
	static void updateUntil(BooleanSupplier done, IRCPUDPManager... managers) throws InterruptedException
	{
		// Each round updates every given manager and then sleeps 5 ms. If done is still false at
		// the deadline, the assertTrue below fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			for (IRCPUDPManager m : managers)
			{
				m.update();
			}
			Thread.sleep(5);
		}
		assertTrue("received in time", done.getAsBoolean());
	}

	@Test
	public void twoModulesExchangeEachKindOfSubPacket() throws InterruptedException
	{
		IRCPUDPManager a = new IRCPUDPManager((byte) 101, (byte) 1);
		IRCPUDPManager b = new IRCPUDPManager((byte) 101, (byte) 2);
		// Each Capture takes one minor of major 7, so each sub-packet of the single packet lands
		// in its own list.
		Capture numbers = new Capture(7, 1), named = new Capture(7, 2), names = new Capture(7, 3), reply = new Capture(7, 4);
		b.add(numbers);
		b.add(named);
		b.add(names);
		a.add(reply);

		IRCPUDPSender toB = a.senderFor((byte) 2);
		toB.startSubPacket((byte) 7, (byte) 1);
		toB.write(-42);
		toB.write(1.5f);
		toB.write(1L << 40);
		toB.write('\u20ac');
		// With an offset and a count, only part of the source is sent: from {9,8,7,6}, offset 1
		// and count 2 send 8 and 7. The ByteBuffer form below sends 3 and 4, and the int form
		// sends 6 and 7.
		toB.write(new byte[] {9, 8, 7, 6}, 1, 2);
		toB.write(ByteBuffer.wrap(new byte[] {1, 2, 3, 4}), 2, 2);
		toB.write(new int[] {5, 6, 7}, 1, 2);
		toB.finishSubPacket();
		toB.startSubPacket((byte) 7, (byte) 2);
		toB.write("k\u00e9y");
		// Only entries 1 and 2 of the matched arrays are sent. readIndexedFloatArray therefore
		// returns 2, with indices 4 and 9 and values -2 and 7, and the unused slots stay 0.
		toB.writeIndexedMatchedArrays(new int[] {3, 4, 9}, new float[] {0.5f, -2f, 7f}, 1, 2);
		toB.finishSubPacket();
		toB.startSubPacket((byte) 7, (byte) 3);
		// The payload is int and string pairs; readIndexedStringArray maps index 0 to "head" and
		// index 1 to the empty string.
		toB.write(0);
		toB.write("head");
		toB.write(1);
		toB.write("");
		toB.finishSubPacket();
		// All three sub-packets go out in one packet, and the wait below is on the last capture,
		// names.
		toB.finishPacketAndSend();
		updateUntil(() -> names.payloads.size() == 1, b);

		ByteBuffer n = numbers.payloads.get(0);
		assertEquals(-42, n.getInt());
		assertEquals(1.5f, n.getFloat(), 0);
		assertEquals(1L << 40, n.getLong());
		assertEquals('\u20ac', n.getChar());
		assertEquals(8, n.get());
		assertEquals(7, n.get());
		assertEquals(3, n.get());
		assertEquals(4, n.get());
		assertEquals(6, n.getInt());
		assertEquals(7, n.getInt());
		// The payload is 4+4+8+2+1+1+1+1+4+4 = 30 bytes, and nothing follows it.
		assertEquals(0, n.remaining());

		ByteBuffer k = named.payloads.get(0);
		assertEquals("k\u00e9y", IRCPUDPUtils.readString(k));
		float[] vals = new float[5];
		int[] indices = new int[5];
		assertEquals(2, IRCPUDPUtils.readIndexedFloatArray(vals, indices, k, k.remaining()));
		assertArrayEquals(new int[] {4, 9, 0, 0, 0}, indices);
		assertArrayEquals(new float[] {-2f, 7f, 0, 0, 0}, vals, 0);

		String[] strings = new String[5];
		ByteBuffer s = names.payloads.get(0);
		assertEquals(2, IRCPUDPUtils.readIndexedStringArray(strings, indices, s, s.remaining()));
		assertEquals("head", strings[0]);
		assertEquals("", strings[1]);
		assertEquals(1, indices[1]);

		// b answers whoever sent, as the motor server does
		assertEquals(1, numbers.from);
		b.senderFor(numbers.from).send((byte) 7, (byte) 4, new float[] {1, 2, 3});
		updateUntil(() -> reply.payloads.size() == 1, a);
		float[] xyz = new float[4];
		ByteBuffer r = reply.payloads.get(0);
		// readFloatArray returns 3 and fills only the first three slots of the four-slot array.
		assertEquals(3, IRCPUDPUtils.readFloatArray(xyz, r, r.remaining()));
		assertArrayEquals(new float[] {1, 2, 3, 0}, xyz, 0);
		assertEquals(2, reply.from);
	}

	@Test
	public void aPingSweepRequestIsAnsweredWithTheModulesAddress() throws InterruptedException
	{
		IRCPUDPManager asking = new IRCPUDPManager((byte) 101, (byte) 52);
		IRCPUDPManager found = new IRCPUDPManager((byte) 101, (byte) 3);
		asking.addressResolution.setRecordPacketInfo(true);
		Capture replies = new Capture(IRCPConstants.ADDRESS_RESOLUTION.MAJOR_TYPE, IRCPConstants.ADDRESS_RESOLUTION.REPLY);
		asking.addressResolution.addHandler(replies);
		// Each of asking's address-resolution senders sends an empty 0xff/0 sub-packet once for
		// each byte value 0 to 254 passed to finishPacketAndSend, which covers module 3.
		for (int i = 0; i < 255; i++)
		{
			for (IRCPUDPSender s : asking.addressResolutionSenders)
			{
				s.startSubPacket((byte) 0xff, (byte) 0);
				s.finishSubPacket();
				s.finishPacketAndSend((byte) i);
			}
		}
		// Packet recording was switched on above. Both managers are updated so that found can
		// answer, and the wait ends once lastPacketFromModule(3) is not null.
		updateUntil(() -> asking.addressResolution.lastPacketFromModule(3) != null, asking, found);

		ByteBuffer reply = null;
		for (ByteBuffer p : replies.payloads)
		{
			// Replies from other modules may be captured too, so the one whose module-id byte is 3
			// is picked.
			if (p.get(IRCPConstants.ADDRESS_RESOLUTION.MODULE_ID_OFFSET) == 3)
			{
				reply = p;
			}
		}
		assertNotNull(reply);
		// The port is read as an unsigned 16-bit value with & 0xffff: a short of -4801, for
		// example, gives 60735.
		int port = reply.getShort(IRCPConstants.ADDRESS_RESOLUTION.PORT_OFFSET) & 0xffff;
		assertEquals(IRCPUDPUtils.portFor((byte) 101, (byte) 3), port);
		byte[] ip = new byte[4];
		reply.position(IRCPConstants.ADDRESS_RESOLUTION.IP_OFFSET);
		reply.get(ip);
		assertArrayEquals(new byte[] {127, 0, 0, 1}, ip);
		// After resolution, asking's sender for module 3 targets the port and address taken from
		// the reply.
		assertEquals(port, asking.senderFor((byte) 3).getSender().getPort());
		assertEquals("127.0.0.1", asking.senderFor((byte) 3).getSender().getRemoteIP());
	}

	@Test
	public void aMulticastPacketReachesEveryModuleListeningToItsChannel() throws InterruptedException
	{
		IRCPUDPManager sending = new IRCPUDPManager((byte) 101, (byte) 10);
		IRCPUDPManager one = new IRCPUDPManager((byte) 101, (byte) 11);
		IRCPUDPManager other = new IRCPUDPManager((byte) 101, (byte) 12);
		Capture direct = new Capture(0x91, 1);
		one.add(direct);
		List<ChannelCapture> listening = new ArrayList<ChannelCapture>();
		for (IRCPUDPManager m : new IRCPUDPManager[] {one, other})
		{
			ChannelCapture c = new ChannelCapture();
			m.add(c);
			listening.add(c);
		}
		sending.senderFor((byte) 0xC8).send((byte) 0x91, (byte) 1, 2024);
		updateUntil(() -> listening.get(0).payloads.size() == 1 && listening.get(1).payloads.size() == 1, one, other);
		for (ChannelCapture c : listening)
		{
			assertEquals(2024, c.payloads.get(0).getInt());
			assertEquals(10, c.from);
		}
		// direct is registered on one for the same major and minor yet receives nothing, so the
		// channel packet reached only the multicast handlers.
		assertEquals(0, direct.payloads.size());
	}
}
