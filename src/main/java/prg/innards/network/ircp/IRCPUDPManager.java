package prg.innards.network.ircp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * The IRCP module of this program: a robot id and a module id, one UDP socket, the senders to
 * the other modules and the receivers that hand incoming packets to the handlers. Packets are
 * taken from the socket by a thread of their own and handed to the handlers in update(), on the
 * thread that updates the manager.
 * <p>
 * Settings: "IRCP.RobotID" replaces the robot id that the program suggests, so that programs
 * started with the same value form one robot. "IRCP.address" (default 127.0.0.1) is the address
 * every packet is sent to, at the port of its destination module (see IRCPUDPUtils.portFor): the
 * modules of one machine reach each other at 127.0.0.1, those of a network at its broadcast
 * address. A packet to a multicast channel (an id of 128 and above) goes to every module port
 * of the robot at that address, and the modules that have a handler for the channel read it.
 * When the address is a loopback address, the socket listens on it alone.
 * <p>
 * The address of a module follows the packets that come from it, so a reply goes to where the
 * request came from. An address resolution request (major ADDRESS_RESOLUTION.MAJOR_TYPE, minor
 * REQUEST) sent to a module through an arSenders sender is answered with a REPLY holding the
 * module type (0), the module id, its port and its IPv4 address.
 */
public class IRCPUDPManager implements iUpdateable, IRCPConstants
{
	/** Receives the address resolution packets of the manager, for the visualizer. */
	public static IRCPUDPReceiver arReceiver;
	/** Receives the packets sent to this module. */
	public static IRCPUDPReceiver mainReceiver;
	/** Send address resolution requests, each to the module named in its destination byte. */
	public static List<IRCPUDPSender> arSenders;
	/** The senders to each module asked for or heard from, by id. */
	public static Map<Byte, IRCPUDPSender> mainSenders;

	private static IRCPUDPManager instance;
	private static final List<IRCPUDPReceiver.PacketHandler> handlersBeforeCreation = new ArrayList<IRCPUDPReceiver.PacketHandler>();

	/** How many received datagrams wait for update() at most; more are dropped. */
	private static final int MAX_WAITING_PACKETS = 4096;
	/** The module type written in address resolution replies. */
	private static final byte UDP_MODULE_TYPE = 0;

	final byte robotId;
	final byte moduleId;
	private final InetAddress address;
	private final DatagramSocket socket;
	final IRCPUDPReceiver addressResolution = new IRCPUDPReceiver("address resolution");
	private final IRCPUDPReceiver main = new IRCPUDPReceiver("main");
	private final Map<Byte, IRCPUDPReceiver> multicast = new ConcurrentHashMap<Byte, IRCPUDPReceiver>();
	final List<IRCPUDPSender> addressResolutionSenders = Collections.synchronizedList(new ArrayList<IRCPUDPSender>());
	private final Map<Byte, IRCPUDPSender> senders = new ConcurrentHashMap<Byte, IRCPUDPSender>();
	private final BlockingQueue<Received> received = new LinkedBlockingQueue<Received>(MAX_WAITING_PACKETS);

	/** A datagram and when it arrived. */
	private static final class Received
	{
		final DatagramPacket packet;
		final long time;

		Received(DatagramPacket packet, long time)
		{
			this.packet = packet;
			this.time = time;
		}
	}

	/**
	 * Creates this program's manager. The robot id is the "IRCP.RobotID" setting if there is one,
	 * else robotId.
	 * @return the manager, or null if one was created before
	 */
	public static synchronized IRCPUDPManager createWithSuggestedID(byte robotId, byte moduleId)
	{
		if (instance != null)
		{
			Log.println("IRCPUDPManager: there is a manager already (robot " + IRCPUDPUtils.intify(instance.robotId)
					+ ", module " + IRCPUDPUtils.intify(instance.moduleId) + "), not creating another");
			return null;
		}
		IRCPUDPManager m = new IRCPUDPManager((byte) InnardsDefaults.getIntProperty("IRCP.RobotID", robotId), moduleId);
		arReceiver = m.addressResolution;
		mainReceiver = m.main;
		arSenders = m.addressResolutionSenders;
		mainSenders = m.senders;
		instance = m;
		for (IRCPUDPReceiver.PacketHandler h : handlersBeforeCreation)
		{
			m.add(h);
		}
		handlersBeforeCreation.clear();
		return m;
	}

	/**
	 * Creates this program's manager for module moduleId, of the robot set by "IRCP.RobotID" (0 if
	 * none).
	 * @return the manager, or null if one was created before
	 */
	public static IRCPUDPManager create(byte moduleId)
	{
		return createWithSuggestedID(LEO_ID, moduleId);
	}

	/** This program's manager, or null before it is created. */
	public static synchronized IRCPUDPManager getInstance()
	{
		return instance;
	}

