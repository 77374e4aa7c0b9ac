package prg.innards.network.ircp;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends IRCP packets to one destination id through its manager's socket. Each thread builds its
 * own packet, so threads sharing a sender don't mix their sub-packets.
 * <p>
 * The destination is a module (the packet goes to the module's address and port, which the
 * manager keeps current), or, for ids of 128 and above, a multicast channel (the packet goes to
 * every module port of the robot at the manager's address). The manager's address resolution
 * sender sends each packet to the port of the module named in its destination byte.
 */
public class IRCPUDPSender implements IRCPSender, IRCPConstants
{
	/** Where a packet is sent. */
	enum Target
	{
		/** to the endpoint */
		MODULE,
		/** to the endpoint's address, at the port of the packet's destination module */
		DESTINATION_PORT,
		/** to the endpoint's address, at every module port of the robot */
		ALL_MODULES
	}

	/** The address and port that a sender sends to. */
	public static final class UDPSender
	{
		final InetSocketAddress address;

		UDPSender(InetSocketAddress address)
		{
			this.address = address;
		}

		public String getRemoteIP()
		{
			return address.getAddress().getHostAddress();
		}

		public int getPort()
		{
			return address.getPort();
		}
	}

	/** One thread's packet under construction. */
	private static final class Packet
	{
		final ByteBuffer buffer = ByteBuffer.allocate(IRCPUDPUtils.MAX_PACKET_LENGTH);
		int subPacketStart = -1;
	}

	private final IRCPUDPManager manager;
	private final byte destination;
	private final Target target;
	private volatile UDPSender udp;
	private final AtomicInteger sequence = new AtomicInteger();
	private final ThreadLocal<Packet> packets = ThreadLocal.withInitial(Packet::new);

	IRCPUDPSender(IRCPUDPManager manager, byte destination, Target target, InetSocketAddress address)
	{
		this.manager = manager;
		this.destination = destination;
		this.target = target;
		this.udp = new UDPSender(address);
	}

	/** The address and port this sender sends to. */
	public UDPSender getSender()
	{
		return udp;
	}

	void setAddress(InetSocketAddress address)
	{
		if (!address.equals(udp.address))
		{
			udp = new UDPSender(address);
		}
	}

	/** The current thread's packet, with room left for the packet header. */
	private Packet packet()
	{
		Packet p = packets.get();
		if (p.buffer.position() == 0)
		{
			p.buffer.position(HEADER_LENGTH);
		}
		return p;
	}

	public void startSubPacket(byte major, byte minor)
	{
		Packet p = packet();
		p.subPacketStart = p.buffer.position();
		p.buffer.put(major);
		p.buffer.put(minor);
		p.buffer.putShort((short) 0);
	}

	public void write(int i)
	{
		packet().buffer.putInt(i);
	}

	public void write(float f)
	{
		packet().buffer.putFloat(f);
	}

	public void write(long l)
	{
		packet().buffer.putLong(l);
	}

	public void write(char c)
	{
		packet().buffer.putChar(c);
	}

	public void write(String s)
	{
		IRCPUDPUtils.writeString(packet().buffer, s);
	}

	public void write(byte[] a, int offset, int length)
	{
		packet().buffer.put(a, offset, length);
	}

	public void write(ByteBuffer b, int start, int length)
	{
		ByteBuffer bytes = b.duplicate();
		bytes.limit(start + length);
		bytes.position(start);
		packet().buffer.put(bytes);
	}

	/** Writes a[offset] to a[offset+length-1] as ints. */
	public void write(int[] a, int offset, int length)
	{
		ByteBuffer bb = packet().buffer;
		for (int i = offset; i < offset + length; i++)
		{
			bb.putInt(a[i]);
		}
	}

	/** Writes (index, value) pairs, an int and a float each, for all of indices. */
	public void writeIndexedMatchedArrays(int[] indices, float[] values)
	{
		writeIndexedMatchedArrays(indices, values, 0, indices.length);
	}

	/** Writes the (index, value) pairs offset to offset+num-1. */
	public void writeIndexedMatchedArrays(int[] indices, float[] values, int offset, int num)
	{
		ByteBuffer bb = packet().buffer;
		for (int i = offset; i < offset + num; i++)
		{
			bb.putInt(indices[i]);
			bb.putFloat(values[i]);
		}
	}

	public ByteBuffer getWriteBuffer()
	{
		return packet().buffer;
	}

	public void finishSubPacket()
	{
		Packet p = packet();
		int payload = p.buffer.position() - p.subPacketStart - SUBPACKET_HEADER_LENGTH;
		p.buffer.putShort(p.subPacketStart + SUBPACKET_LENGTH_OFFSET, (short) payload);
		p.subPacketStart = -1;
	}

	public void finishPacketAndSend()
	{
		finishPacketAndSend(destination);
	}

	/** Sends the packet built so far with destinationModule in its header. */
	public void finishPacketAndSend(byte destinationModule)
	{
		Packet p = packet();
		ByteBuffer bb = p.buffer;
		int length = bb.position();
		bb.put(0, HEADER);
		bb.put(IRCPUDPUtils.ROBOT_ID_OFFSET, manager.robotId);
		bb.putShort(IRCPUDPUtils.PACKET_LENGTH_OFFSET, (short) length);
		bb.put(MODULE_ID_SOURCE_OFFSET, manager.moduleId);
		bb.put(MODULE_ID_DEST_OFFSET, destinationModule);
		bb.putShort(IRCPUDPUtils.SEQUENCE_OFFSET, (short) sequence.getAndIncrement());
		InetSocketAddress to = udp.address;
		switch (target)
		{
		case MODULE:
			manager.transmit(bb.array(), length, to);
			break;
		case DESTINATION_PORT:
			manager.transmit(bb.array(), length,
					new InetSocketAddress(to.getAddress(), IRCPUDPUtils.portFor(manager.robotId, destinationModule)));
			break;
		case ALL_MODULES:
			for (int m = 0; m < IRCPUDPUtils.PORTS_PER_ROBOT; m++)
			{
				manager.transmit(bb.array(), length,
						new InetSocketAddress(to.getAddress(), IRCPUDPUtils.portFor(manager.robotId, (byte) m)));
			}
			break;
		}
		bb.clear();
		p.subPacketStart = -1;
	}

	/** Sends a packet holding one empty sub-packet. */
	public void send(byte major, byte minor)
	{
		startSubPacket(major, minor);
		finishSubPacket();
		finishPacketAndSend();
	}

	public void send(byte major, byte minor, int value)
	{
		startSubPacket(major, minor);
		write(value);
		finishSubPacket();
		finishPacketAndSend();
	}

	public void send(byte major, byte minor, String s)
	{
		startSubPacket(major, minor);
		write(s);
		finishSubPacket();
		finishPacketAndSend();
	}

	/** Sends the floats one after the other, without a count. */
	public void send(byte major, byte minor, float[] values)
	{
		startSubPacket(major, minor);
		for (float f : values)
		{
			write(f);
		}
		finishSubPacket();
		finishPacketAndSend();
	}
}
