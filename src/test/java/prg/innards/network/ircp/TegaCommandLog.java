package prg.innards.network.ircp;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.util.log.Log;

/**
 * Stands in for Tega's module 127: writes one line for each command (major 49) it receives, such
 * as "49/13 YAWN" or "49/48 90.0 40.0 50.0". As a launchable it is a module of its own:
 * SwingLauncher -launchable.class prg.innards.network.ircp.TegaCommandLog
 */
public class TegaCommandLog extends SafePacketHandler implements iLaunchable
{
	private static final long serialVersionUID = 1L;

	final List<String> lines = new CopyOnWriteArrayList<String>();
	/** The minor of the sub-packet being handled. */
	private byte command;

	public TegaCommandLog()
	{
		super("tega command log", null, (byte) 49, (byte) 0);
	}

	public void launch()
	{
		Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte) 16, (byte) 127));
		IRCPUDPManager.addPacketHandler(this);
	}

	@Override
	public boolean handles(ByteBuffer bb)
	{
		return bb.get(bb.position()) == 49;
	}

	@Override
	public void safeHandle(ByteBuffer bb, int length)
	{
		String line = "49/" + command;
		if (command == 48)
		{
			float[] xyz = new float[3];
			int n = IRCPUDPUtils.readFloatArray(xyz, bb, length);
			for (int i = 0; i < n; i++)
			{
				line += " " + xyz[i];
			}
		}
		else
		{
			line += " " + IRCPUDPUtils.readString(bb);
		}
		line += " (from module " + IRCPUDPUtils.intify(getSender(bb)) + ")";
		lines.add(line);
		Log.println("module 127 received " + line);
	}

	@Override
	public void handle(ByteBuffer bb)
	{
		command = bb.get(bb.position() + IRCPConstants.MINOR_OFFSET);
		super.handle(bb);
	}
}
