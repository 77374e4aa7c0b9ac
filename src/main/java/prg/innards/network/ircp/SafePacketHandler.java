package prg.innards.network.ircp;

import java.nio.ByteBuffer;

import prg.innards.Key;

/** Safe packet handler, if implement this, safehandle is guaranteed
 * to be sent the packet stripped of the packet type information.
 * 
 *  PACKET HEADER STRIPPED
 *  Safe Sub Packet Handler, you can pull out a subbyte length from 
 *  safeHandle(), safe handle is gauranteed to contain all the data 
 *  for the packet stripped of the packet header, length of packet is passed
 *  to you as an argument.
 * 
 */
public class SafePacketHandler extends IRCPUDPReceiver.PacketHandler {
	private static final long serialVersionUID = -5665530543114839262L;

	public SafePacketHandler(String name, Key k, byte major, byte minor) {
		super(name, k, major, minor);
	}
	
	/**
	 * Both buffers are set only for the duration of handle(), so getSender works only from inside
	 * safeHandle.
	 */
	private ByteBuffer tempDuringHandleCallBB;
	private ByteBuffer tempPassedToSafeHandleCallBB;
	//handles packet header. don't call from client code.
	public void handle(ByteBuffer bb){
		tempDuringHandleCallBB = bb;
		int length = IRCPUDPUtils.skipSubPacketHeader(bb);
		ByteBuffer newBB = bb.slice();
		tempPassedToSafeHandleCallBB = newBB;
		// ByteBuffer.limit throws if length exceeds the slice's capacity.
		newBB.limit(length);
		safeHandle(newBB,length);
		tempPassedToSafeHandleCallBB = null;
		bb.position(bb.position()+length);
		tempDuringHandleCallBB = null;
	}
	//override this. Don't pull more bytes out of the bb than length
	public void safeHandle(ByteBuffer bb, int length){
		
	}
	//you can only get the sender for the packet that was passed in...
	protected byte getSender(ByteBuffer bb) {
		// Identity check: only the exact slice handed to safeHandle is accepted. Outside handle()
		// the field is null.
		if(bb != tempPassedToSafeHandleCallBB){
			throw new IllegalArgumentException("Error, in safe packet handlers buffer is shortened, " +
					"doesn't contain sender, hack to return sender means you can only get sender for " +
					"your own packet - pass in bb you received");
		}
		return super.getSender(tempDuringHandleCallBB);
	}
	
}
