/*
 * Launches the robot controller. It sets up UDP networking, selects a motor config, runs the
 * superclass launch, builds a HuggableMotorSystem and gives it to the robot. That motor system is
 * then reachable through a mouse look target, a menu of body animations and three UDP packet
 * handlers. On the computer platform, update shows status and forwards GUI targets. Every input
 * path writes to motorSystem, which stays null until launch constructs it.
 */
package prg.content.huggable2;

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

public class HuggableController extends AndroidRobotController 
		implements iLaunchable, iUpdateable {

	public HuggableMotorSystem motorSystem;
	
	public void launch() {			

		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte)0x02, (byte)0x7F);
		Launcher.getLauncher().registerUpdateable(man);
				
		Launcher.getLauncher().registerUpdateable(this);
		
		
		
		
		// The default "1" selects motor_config_huggable_1.xml; the usage exit runs only if the
		// lookup yields null or an empty string.
		String whichHuggable = InnardsDefaults.getProperty("whichHuggable", "1");
		if(whichHuggable == null || whichHuggable.length() == 0) {
			System.err.println("Usage: need to specify -whichHuggable [int] "); 
			System.exit(0);
		}

		String motorConfigPath = ResourceLocator.getPathForResource("robots/huggable2/motor_config_huggable_" + whichHuggable + ".xml");
		System.out.println("Using config file: " + motorConfigPath);
		
		
		
		
		
		
		// robot, soundPlayer and robotController are read only after this call.
		super.launch("huggable",
				HuggableCommons.getRigPathLight(),
				HuggableCommons.getRigPathFace(),
				HuggableCommons.face_bounds,
				motorConfigPath
				);
		
		// The motor system is built between begin and end for the robot's key; keep these two
		// calls paired around it.
		WorkingMemory.begin(robot.getKey());
		motorSystem = new HuggableMotorSystem("huggablemotorsystem", robot, soundPlayer, this.getDOFmanager());
		WorkingMemory.end(robot.getKey());
		robot.setMotorSystem(motorSystem);
				
		// connect the lookat interface to the mouse
		if(robotController != null) {
			new GLMouseTarget(robotController) {
				public void setPosition(Vec3 newPosition) {
					motorSystem.setLookATTarget(newPosition);
				}
			};
		}
		
		// dress up the interface
		int cnt = 0;
		// Names are filled in enum declaration order, so the menu lists IDLE_STILL first.
		String[] bodyAnims = new String[HuggableCommons.FULLBODYANIMS.values().length];
		for (HuggableCommons.FULLBODYANIMS anim : HuggableCommons.FULLBODYANIMS.values()) {
			bodyAnims[cnt++] = anim.name();
		}
		
		// The method is named by a string, so the compiler does not catch a rename of
		// setBodyCTTarget.
		Inflator.makeMultiChoice("BodyCT Targets", bodyAnims, null, HuggableCommons.FULLBODYANIMS.IDLE_STILL.name(), "MotorSystem Interface", motorSystem, "setBodyCTTarget");
		
		
		setupWirelessInterface();
	}

	
	/**
	 * Called at the end of launch, after motorSystem exists. The three handlers share the code
	 * 0x31, differ in their second code, and forward their decoded payload to motorSystem.
	 */
	public void setupWirelessInterface() {
		IRCPUDPManager.addPacketHandler(new SafePacketHandler("anim trigger package",
				null, (byte)0x31, (byte)0x0D) {
			private static final long serialVersionUID = 8567473959822796322L;
			public void safeHandle(ByteBuffer bb, int length) {
				String target = IRCPUDPUtils.readString(bb);
				motorSystem.setBodyCTTarget(target);
			}
		});


		IRCPUDPManager.addPacketHandler(new SafePacketHandler("play speech package",
				null, (byte)0x31, (byte)0x05) {
			private static final long serialVersionUID = -3890683029464124791L;
			public void safeHandle(ByteBuffer bb, int length) {
				String filename = IRCPUDPUtils.readString(bb);
				motorSystem.playSpeech(filename);
			}
		});

		
		IRCPUDPManager.addPacketHandler(new SafePacketHandler("lookat target package",
				null, (byte)0x31, (byte)0x30) {
			private static final long serialVersionUID = 5393074704145711114L;
			public void safeHandle(ByteBuffer bb, int length) {
				float[] data = new float[3];
				// The 12 matches three 4-byte floats. If fewer than three values are read, the
				// packet is dropped and the look target is unchanged; a payload of 0, 0, 200 aims
				// at (0, 0, 200).
				if(IRCPUDPUtils.readFloatArray(data, bb, 12) >= 3) {
					Vec3 target = new Vec3(data[0], data[1], data[2]);
					motorSystem.setLookATTarget(target);
				}
			}
		});
	}
	
	
	
	
	protected boolean useFTDIwiredComm = false;
	
	/**
	 * Does nothing off the computer platform; otherwise each call refreshes three status lines and
	 * reads four GUI controls.
	 */
	public void update() {		
	
		
		if(getPlatform() == ResourceLocator.Platform.COMPUTER) {

			Inflator.displayText("Body CT Target Anim: ", motorSystem.getBodyAnimTargetStatus(),"MotorSystem Interface");		
			Inflator.displayText("Body CT Actual Anim: ", motorSystem.getBodyAnimActualStatus(), "MotorSystem Interface");
			Inflator.displayText("SoundPlayer: ", String.valueOf(motorSystem.getSoundPlayerStatus()),"MotorSystem Interface");
			
			
			Vec3 lookTarget = Inflator.getVec3("look at", HuggableCommons.LOOKAT_DEFAULT_TARGET, "MotorSystem Interface");
			if(Inflator.getBooleanImpulse("Look New Target", "MotorSystem Interface")) {
				motorSystem.setLookATTarget(lookTarget);
			}

			
			
			Vec3 leftPointTarget = Inflator.getVec3("left point at", HuggableCommons.POINTAT_DEFAULT_TARGET, "MotorSystem Interface");
			if(Inflator.getBooleanImpulse("Left Point New Target", "MotorSystem Interface")) {
				motorSystem.setLeftPointATTarget(leftPointTarget);
			}

			
			
			Vec3 rightPointTarget = Inflator.getVec3("right point at", HuggableCommons.POINTAT_DEFAULT_TARGET, "MotorSystem Interface");
			if(Inflator.getBooleanImpulse("Right Point New Target", "MotorSystem Interface")) {
				motorSystem.setRightPointATTarget(rightPointTarget);
			}
			

			
			float muzzlePosition = Inflator.getFloat("muzzle movement", 0.0f, 1.0f, 0.0f, "MotorSystem Interface");
			// This uses getBoolean, not an impulse, so setMuzzleCTTarget runs on every update for
			// which it returns true.
			if(Inflator.getBoolean("Muzzle New Target", false, "MotorSystem Interface")) {
				motorSystem.setMuzzleCTTarget(muzzlePosition);
			}
		}
	}
	
	
}