	/** The robot id of this program's manager; before it exists, the "IRCP.RobotID" setting or 0. */
	public static byte getRobotID()
	{
		IRCPUDPManager m = getInstance();
		return m != null ? m.robotId : (byte) InnardsDefaults.getIntProperty("IRCP.RobotID", 0);
	}

	/**
	 * The sender to module (or multicast channel) id of this program's manager; null if there is
	 * no manager.
	 */
	public static IRCPUDPSender getSenderForID(byte id)
	{
		IRCPUDPManager m = getInstance();
		return m == null ? null : m.senderFor(id);
	}

	/**
	 * Adds h to the main receiver of this program's manager, or, for a MulticastPacketHandler, to
	 * the receiver of its channel. Handlers added before the manager exists are added when it is
	 * created.
	 */
	public static synchronized void addPacketHandler(IRCPUDPReceiver.PacketHandler h)
	{
		if (instance == null)
		{
			handlersBeforeCreation.add(h);
		}
		else
		{
			instance.add(h);
		}
	}

	/** The receiver of a multicast channel, or null if no handler listens to it. */
	public static IRCPUDPReceiver getMulticastReceiver(byte channel)
	{
		IRCPUDPManager m = getInstance();
		return m == null ? null : m.multicast.get(channel);
	}

	/**
	 * A manager of its own, beside this program's: its socket listens at once, its statics are
	 * not set.
	 */
	IRCPUDPManager(byte robotId, byte moduleId)
	{
		this.robotId = robotId;
		this.moduleId = moduleId;
		String a = InnardsDefaults.getProperty("IRCP.address", "127.0.0.1");
		try
		{
			address = InetAddress.getByName(a);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("IRCPUDPManager: IRCP.address " + a + " is not an address", e);
		}
		socket = open(address, IRCPUDPUtils.portFor(robotId, moduleId));
		addressResolutionSenders.add(new IRCPUDPSender(this, ADDRESS_RESOLUTION.SERVER_MODULE_ID,
				IRCPUDPSender.Target.DESTINATION_PORT, new InetSocketAddress(address, IRCPUDPUtils.portFor(robotId, (byte) 0))));
		addressResolution.addHandler(new AddressRequestHandler());
		Log.println("IRCPUDPManager: robot " + IRCPUDPUtils.intify(robotId) + ", module " + IRCPUDPUtils.intify(moduleId)
				+ ", listening on " + socket.getLocalSocketAddress() + ", sending to " + address.getHostAddress());
		Thread t = new Thread(this::receiveLoop, "IRCP module " + IRCPUDPUtils.intify(moduleId));
		t.setDaemon(true);
		t.start();
	}

	private static DatagramSocket open(InetAddress address, int port)
	{
		InetAddress bindTo = address.isLoopbackAddress() ? address : null;
		try
		{
			DatagramSocket s = new DatagramSocket(null);
			s.setBroadcast(true);
			try
			{
				s.bind(new InetSocketAddress(bindTo, port));
			}
			catch (SocketException e)
			{
				Log.println("IRCPUDPManager: port " + port + " is taken (" + e.getMessage()
						+ "); listening on another port, where only the modules that hear from this one can reach it");
				s.bind(new InetSocketAddress(bindTo, 0));
			}
			return s;
		}
		catch (SocketException e)
		{
			throw new IllegalStateException("IRCPUDPManager: cannot open a UDP socket", e);
		}
	}

