/*
 * Launching this controller also starts a ROS node that feeds look-at targets into its motor
 * system. The subscriber is tied to this controller before super.launch(). The node starts
 * afterward, using the ROS.masterURI property or a fixed default.
 */
package prg.content.aida.demos;

import prg.content.aida.basic.AIDAController;
import prg.content.aida.basic.AIDAMotorSystem;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.iLaunchable;
import prg.interfaces.software.ros.rosjava.NetworkUtils;

public class AIDAControllerAudio extends AIDAController implements iLaunchable {
    protected LookAtSubscriber subscriber;

    @Override
    public void launch() {
        subscriber = new LookAtSubscriber();
        subscriber.setAIDA(this);
        
    	super.launch();

        NetworkUtils.runROSNode(subscriber, "aida_looker", InnardsDefaults.getProperty("ROS.masterURI", "http://203.0.113.10:11311/"));
    }

    @Override
    protected void setup() {
        super.setup();
    }

    /**
     * Exposes the inherited motorSystem field so LookAtSubscriber can pass targets to it.
     */
    public AIDAMotorSystem getMotorSystem() {
        return motorSystem;
    }
}
