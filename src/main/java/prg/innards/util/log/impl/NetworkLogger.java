/*
 * Sends each log message as one IRCP packet through the UDP sender looked up by a fixed ID; print
 * and println are handled alike, and the constructor sends an initialization message at once.
 */
package prg.innards.util.log.impl;

import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.util.log.Logger;

/**
 * Log over ircp.
 * DEPENDENCY: ircp in prg.innards.network.ircp
 *
 */
public class NetworkLogger implements Logger{

	private IRCPUDPManager man;

	public NetworkLogger(IRCPUDPManager man){
		this.man = man;
		sendMessage("IRCP Logging initialized");
	}

	@Override
	public void println(String msg) {
		sendMessage(msg);
	}

	@Override
	public void print(String msg) {
		sendMessage(msg);
	}

	protected void sendMessage(String msg){
		IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte)45);  // hard coded sender id
		// With no sender for that ID the message is dropped and a notice goes to standard output.
		if(sender != null){
			sender.startSubPacket((byte)49, (byte)11);
			sender.write(msg);
			sender.finishSubPacket();
			sender.finishPacketAndSend();
		}else{
			System.out.println("sender not found");
		}
	}
}
