/*
 * Starts a standalone motor server. It registers an IRCP UDP manager with the launcher for
 * per-tick updates and reads the required whichTega property. It then loads the matching Tega
 * motor configuration into a TegaMotorServer and runs the dual-feedback offset against that
 * initialized server.
 */
package prg.content.tega.alpha;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;

/**
 * Testing Motor Server on Android platform.
 */
public class AndroidMotorServerStandalone implements iLaunchable {

    protected MotorServer motorServer;
    protected DualFeedbackOffsetter dualfeedback;

    @Override
    public void launch() {
        // Create and register UDP Manager for IRCP packet handling.
        IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte) (0x10 & 0xff), (byte) (0x05 & 0xff));
        Launcher.getLauncher().registerUpdateable(man);


        // Initialize Android Motor Server
        String whichTega = InnardsDefaults.getProperty("whichTega");
        // A missing or empty property ends the process here, before any config path is built.
        if (whichTega == null || whichTega.length() == 0) {
            System.err.println("Usage: need to specify -whichTega [int] ");
            System.exit(0);
        }
        // For whichTega "3" this resolves robots/tega/motor_config_tega_3.xml.
        String motorConfigPath = ResourceLocator.getPathForResource("robots/tega/motor_config_tega_" + whichTega + ".xml", false);
        System.out.println("Using config file: " + motorConfigPath);
        motorServer = new TegaMotorServer();
        motorServer.initialize(ResourceLocator.getPathForResource(motorConfigPath, false));

        // perform offset of dual feedback
        dualfeedback = new DualFeedbackOffsetter(motorServer);
        // Runs after initialize, so the offsetter works on a server already loaded with its
        // configuration.
        dualfeedback.performOffset();
    }
}