	private void receiveLoop()
	{
		byte[] buffer = new byte[IRCPUDPUtils.MAX_PACKET_LENGTH + 1];
		while (!socket.isClosed())
		{
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(p);
			}
			catch (IOException e)
			{
				if (!socket.isClosed())
				{
					Log.println("IRCPUDPManager: receiving failed: " + e);
				}
				continue;
			}
			DatagramPacket copy = new DatagramPacket(Arrays.copyOf(p.getData(), p.getLength()), p.getLength(), p.getSocketAddress());
			if (!received.offer(new Received(copy, System.currentTimeMillis())))
			{
				Log.println("IRCPUDPManager: too many packets waiting for update(), dropping one", "ircp");
			}
		}
	}

	/** Hands the packets received since the last update to the handlers. */
	public void update()
	{
		Received r;
		while ((r = received.poll()) != null)
		{
			dispatch(r.packet, r.time);
		}
	}

	private void dispatch(DatagramPacket p, long time)
	{
		ByteBuffer bb = ByteBuffer.wrap(p.getData(), 0, p.getLength());
		if (p.getLength() < HEADER_LENGTH || bb.get(0) != HEADER)
		{
			Log.println("IRCPUDPManager: dropping a datagram without an IRCP header from " + p.getSocketAddress(), "ircp");
			return;
		}
		byte source = bb.get(MODULE_ID_SOURCE_OFFSET);
		byte destination = bb.get(MODULE_ID_DEST_OFFSET);
		if (source >= 0)
		{
			learn(source, (InetSocketAddress) p.getSocketAddress());
		}
		if (p.getLength() > HEADER_LENGTH && bb.get(HEADER_LENGTH + MAJOR_OFFSET) == ADDRESS_RESOLUTION.MAJOR_TYPE)
		{
			addressResolution.receive(bb, time);
		}
		else if (destination < 0)
		{
			IRCPUDPReceiver r = multicast.get(destination);
			if (r != null)
			{
				r.receive(bb, time);
			}
		}
		else
		{
			main.receive(bb, time);
		}
	}

	/** Module id sends from from: its sender follows. */
	private void learn(byte id, InetSocketAddress from)
	{
		IRCPUDPSender s = senders.get(id);
		if (s == null)
		{
			senders.putIfAbsent(id, new IRCPUDPSender(this, id, IRCPUDPSender.Target.MODULE, from));
		}
		else
		{
			s.setAddress(from);
		}
	}

	/** The sender to module (or multicast channel) id, made on first use. */
	IRCPUDPSender senderFor(byte id)
	{
		IRCPUDPSender s = senders.get(id);
		if (s == null)
		{
			if (id < 0)
			{
				s = new IRCPUDPSender(this, id, IRCPUDPSender.Target.ALL_MODULES,
						new InetSocketAddress(address, IRCPUDPUtils.portFor(robotId, (byte) 0)));
			}
			else
			{
				s = new IRCPUDPSender(this, id, IRCPUDPSender.Target.MODULE,
						new InetSocketAddress(address, IRCPUDPUtils.portFor(robotId, id)));
			}
			IRCPUDPSender before = senders.putIfAbsent(id, s);
			if (before != null)
			{
				s = before;
			}
		}
		return s;
	}

	/** Adds h to the main receiver, or a MulticastPacketHandler to the receiver of its channel. */
	void add(IRCPUDPReceiver.PacketHandler h)
	{
		if (h instanceof IRCPUDPReceiver.MulticastPacketHandler)
		{
			byte channel = ((IRCPUDPReceiver.MulticastPacketHandler) h).getMulticastChannelID();
			multicast.computeIfAbsent(channel, c -> new IRCPUDPReceiver("multicast " + IRCPUDPUtils.intify(c))).addHandler(h);
		}
		else
		{
			main.addHandler(h);
		}
	}

	/** The address of this machine that packets to {@code to} leave from; the socket's own if unknown. */
	private InetAddress localAddressTowards(InetAddress to)
	{
		try (DatagramSocket probe = new DatagramSocket())
		{
			probe.setBroadcast(true);
			probe.connect(to, socket.getLocalPort());
			InetAddress local = probe.getLocalAddress();
			return local != null ? local : socket.getLocalAddress();
		}
		catch (SocketException | RuntimeException e)
		{
			return socket.getLocalAddress();
		}
	}

	void transmit(byte[] data, int length, InetSocketAddress to)
	{
		try
		{
			socket.send(new DatagramPacket(data, length, to));
		}
		catch (IOException e)
		{
			Log.println("IRCPUDPManager: could not send to " + to + ": " + e, "ircp");
		}
	}

	/** Answers a request for this module's address with a REPLY to the module that asked. */
	private class AddressRequestHandler extends IRCPUDPReceiver.PacketHandler
	{
		private static final long serialVersionUID = 1L;

		AddressRequestHandler()
		{
			super("address resolution request", null, ADDRESS_RESOLUTION.MAJOR_TYPE, ADDRESS_RESOLUTION.REQUEST);
		}

		@Override
		public boolean handles(ByteBuffer bb)
		{
			return super.handles(bb) && bb.get(MODULE_ID_DEST_OFFSET) == moduleId;
		}

		@Override
		public void handle(ByteBuffer bb)
		{
			super.handle(bb);
			byte asking = getSender(bb);
			if (asking < 0)
			{
				return;
			}
			IRCPUDPSender s = senderFor(asking);
			s.startSubPacket(ADDRESS_RESOLUTION.MAJOR_TYPE, ADDRESS_RESOLUTION.REPLY);
			ByteBuffer out = s.getWriteBuffer();
			out.put(UDP_MODULE_TYPE);
			out.put(moduleId);
			out.putShort((short) socket.getLocalPort());
			InetAddress local = socket.getLocalAddress();
			if (local == null || local.isAnyLocalAddress())
			{
				local = localAddressTowards(address);
			}
			out.put(local instanceof Inet4Address ? local.getAddress() : new byte[4]);
			s.finishSubPacket();
			s.finishPacketAndSend();
		}
	}
}
