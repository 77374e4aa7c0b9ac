/*
 * Starts the soro robot. It takes a network id from the stored IP string, registers a UDP packet
 * manager and this controller with the launcher, and passes the rig files, face bounds and a motor
 * config file to the parent launch. It then builds the SoroMotorSystem within a working-memory
 * scope keyed by the robot and attaches it to the robot. setupWirelessInterface binds packet
 * handlers to motor system calls, each keyed by the byte '1' followed by a letter from A to G. The
 * handlers use motorSystem, so they are bound only after it is assigned.
 */
package prg.content.soro.alpha;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.nio.ByteBuffer;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.research.AndroidSoroRobotController;
import prg.research.memory.WorkingMemory;

public class SoroController extends AndroidSoroRobotController implements iLaunchable, iUpdateable {
	
	/** The motor system. */
	public SoroMotorSystem motorSystem;

	@Override
	public void launch () {
		
		System.out.println("prg: inside SoroController");
		
		// The network id is parsed from the recently stored IP address
		String ip = AndroidLaunchActivity.getActivity().readRecentIpAddress();
		byte id = Byte.valueOf(ip);
		// The manager is registered here, before setupWirelessInterface adds handlers to it at the
		// end of launch.
		Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID(id, (byte) 127));
		Launcher.getLauncher().registerUpdateable(this);
		
		System.out.println("rig path: "+SoroCommons.getRigPathLight());
		System.out.println("android path: "+SoroCommons.getRigPathFace());

		String motorConfigPath = "";
		String whichTega = "1";
		
		// With whichTega = "1" this resolves "robots/soro/motor_config_tega_1.xml".
		motorConfigPath = ResourceLocator.getPathForResource("robots/soro/motor_config_tega_" + whichTega + ".xml");
		System.out.println("Using config file: " + motorConfigPath);

		super.launch("soro", SoroCommons.getRigPathLight(), SoroCommons.getRigPathFace(), SoroCommons.face_bounds, motorConfigPath);
		
		WorkingMemory.begin (robot.getKey());
		// Built after the parent launch, from the inherited robot, soundPlayer and DOF manager;
		// WorkingMemory.begin and end bracket the construction with the robot's key.
		motorSystem = new SoroMotorSystem("soromotorsystem", robot, soundPlayer, this.getDOFmanager());
		WorkingMemory.end (robot.getKey());
		
		robot.setMotorSystem(motorSystem);

		// Comes last because every handler calls into motorSystem, which is only set above.
		setupWirelessInterface();
	}
	
	public void setupWirelessInterface() {
		
		// Each handler matches the byte '1' and then one letter: A adds a rule, B deletes one, C
		// deletes all, D starts and E stops the rule trigger, F executes a rule and G calls
		// addWedo.
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"on start trigger package",
						null,
						(byte) '1',
						(byte) 'D'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						motorSystem.startRuleTrigger();
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"on stop trigger package",
						null,
						(byte) '1',
						(byte) 'E'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						motorSystem.stopRuleTrigger();
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"add rule package",
						null,
						(byte) '1',
						(byte) 'A'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						String rule = IRCPUDPUtils.readString(bb);
						// The rule text is read from the packet buffer and passed on unchanged; B
						// reads a string the same way for deleteRule.
						motorSystem.addRule(rule);
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"delete rule package",
						null,
						(byte) '1',
						(byte) 'B'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						String rule = IRCPUDPUtils.readString(bb);
						motorSystem.deleteRule(rule);
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"delete all rules package",
						null,
						(byte) '1',
						(byte) 'C'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						motorSystem.deleteAllRules();
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"execute rule package",
						null,
						(byte) '1',
						(byte) 'F'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						String ruleName = IRCPUDPUtils.readString(bb);
						// Only the rule name is read here, unlike A and B, which read the rule
						// text.
						motorSystem.executeRule(ruleName);
					}

				}
				);
		
		IRCPUDPManager.addPacketHandler(
				new SafePacketHandler(
						"add wedo package",
						null,
						(byte) '1',
						(byte) 'G'
						) {
					private static final long serialVersionUID = 8567473959822796323L;

					@Override
					public void safeHandle(ByteBuffer bb, int length) {
						// Can now update from packet safely here!
						motorSystem.addWedo();
					}

				}
				);
		
	}

	/**
	 * Left empty; the controller is still registered as an updateable in launch.
	 */
	@Override
	public void update () {
	} 
}
