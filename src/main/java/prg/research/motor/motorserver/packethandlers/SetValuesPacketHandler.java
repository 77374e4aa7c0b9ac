/*
 * Sets one named value on many motors. The payload starts with a key string, followed by 8-byte
 * entries of an int index and a float value. In-range indices get putValue with that key, and the
 * log reports how many calls returned true out of the entries read.
 */
package prg.research.motor.motorserver.packethandlers;

import java.nio.ByteBuffer;
import java.util.List;

import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorParams;

public class SetValuesPacketHandler extends SafePacketHandler implements MotorParams {
	private List<MotorController> controllers;

	public SetValuesPacketHandler(List<MotorController> controllers, String name) {
		super(name, null, (byte) 0, (byte) 20);
		this.controllers = controllers;
	}

	public void	safeHandle(ByteBuffer bb, int length) {
		String	type = IRCPUDPUtils.readString(bb);

		Log.println("Received set values request: " + type);

		int	success_cnt = 0;
		int	nr = bb.remaining() / 8;

		for (int i = 0; i < nr; i++) {
			int	ind = bb.getInt();

			// The float is read before the range check, so a skipped entry still consumes its 8
			// bytes and later entries stay aligned.
			float	val = bb.getFloat();

			if (ind < 0 || ind >= controllers.size()) continue;

			if (controllers.get(ind).putValue(type, val)) success_cnt++;
		}

		Log.println("Successfully set value for " + success_cnt + " out of " + nr);
	}
}
