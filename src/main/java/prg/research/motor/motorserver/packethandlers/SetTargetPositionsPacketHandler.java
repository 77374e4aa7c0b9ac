/*
 * Forwards a batch of target positions to the motor server. The payload is split into 8-byte
 * entries, each an int motor index followed by a float position. These are read into parallel
 * arrays and passed in one call.
 */
package prg.research.motor.motorserver.packethandlers;

import java.nio.ByteBuffer;

import prg.innards.network.ircp.SafePacketHandler;
import prg.research.motor.motorserver.controller.MotorParams;
import prg.research.rendering.LocalMotorRenderer;

public class SetTargetPositionsPacketHandler extends SafePacketHandler implements MotorParams {
	private LocalMotorRenderer.iMotorServer motorServer;

	public SetTargetPositionsPacketHandler(LocalMotorRenderer.iMotorServer server, String name) {
		super(name, null, (byte) 0, (byte) 16);
		
		this.motorServer = server;
	}

	public void	safeHandle(ByteBuffer bb, int length) {
		int	success_cnt = 0;
		// Leftover bytes short of a full entry are ignored: 20 bytes give 2 entries, and the last
		// 4 bytes are not read.
		int	nr = bb.remaining() / 8;

		int[]	indices = new int[nr];
		float[]	positions = new float[nr];
		
		for (int i = 0; i < nr; i++) {
			indices[i] = bb.getInt();
			positions[i] = bb.getFloat();
		}

		motorServer.setTargetPositions(indices, positions, true);
	}
}
