package prg.innards.network.ircp;

import java.nio.ByteBuffer;

/**
 * Builds IRCP packets for one destination and sends them. A packet holds one or more
 * sub-packets: startSubPacket, the writes of its payload, finishSubPacket; finishPacketAndSend
 * then sends what was built. The wire format is described in IRCPUDPUtils.
 */
public interface IRCPSender
{
	/** Starts a sub-packet of type (major, minor) in the packet being built. */
	public void startSubPacket(byte major, byte minor);

	public void write(int i);

	public void write(float f);

	public void write(long l);

	/** Writes the char as 2 bytes. */
	public void write(char c);

	/** Writes the string as IRCPUDPUtils.readString reads it. */
	public void write(String s);

	public void write(byte[] a, int offset, int length);

	/**
	 * Writes the bytes start to start+length of b, whatever its position and limit; leaves b's
	 * position and limit as they were.
	 */
	public void write(ByteBuffer b, int start, int length);

	/**
	 * The buffer the packet is being built in, positioned where the next payload byte goes.
	 * Whatever is put into it before finishSubPacket belongs to the open sub-packet.
	 */
	public ByteBuffer getWriteBuffer();

	/** Closes the open sub-packet; its length is what was written since startSubPacket. */
	public void finishSubPacket();

	/** Sends the packet built so far and starts an empty one. */
	public void finishPacketAndSend();
}
