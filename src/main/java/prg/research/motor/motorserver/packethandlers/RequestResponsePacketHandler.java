/*
 * Answers query packets from a peer. The first int of the payload picks the query, and the reply
 * goes through the sender found for the packet's source. Query 4 returns each controller's index
 * and name, while queries 17 and 18 return index/float pairs for actual position in radians and
 * for current. Each reply is one sub-packet tagged with the query's number, sent at once.
 */
package prg.research.motor.motorserver.packethandlers;

import java.nio.ByteBuffer;
import java.util.List;

import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorParams;

public class RequestResponsePacketHandler extends SafePacketHandler implements MotorParams {
	private List<MotorController> controllers;

	public RequestResponsePacketHandler(List<MotorController> controllers, String name) {
		super(name, null, (byte) 0, (byte) 0);
		this.controllers = controllers;
	}

	public void	safeHandle(ByteBuffer bb, int length) {
		int	type = bb.getInt();

		// Only the low byte of the int is compared, so 260 (0x104) is treated as query 4; the log
		// in the last branch prints the full int.
		if ((byte)type == 4) {
			Log.println("Received request for motor names");
			// If no sender is found for the source, nothing is sent; only this branch logs that,
			// and branches 17 and 18 drop the request silently.
			IRCPSender	sender = IRCPUDPManager.getSenderForID(super.getSender(bb));

			if (sender != null) {
				sender.startSubPacket((byte) 0, (byte) 4);

				// Every controller is listed, so the receiver gets index/name pairs from 0 to
				// size-1 in order.
				for (int i = 0; i < controllers.size(); i++) {
					sender.write(i);
					sender.write(controllers.get(i).getName());
					
					Log.println(controllers.get(i).getName());
				}
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			} else {
				Log.println("Didn't find sender!");
			}
		} else if ((byte)type == 17) {
			IRCPSender	sender = IRCPUDPManager.getSenderForID(super.getSender(bb));

			if (sender != null) {
				sender.startSubPacket((byte) 0, (byte) 17);

				for (int i = 0; i < controllers.size(); i++) {
					Float	val = controllers.get(i).getValue("actual_position_radians");

					// Controllers with no value for the key are left out, so each value is
					// preceded by its index to tell the receiver which motor it belongs to; if
					// motor 1 has none, the pairs are (0, v0), (2, v2).
					if (val != null) {
						sender.write(i);
						sender.write(val.floatValue());
					}
				}
				
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			}
		} else if ((byte)type == 18) {
			IRCPSender	sender = IRCPUDPManager.getSenderForID(super.getSender(bb));

			if (sender != null) {
				sender.startSubPacket((byte) 0, (byte) 18);

				for (int i = 0; i < controllers.size(); i++) {
					Float	val = controllers.get(i).getValue("current");

					if (val != null) {
						sender.write(i);
						sender.write(val.floatValue());
					}
				}
				
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			}
		} else {
			Log.println("Got invalid request for " + type);
		}
	}
}
