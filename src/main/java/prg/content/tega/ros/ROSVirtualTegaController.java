/*
 * Runs the ROS Tega controller without physical hardware, clearing physicalRobot before the
 * inherited launch runs.
 */
package prg.content.tega.ros;

import org.ros.message.MessageListener;
import org.ros.node.NodeMain;

import r1d1_msgs.TegaAction;

public class ROSVirtualTegaController extends ROSTegaController implements MessageListener<TegaAction>, NodeMain {
    @Override
    public void launch() {
        this.physicalRobot = false;

        super.launch();
    }
}
