/*
 * Starts the motor hardware on its own. It registers an IRCP UDP manager with the launcher, picks
 * a motor config by the whichHuggable property, initializes a HuggableMotorServer from it, and
 * then runs a dual-feedback offset on that initialized server.
 */
package prg.content.huggable2;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;

public class AndroidMotorServerStandalone implements iLaunchable {

	protected MotorServer motorServer;
	protected DualFeedbackOffsetter dualfeedback;
	
	@Override
	public void launch() {
		
		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte)0x02, (byte)0x05);
		Launcher.getLauncher().registerUpdateable(man);
		
		
		// There is no default here, so an absent or empty property prints usage and exits with
		// status 0. A value of 3 selects motor_config_huggable_3.xml.
		String whichHuggable = InnardsDefaults.getProperty("whichHuggable");
		if(whichHuggable == null || whichHuggable.length() == 0) {
			System.err.println("Usage: need to specify -whichHuggable [int] "); 
			System.exit(0);
		}

		String motorConfigPath = ResourceLocator.getPathForResource("robots/huggable2/motor_config_huggable_" + whichHuggable + ".xml", false);
		System.out.println("Using config file: " + motorConfigPath);
		
		motorServer = new HuggableMotorServer();
		motorServer.initialize(ResourceLocator.getPathForResource(motorConfigPath, false));
		
		// The offsetter is built after initialize, so it receives an already configured server.
		dualfeedback = new DualFeedbackOffsetter(motorServer);
		dualfeedback.performOffset();
		
		
		
		
	}

}
