/*
 * Runs a virtual robot that turns commands from three sources into calls on one TegaMotorSystem.
 * launch reads the whichTega property to pick a motor config file, launches the base robot
 * controller, builds the motor system and then wires in the GUI menus, the IRCP packet handlers
 * and an optional FTDI serial link, so motorSystem exists before any input can reach it. On the
 * computer platform update draws status text and reads buttons every frame, and when the wired
 * link is enabled it sends animation and real-time player status as text messages. Packets and
 * serial text use matching commands: body animation, speech file, look-at point, intro start or
 * reset, and animation sequence start or reset.
 */
package prg.content.tega.alpha;

import java.nio.ByteBuffer;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.ui.Inflator;
import prg.innards.ui.visualizer.glmousetarget.GLMouseTarget;
import prg.research.AndroidRobotController;
import prg.research.memory.WorkingMemory;

public class VirtualTegaController extends AndroidRobotController implements iLaunchable, iUpdateable,
		PacketizedSerialCommunicator.iPacketizedSerialListener
{
	/**
	 * Assigned once in launch; the menus, packet handlers, processMessage and update all call into
	 * it.
	 */
	public TegaMotorSystem motorSystem;
	/**
	 * The communicator is created, given this listener and sent messages only when this is true,
	 * so while it is false communicator stays null and nothing reads it.
	 */
	protected boolean useFTDIwiredComm = false; // level of indirection here to control whether or not the wired comm is operational
	protected PacketizedSerialCommunicator communicator;

	public VirtualTegaController()
	{
	}

	@Override
	public void launch()
	{
		// Set before super.launch is called.
		this.physicalRobot = false;
		
		// This suggested ID, 127, is the one TriggerAnimController sends to.
		Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte) 16, (byte) 127));
		Launcher.getLauncher().registerUpdateable(this);

		String whichTega = InnardsDefaults.getProperty("whichTega");
		// An unset or empty property prints a usage line and ends the process with exit status 0.
		if (whichTega == null || whichTega.length() == 0)
		{
			System.err.println("Usage: need to specify -whichTega [int] ");
			System.exit(0);
		}

		// TODO: needs other processing if setting robot name to an integer, since then motorconfig naming
		// can't just be tega_ + integer currently...
		String robotName = "tega";
		// For example whichTega "2" resolves "robots/tega/motor_config_tega_2.xml" through
		// ResourceLocator.
		String motorConfigPath = ResourceLocator.getPathForResource("robots/tega/motor_config_tega_" + whichTega + ".xml");

		System.out.println("Using config file: " + motorConfigPath);

		super.launch(robotName, TegaCommons.getRigPathLight(), TegaCommons.getRigPathFace(), TegaCommons.face_bounds, motorConfigPath);

		// robot, soundPlayer and the DOF manager are read only after super.launch, and the motor
		// system is built between WorkingMemory.begin and end on the robot's key, a pair that must
		// stay balanced.
		WorkingMemory.begin(robot.getKey());
		motorSystem = new TegaMotorSystem("tegamotorsystem", robot, soundPlayer, getDOFmanager());
		WorkingMemory.end(robot.getKey());

		robot.setMotorSystem(motorSystem);

		if (robotController != null)
		{
			// The anonymous subclass sends picked positions to the look-at target, reading the
			// motorSystem field when it is called.
			GLMouseTarget picker = new GLMouseTarget(robotController)
			{
				@Override
				public void setPosition(Vec3 newPosition)
				{
					motorSystem.setLookATTarget(newPosition);
				}
			};
		}

		// **** GUI INTERFACE FOR SETTING AND VIEWING ACTUATION TARGETS AND OTHER FEATURES ****
		// Actuation target (Viseme and Body CT Anim) selection
		String[] bodyAnims = new String[TegaCommons.FULLBODYANIMS.values().length];
		int cnt = 0;
		for (TegaCommons.FULLBODYANIMS anim : TegaCommons.FULLBODYANIMS.values())
		{
			bodyAnims[cnt++] = anim.name();
		}
		// Choices call setBodyCTTarget on motorSystem by method name, so this menu must be built
		// after motorSystem is assigned.
		Inflator.makeMultiChoice("BodyCT Targets", bodyAnims, null, TegaCommons.FULLBODYANIMS.IDLESTILL.name(), "MotorSystem Interface", motorSystem,
				"setBodyCTTarget");

		String[] visemeAnims = new String[TegaCommons.VISEMEANIMS.values().length];
		cnt = 0;
		for (TegaCommons.VISEMEANIMS anim : TegaCommons.VISEMEANIMS.values())
		{
			visemeAnims[cnt++] = anim.name();
		}
		Inflator.makeMultiChoice("VisemeCT Targets", visemeAnims, null, TegaCommons.FULLBODYANIMS.IDLESTILL.name(), "MotorSystem Interface",
				motorSystem, "setVisemeCTTarget");

		// **************************** WIRELESS INTERFACE **********************************
		setupWirelessInterface();

		// **************************** WIRED

		setupWiredInterface();

	}

	/**
	 * Registers the IRCP packet handlers that forward animation, speech, look-at,
	 * intro and animation sequence commands to the motor system.
	 */
	public void setupWirelessInterface()
	{
		// Each handler is keyed by the byte pair TriggerAnimController sends with and reads the
		// payload in the same form: a string for animation, speech, intro and sequence, three
		// floats for look-at.
		IRCPUDPManager.addPacketHandler(new SafePacketHandler("anim trigger package", null, (byte) 49, (byte) 13)
		{
			private static final long serialVersionUID = 8567473959822796322L;

			@Override
			public void safeHandle(ByteBuffer bb, int length)
			{
				String target = IRCPUDPUtils.readString(bb);
				motorSystem.setBodyCTTarget(target);
			}
		});

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("play speech package", null, (byte) 49, (byte) 5)
		{
			private static final long serialVersionUID = -3890683029464124791L;

			@Override
			public void safeHandle(ByteBuffer bb, int length)
			{
				String filename = IRCPUDPUtils.readString(bb);
				motorSystem.playSpeech(filename);
			}
		});

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("lookat target package", null, (byte) 49, (byte) 48)
		{
			private static final long serialVersionUID = 5393074704145711114L;

			@Override
			public void safeHandle(ByteBuffer bb, int length)
			{
				float[] data = new float[3];
				// Float.SIZE is 32 bits, so 3 * 32 / 8 = 12 bytes, room for three floats; the
				// target changes only if the reported count is at least 3.
				int count = IRCPUDPUtils.readFloatArray(data, bb, 3 * Float.SIZE / 8);
				if (count >= 3)
				{
					Vec3 target = new Vec3(data[0], data[1], data[2]);
					motorSystem.setLookATTarget(target);
				}
			}
		});

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("intro speech package", null, (byte) 49, (byte) 18)
		{
			private static final long serialVersionUID = -1817818832934795550L;

			@Override
			public void safeHandle(ByteBuffer bb, int length)
			{
				String state = IRCPUDPUtils.readString(bb);
				// Matching ignores case; any other string is dropped silently.
				if (state.equalsIgnoreCase("start"))
				{
					motorSystem.startIntro();
				}
				else if (state.equalsIgnoreCase("reset"))
				{
					motorSystem.resetIntro();
				}
			}
		});

		IRCPUDPManager.addPacketHandler(new SafePacketHandler("anim sequence package", null, (byte) 49, (byte) 64)
		{
			private static final long serialVersionUID = 7825738103948372143L;

			@Override
			public void safeHandle(ByteBuffer bb, int length)
			{
				System.out.println("prg: inside animsequence speech");
				String state = IRCPUDPUtils.readString(bb);
				if (state.equalsIgnoreCase("start"))
				{
					motorSystem.startAnimSequence();
				}
				else if (state.equalsIgnoreCase("reset"))
				{
					motorSystem.resetAnimSequence();
				}
			}
		});

	}

	/**
	 * A serial communicator is made only on Android and only when useFTDIwiredComm is set; it
	 * delivers messages to processMessage and is updated by the Launcher.
	 */
	public void setupWiredInterface()
	{
		if (getPlatform() == ResourceLocator.Platform.ANDROID)
		{
			// begin ftdi
			String serialID = InnardsDefaults.getProperty("SerialID", "FTVY1WIDB");
			// The ID comes from the SerialID property, with a fixed default when the property is
			// unset.
			System.out.println("Using SerialID=" + serialID);
			if (useFTDIwiredComm) // level of indirection here to control whether or not the wired comm is operational
			{
				communicator = new AndroidPacketizedSerialCommunicator(serialID, 57600);
				communicator.addListener(this);

				Launcher.getLauncher().registerUpdateable(communicator);
			}
			// end ftdi
		}
	}

	@Override
	public void processMessage(byte[] message, int length)
	{
		// messages have the form COMMAND:argument
		String s = communicator.messageToString(message, length);
		if (s != null)
		{
			System.out.println("Incoming wired msg: " + s);
			// target is everything after the first colon: "ANIM:IDLESTILL" gives "IDLESTILL". With
			// no colon indexOf returns -1, so target is the whole string, which matches no prefix
			// below.
			String target = s.substring(s.indexOf(":") + 1, s.length());
			if (s.startsWith("ANIM:"))
			{
				motorSystem.setBodyCTTarget(target);
			}
			else if (s.startsWith("SPEECH:"))
			{
				motorSystem.playSpeech(target);
			}
			else if (s.startsWith("INTRO:"))
			{
				if (target.equalsIgnoreCase("start"))
					motorSystem.startIntro();
				else if (target.equalsIgnoreCase("reset"))
					motorSystem.resetIntro();
			}
			else if (s.startsWith("LOOKAT:"))
			{
				// LOOKAT needs three colon-separated numbers after its prefix: "LOOKAT:0.5:1:2"
				// gives target "0.5:1:2" and Vec3(0.5, 1, 2).
				String[] data = target.split(":");
				motorSystem.setLookATTarget(new Vec3(Float.valueOf(data[0]), Float.valueOf(data[1]), Float.valueOf(data[2])));
			}
			else if (s.startsWith("ANIMSEQ:"))
			{
				if (target.equalsIgnoreCase("start"))
					motorSystem.startAnimSequence();
				else if (target.equalsIgnoreCase("reset"))
					motorSystem.resetAnimSequence();
			}
		}
		else
		{
			// Reached when messageToString returns null for the received bytes.
			System.out.println("Incoming wired msg: error decoding string!");
		}
	}

	@Override
	public void update()
	{

		// **********************************************************
		// ************************ MOTION GUI **********************************
		if (getPlatform() == ResourceLocator.Platform.COMPUTER)
		{

			// Status text and GUI controls exist only on the computer platform; on Android update
			// does only the wired reporting below.
			Inflator.displayText("Body CT Target Anim: ", motorSystem.getBodyAnimTargetStatus(), "MotorSystem Interface");

			Inflator.displayText("Body CT Actual Anim: ", motorSystem.getBodyAnimActualStatus(), "MotorSystem Interface");

			Inflator.displayText("Viseme CT Target Anim: ", motorSystem.getVisemeAnimTargetStatus(), "MotorSystem Interface");

			Inflator.displayText("Viseme CT Actual Anim: ", motorSystem.getVisemeAnimActualStatus(), "MotorSystem Interface");

			Inflator.displayText("Viseme posegraph position: ", motorSystem.getVisemePosegraphStatus(), "MotorSystem Interface");

			Inflator.displayText("SoundPlayer: ", String.valueOf(motorSystem.getSoundPlayerStatus()), "MotorSystem Interface");

			// Look at target and button to send update
			Vec3 target = Inflator.getVec3("look at", TegaCommons.LOOKAT_DEFAULT_TARGET, "LOOKAT");
			// The look-at vector is read every frame but applied only when Look New Target fires.
			if (Inflator.getBooleanImpulse("Look New Target", "LOOKAT"))
			{
				motorSystem.setLookATTarget(target);
			}

			if (Inflator.getBooleanImpulse("AnimSequence Start", "MotorSystem Interface"))
			{
				motorSystem.startAnimSequence();
			}

			if (Inflator.getBooleanImpulse("AnimSequence Reset", "MotorSystem Interface"))
			{
				motorSystem.resetAnimSequence();
			}

			String filename = Inflator.getString("Filename", "Awesome.wav", "MotorSystem Interface");
			if (Inflator.getBooleanImpulse("Play Speech", "MotorSystem Interface"))
			{
				motorSystem.playSpeech(filename);
			}

			if (Inflator.getBooleanImpulse("Blink", "MotorSystem Interface"))
			{
				motorSystem.triggerBlink();
			}

			// **************** INTRO SPEECH TRIGGERS ****************
			if (Inflator.getBooleanImpulse("Start", "Introduction Speech"))
			{
				motorSystem.startIntro();
			}

			if (Inflator.getBooleanImpulse("Reset", "Introduction Speech"))
			{
				motorSystem.resetIntro();
			}

		}

		// report animation and real-time player status over the wired link
		if (useFTDIwiredComm)
		{
			// "A:" with the actual body animation is sent only when that status is non-null, while
			// "R:" goes out every update, and string concatenation prints the Boolean as true,
			// false or null.
			String animStatus = motorSystem.getBodyAnimActualStatus();
			if (animStatus != null)
			{
				communicator.sendMessage("A:" + animStatus);
			}

			Boolean rtplayerStatus = motorSystem.getRealTimePlayerStatus();
			communicator.sendMessage("R:" + rtplayerStatus);
		}
	}
}
