package prg.innards.network.ircp;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.util.log.Log;

/**
 * Hands the sub-packets of the packets its manager gives it to its handlers. Each sub-packet is
 * offered to every handler: handles() sees the buffer at the sub-packet's start, and if it answers
 * true, handle() gets it at the same place. The buffer is the whole datagram, so the header bytes
 * (such as the source module at MODULE_ID_SOURCE_OFFSET) can be read at their absolute offsets.
 */
public class IRCPUDPReceiver implements IRCPConstants
{
	/** When a module's last packet arrived. */
	public static class PacketInfo
	{
		/** System.currentTimeMillis() at arrival */
		public long time;
	}

	/**
	 * Handles the sub-packets of one (major, minor) type. Subclasses override handles() to choose
	 * other sub-packets and handle() to read them.
	 */
	public static class PacketHandler extends NamedObject
	{
		private static final long serialVersionUID = 1L;

		protected byte major;
		protected byte minor;

		/** k is not kept. */
		public PacketHandler(String name, Key k, byte major, byte minor)
		{
			super(name);
			this.major = major;
			this.minor = minor;
		}

		/** True for a sub-packet of this handler's type; the buffer's position is not moved. */
		public boolean handles(ByteBuffer bb)
		{
			return bb.get(bb.position() + MAJOR_OFFSET) == major && bb.get(bb.position() + MINOR_OFFSET) == minor;
		}

		/** Called with the buffer at the start of a sub-packet that handles() accepted. Skips it. */
		public void handle(ByteBuffer bb)
		{
			int length = IRCPUDPUtils.skipSubPacketHeader(bb);
			bb.position(bb.position() + length);
		}

		/** The module that sent the packet that bb holds. */
		protected byte getSender(ByteBuffer bb)
		{
			return bb.get(MODULE_ID_SOURCE_OFFSET);
		}
	}

	/**
	 * A handler for the packets sent to a multicast channel (an id of 128 or above);
	 * IRCPUDPManager.addPacketHandler gives it to the receiver of its channel.
	 */
	public static class MulticastPacketHandler extends SafePacketHandler
	{
		private static final long serialVersionUID = 1L;

		private byte channel;

		public MulticastPacketHandler(byte channelId, String name, Key k, byte major, byte minor)
		{
			super(name, k, major, minor);
			this.channel = channelId;
		}

		public byte getMulticastChannelID()
		{
			return channel;
		}
	}

	private final String name;
	private final CopyOnWriteArrayList<PacketHandler> handlers = new CopyOnWriteArrayList<PacketHandler>();
	private final Map<Integer, PacketInfo> lastPackets = new ConcurrentHashMap<Integer, PacketInfo>();
	private volatile boolean recordPacketInfo;

	IRCPUDPReceiver(String name)
	{
		this.name = name;
	}

	/** While on, the arrival time of each module's last packet is kept. */
	public void setRecordPacketInfo(boolean record)
	{
		recordPacketInfo = record;
	}

	/**
	 * @param moduleId taken as unsigned (module & 0xff)
	 * @return the last packet recorded from the module, or null
	 */
	public PacketInfo lastPacketFromModule(int moduleId)
	{
		return lastPackets.get(moduleId & 0xff);
	}

	public void addHandler(PacketHandler h)
	{
		handlers.add(h);
	}

	public void removeHandler(PacketHandler h)
	{
		handlers.remove(h);
	}

	/**
	 * Dispatches one datagram. The buffer holds it from index 0 to its limit; the manager has
	 * checked its IRCP header.
	 */
	void receive(ByteBuffer bb, long time)
	{
		if (recordPacketInfo)
		{
			PacketInfo info = new PacketInfo();
			info.time = time;
			lastPackets.put(bb.get(MODULE_ID_SOURCE_OFFSET) & 0xff, info);
		}
		int start = HEADER_LENGTH;
		while (start + SUBPACKET_HEADER_LENGTH <= bb.limit())
		{
			int end = start + SUBPACKET_HEADER_LENGTH + (bb.getShort(start + SUBPACKET_LENGTH_OFFSET) & 0xffff);
			if (end > bb.limit())
			{
				Log.println("IRCPUDPReceiver(" + name + "): dropping a sub-packet longer than its packet", "ircp");
				return;
			}
			for (PacketHandler h : handlers)
			{
				try
				{
					bb.position(start);
					if (h.handles(bb))
					{
						bb.position(start);
						h.handle(bb);
					}
				}
				catch (RuntimeException e)
				{
					Log.println("IRCPUDPReceiver(" + name + "): handler " + h.getName() + " failed: " + e);
					e.printStackTrace();
				}
			}
			start = end;
		}
	}
}
