package prg.innards.network.ircp;

import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reading IRCP packets, and the parts of the wire format that IRCPConstants leaves open.
 * <p>
 * Packet header (IRCPConstants.HEADER_LENGTH bytes): HEADER at 0, the robot id at 1, the length of
 * the whole packet (unsigned short) at 2, the source module at 4, the destination module at 5, a
 * sequence number (unsigned short) at 6. Sub-packets follow back to back: major, minor, payload
 * length (unsigned short), payload. All values are big-endian; a char takes 2 bytes, an int or a
 * float 4, a long 8. A string is an int byte count followed by that many bytes of UTF-8.
 * <p>
 * Module M of robot R listens on port IRCP_MAIN_PORT + 128*(R&0x7f) + (M&0x7f) (see portFor).
 */
public final class IRCPUDPUtils implements IRCPConstants
{
	/** Offset of the robot id in a packet header. */
	static final int ROBOT_ID_OFFSET = 1;
	/** Offset of the whole packet's length (unsigned short) in a packet header. */
	static final int PACKET_LENGTH_OFFSET = 2;
	/** Offset of the sender's packet counter (unsigned short) in a packet header. */
	static final int SEQUENCE_OFFSET = 6;
	/** The largest datagram IRCP sends: the largest UDP payload over IPv4. */
	static final int MAX_PACKET_LENGTH = 65507;
	/** Module ids and robot ids take 7 bits each in the port layout. */
	static final int PORTS_PER_ROBOT = 128;

	static final Charset STRING_CHARSET = StandardCharsets.UTF_8;

	/**
	 * The port on which module moduleId of robot robotId listens. Multicast channels (ids of 128
	 * and above) have no port of their own: a multicast packet goes to every module port of the
	 * robot.
	 */
	static int portFor(byte robotId, byte moduleId)
	{
		return IRCP_MAIN_PORT + PORTS_PER_ROBOT * (robotId & 0x7f) + (moduleId & 0x7f);
	}

	/** Writes s as read by readString. */
	static void writeString(ByteBuffer bb, String s)
	{
		byte[] bytes = s.getBytes(STRING_CHARSET);
		bb.putInt(bytes.length);
		bb.put(bytes);
	}

	/**
	 * Reads a string written by IRCPSender.write(String) and leaves the position just after it.
	 * A count that does not fit in the buffer throws BufferUnderflowException after the count has
	 * been read.
	 */
	public static String readString(ByteBuffer bb)
	{
		int length = bb.getInt();
		if (length < 0 || length > bb.remaining())
		{
			throw new BufferUnderflowException();
		}
		byte[] bytes = new byte[length];
		bb.get(bytes);
		return new String(bytes, STRING_CHARSET);
	}

	/** The unsigned value of b, 0 to 255. */
	public static int intify(byte b)
	{
		return b & 0xff;
	}

	public static int intify(char c)
	{
		return c;
	}

	/**
	 * Reads (int index, float value) pairs from lenBytes bytes, at most as many as the arrays
	 * hold.
	 * @return the number of pairs read
	 */
	public static int readIndexedFloatArray(float[] vals, int[] indices, ByteBuffer bb, int lenBytes)
	{
		int n = Math.min(lenBytes / 8, Math.min(vals.length, indices.length));
		for (int i = 0; i < n; i++)
		{
			indices[i] = bb.getInt();
			vals[i] = bb.getFloat();
		}
		return n;
	}

	/**
	 * Reads (int index, int value) pairs from lenBytes bytes, at most as many as the arrays hold.
	 * @return the number of pairs read
	 */
	public static int readIndexedIntArray(int[] vals, int[] indices, ByteBuffer bb, int lenBytes)
	{
		int n = Math.min(lenBytes / 8, Math.min(vals.length, indices.length));
		for (int i = 0; i < n; i++)
		{
			indices[i] = bb.getInt();
			vals[i] = bb.getInt();
		}
		return n;
	}

	/**
	 * Reads (int index, string) pairs until lenBytes bytes are used up or the arrays are full.
	 * @return the number of pairs read
	 */
	public static int readIndexedStringArray(String[] names, int[] indices, ByteBuffer bb, int lenBytes)
	{
		int end = bb.position() + lenBytes;
		int n = 0;
		while (n < names.length && n < indices.length && bb.position() < end)
		{
			indices[n] = bb.getInt();
			names[n] = readString(bb);
			n++;
		}
		return n;
	}

	/**
	 * Reads floats from at most numBytes bytes, as many as fit in into and are left in bb.
	 * @return the number of floats read
	 */
	public static int readFloatArray(float[] into, ByteBuffer bb, int numBytes)
	{
		int n = Math.min(Math.min(numBytes, bb.remaining()) / 4, into.length);
		for (int i = 0; i < n; i++)
		{
			into[i] = bb.getFloat();
		}
		return n;
	}

	/**
	 * Reads the sub-packet header at the position and leaves the position at the payload.
	 * @return the payload length
	 */
	public static int skipSubPacketHeader(ByteBuffer bb)
	{
		bb.get(); // major
		bb.get(); // minor
		return bb.getShort() & 0xffff;
	}

	/**
	 * The name of the IRCPConstants module id with value b, or null. A name with "MODULE" in it is
	 * preferred to another id of the same value (such as a robot id).
	 */
	public static String moduleForByte(byte b)
	{
		String other = null;
		for (Field f : IRCPConstants.class.getFields())
		{
			if (f.getType() != byte.class || f.getName().equals("HEADER"))
			{
				continue;
			}
			try
			{
				if (f.getByte(null) != b)
				{
					continue;
				}
			}
			catch (IllegalAccessException e)
			{
				continue;
			}
			if (f.getName().contains("MODULE"))
			{
				return f.getName();
			}
			if (other == null)
			{
				other = f.getName();
			}
		}
		return other;
	}

	/**
	 * Names a sub-packet type after the IRCPConstants group whose MAJOR_TYPE is major and the
	 * constant of that group whose value is minor, e.g. "MOTION.SET_TARGET_POSITIONS". An unknown
	 * minor gives "GROUP.?", an unknown major "?".
	 */
	public static String packetTypeForMajorMinor(byte major, byte minor)
	{
		String group = null;
		for (Class<?> c : IRCPConstants.class.getDeclaredClasses())
		{
			try
			{
				if (c.getField("MAJOR_TYPE").getByte(null) != major)
				{
					continue;
				}
			}
			catch (ReflectiveOperationException | IllegalArgumentException e)
			{
				continue;
			}
			for (Field f : c.getFields())
			{
				try
				{
					if (f.getType() == byte.class && !f.getName().equals("MAJOR_TYPE") && f.getByte(null) == minor)
					{
						return c.getSimpleName() + "." + f.getName();
					}
				}
				catch (IllegalAccessException e)
				{
				}
			}
			if (group == null)
			{
				group = c.getSimpleName();
			}
		}
		return group == null ? "?" : group + ".?";
	}
}
