/*
 * Returns one named value for every motor that has it. It reads a key string, looks up the sender
 * for the packet's source, and replies with a sub-packet that echoes the key followed by
 * index/float pairs. Controllers whose value for that key is null are skipped, and without a
 * sender it only logs.
 */
package prg.research.motor.motorserver.packethandlers;

import java.nio.ByteBuffer;
import java.util.List;

import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorParams;

public class RequestValuesPacketHandler extends SafePacketHandler implements MotorParams {
	private List<MotorController> controllers;

	public RequestValuesPacketHandler(List<MotorController> controllers, String name) {
		super(name, null, (byte) 0, (byte) 22);
		this.controllers = controllers;
	}

	public void	safeHandle(ByteBuffer bb, int length) {
		String	type = IRCPUDPUtils.readString(bb);
		IRCPSender	sender = IRCPUDPManager.getSenderForID(super.getSender(bb));

		if (sender != null) {
			// The reply is tagged 19, not the 22 this handler is constructed with.
			sender.startSubPacket((byte) 0, (byte) 19);
			sender.write(type);

			for (int i = 0; i < controllers.size(); i++) {
				Float	val = controllers.get(i).getValue(type);

				if (val != null) {
					sender.write(i);
					sender.write(val.floatValue());
				}
			}
			
			sender.finishSubPacket();
			sender.finishPacketAndSend();
		} else {
			Log.println("Didn't find sender!");
		}
	}
}
