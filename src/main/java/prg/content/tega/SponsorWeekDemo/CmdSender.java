/*
 * Sends robot commands (body animation, look-at target, speech, intro) either as colon-separated
 * text over a packetized serial link or as IRCP UDP messages to sender ID 127, chosen by
 * sendWiredComm. The constructor collects the allowed animation names and, in wired mode, opens
 * the serial link at 57600 baud, listens on it and registers it with the launcher. Incoming serial
 * packets then reach processMessage, which shows feedback tagged A or R. On the UDP path each
 * trigger logs and drops its command when no sender is found.
 */
package prg.content.tega.SponsorWeekDemo;

import java.util.ArrayList;

import prg.content.tega.alpha.DesktopPacketizedSerialCommunicator;
import prg.content.tega.alpha.PacketizedSerialCommunicator;
import prg.content.tega.alpha.TegaCommons;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.ui.Inflator;

public class CmdSender implements PacketizedSerialCommunicator.iPacketizedSerialListener
{
	/**
	 * Names of the TegaCommons.FULLBODYANIMS constants; triggerAnim drops any name not in this
	 * list.
	 */
	protected ArrayList<String> bodyAnims;
	/**
	 * Initialised false and read in the constructor, so as set here the serial setup is skipped
	 * and the triggers take the UDP branch.
	 */
	protected boolean   sendWiredComm = false;
	protected PacketizedSerialCommunicator communicator;

	public CmdSender()
	{
		bodyAnims = new  ArrayList<String>();
		for (TegaCommons.FULLBODYANIMS animEnum : TegaCommons.FULLBODYANIMS.values())
		{
			String animName = animEnum.name();
			bodyAnims.add(animName);
		}
		if (sendWiredComm)
		{
			// The SerialID property, when set, replaces the built-in default ID.
			String serialID = InnardsDefaults.getProperty("SerialID", "FTVY1WIDB");
			System.out.println("Using SerialID="+ serialID);
			communicator = new DesktopPacketizedSerialCommunicator(serialID, 57600);
			communicator.addListener(this);
			Launcher.getLauncher().registerUpdateable(communicator);
		}
	};

	@Override
	public void processMessage(byte[] message, int length)
	{
		// returns string with ":" delimiter
		String s = communicator.messageToString(message, length);
		if (s != null)
		{
			// parse it into a tag and payload
			String[] msg = s.split(":");
			String label = msg[0];
			String status = msg[1];

			if (label.equals("A"))
			{
				Inflator.displayText("ACTUAL: ", status, "Feedback");
			}
			else if (label.equals("R"))
			{
				Inflator.displayText("RTPLAYER: ", status.toUpperCase(), "Feedback");
			}
		}
		else
		{
			Inflator.displayText("Incoming","error decoding string!", "Feedback");
		}
	}

	public void triggerAnim(String anim)
	{
		System.out.println("Trigger anim: "+anim);
		// Membership uses String.equals, so the name must match the enum constant's case exactly.
		if (!bodyAnims.contains(anim))
		{
			System.out.println("Anim doesnt not exist yet");
			return;
		}
		if (sendWiredComm)
		{
			communicator.sendMessage("ANIM:"+anim);
		}
		else
		{
			// All triggers use ID 127 and first byte 49; the second byte picks the command: 13
			// animation, 48 look-at, 5 speech, 18 intro.
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 13, anim);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}
	}

	public void triggerLookAt(ControllerGUI.LOOKAT_TARGET target)
	{
		System.out.println("Lookat: "+target.name());
		// Target position as x, y, z; wired mode appends them as text, so (1.0, 0.5, 2.0) becomes
		// "LOOKAT:1.0:0.5:2.0".
		float data[] = new float[3];
		data[0] = target.getTarget().getX();
		data[1] = target.getTarget().getY();
		data[2] = target.getTarget().getZ();

		if (sendWiredComm)
		{
			String x = ":"+data[0];
			String y = ":"+data[1];
			String z = ":"+data[2];
			communicator.sendMessage("LOOKAT"+x+y+z);
		}
		else
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender != null)
			{
				System.out.println("Sending...");
				// primitive array
				sender.send((byte) 49, (byte) 48, data);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}
	}

	public void triggerSpeech(String filename)
	{
		System.out.println("Trigger Speech: " + filename);

		if (sendWiredComm)
		{
			communicator.sendMessage("SPEECH:"+filename);
		}
		else
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender !=  null)
			{
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, filename);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}
	}

	public void triggerIntro(String state)
	{
		System.out.println("Trigger Intro Speech with command: " + state);

		// Unlike triggerAnim, the state string is sent as given, with no check against a known
		// list.
		if (sendWiredComm)
		{
			communicator.sendMessage("INTRO:"+state);
		}
		else
		{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if (sender !=  null)
			{
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 18, state);
			}
			else
			{
				System.out.println("Sender equals null....did not send");
			}
		}
	}
}
