/*
 * Serves as a standalone control panel that sends robot commands over IRCP UDP rather than moving
 * anything itself. launch registers a UDP manager and this object with the Launcher, then builds a
 * menu of full-body animation names whose choice calls sendTarget, while update polls GUI buttons.
 * Each send goes to the sender for ID 127, the suggested ID VirtualTegaController gives its own
 * manager, using byte pairs that match the handlers that class registers, so both sides must
 * change together.
 */
package prg.content.tega.alpha;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.IRCPVisualizer;
import prg.innards.ui.Inflator;

/*
 * Trigger Anim Controls repackaged into an EUI Launchable Object for use as a way
 * to run TegaAlpha as a standalone app (without main robot or "tegabrain")
 */
public class TriggerAnimController implements iLaunchable, iUpdateable
{
	/**
	 * Names of all FULLBODYANIMS constants in declaration order, filled in launch and shown as the
	 * menu choices.
	 */
	protected String[] bodyAnims;
	
	public TriggerAnimController()
	{
	}

	@Override
	public void launch()
	{
		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte) 16, (byte) 123);
		Launcher.getLauncher().registerUpdateable(man);

		Launcher.getLauncher().registerUpdateable(this);
		bodyAnims = new String[TegaCommons.FULLBODYANIMS.values().length];
		int cnt = 0;
		for (TegaCommons.FULLBODYANIMS anim : TegaCommons.FULLBODYANIMS.values())
		{
			bodyAnims[cnt++] = anim.name();
		}
		// Choosing an entry invokes the method this object names by the string "sendTarget", with
		// IDLESTILL preselected, so renaming sendTarget means changing that string.
		Inflator.makeMultiChoice("BodyCT Targets", bodyAnims, null, TegaCommons.FULLBODYANIMS.IDLESTILL.name(), "Trigger Anims", this, "sendTarget");

		IRCPVisualizer.addToMenu();
	}

	/**
	 * Sends the selected body animation target to the robot over IRCP.
	 */
	public void sendTarget(String target)
	{
		System.out.println("Registered click: " + target);

		// The sender is looked up on every click; with no sender for ID 127 the click is only
		// logged and dropped.
		IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
		if (sender != null)
		{
			System.out.println("Sending target...");

			System.out.println("Motion Trigger " + target);
			// VirtualTegaController's (49, 13) handler reads this string and passes it to
			// setBodyCTTarget.
			sender.send((byte) 49, (byte) 13, target);
		}
		else
		{
			System.out.println("Sender equals null....did not send");
		}
	}

	@Override
	public void update()
	{
		// for testing speech triggers
		String filename = Inflator.getString("Filename", "");

		if (Inflator.getBooleanImpulse("Play Speech"))
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				System.out.println("Audio trigger " + filename);
				sender.send((byte) 49, (byte) 5, filename);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}

		// The vector is copied into three floats, the payload the (49, 48) handler rebuilds into a
		// Vec3 once it reads at least three.
		Vec3 target = Inflator.getVec3("look at", TegaCommons.LOOKAT_DEFAULT_TARGET);
		float[] data = new float[3];
		data[0] = target.getX();
		data[1] = target.getY();
		data[2] = target.getZ();
		if (Inflator.getBooleanImpulse("Send LookAt"))
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				System.out.println("Focus data 3D " + data);
				sender.send((byte) 49, (byte) 48, data);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}

		// Start and Reset share pair (49, 18) and differ only in the string, which the receiver
		// compares case-insensitively to "start" or "reset".
		if (Inflator.getBooleanImpulse("Start", "Introduction Speech"))
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				System.out.println("State trigger start");
				sender.send((byte) 49, (byte) 18, "start");
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}

		if (Inflator.getBooleanImpulse("Reset", "Introduction Speech"))
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				System.out.println("State trigger reset");
				sender.send((byte) 49, (byte) 18, "reset");
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}

		for (int i = 0; i < 4; i++)
		{
			if (Inflator.getBooleanImpulse("AnimSequence Start", "Introduction Speech"))
			{
				IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
				if (sender != null)
				{
					System.out.println("Sending...");
					System.out.println("Motion sequence trigger start");
					sender.send((byte) 49, (byte) 64, "start");
				}
				else
				{
					System.out.println("Sender equals null....did not send");
				}
			}
		}

		if (Inflator.getBooleanImpulse("AnimSequence Reset", "Introduction Speech"))
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				System.out.println("Motion sequence trigger reset");
				sender.send((byte) 49, (byte) 64, "reset");
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}
	}

}
