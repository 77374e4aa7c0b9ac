/*
 * Enables motors by index. The payload is read as consecutive 4-byte ints, and each index inside
 * the shared controller list has its controller's enabled flag set. Out-of-range indices are
 * skipped, and the number enabled out of the number read is logged.
 */
package prg.research.motor.motorserver.packethandlers;

import java.nio.ByteBuffer;
import java.util.List;

import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorParams;

public class	EnableMotorsPacketHandler extends SafePacketHandler implements MotorParams {
	private List<MotorController> controllers;

	public EnableMotorsPacketHandler(List<MotorController> controllers, String name) {
		super(name, null, (byte) 0, (byte) 2);
		this.controllers = controllers;
	}

	public void	safeHandle(ByteBuffer bb, int length) {
		Log.println("Received enable motors request");

		int	success_cnt = 0;
		// Only whole ints are read: with 10 bytes left, nr is 2 and the last 2 bytes stay unread.
		int	nr = bb.remaining() / 4;

		for (int i = 0; i < nr; i++) {
			int	ind = bb.getInt();
			
			if (ind < 0 || ind >= controllers.size()) continue;

			controllers.get(ind).setEnabled(true);
			success_cnt++;
		}

		Log.println("Successfully enabled " + success_cnt + " out of " + nr);
	}
}
