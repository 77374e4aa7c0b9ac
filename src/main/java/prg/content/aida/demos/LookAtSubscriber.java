/*
 * Acts as a ROS node that subscribes to Vector3 messages on /aida_lookat and forwards each one as
 * a Vec3 look-at target to the controller's motor system. onStart registers this object as the
 * topic's listener. setAIDA must be called before messages arrive, because onNewMessage
 * dereferences aida.
 */
package prg.content.aida.demos;

import geometry_msgs.Vector3;

import org.ros.message.MessageListener;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.topic.Subscriber;

import prg.innards.math.linalg.Vec3;

public class LookAtSubscriber extends AbstractNodeMain implements MessageListener<Vector3> {
    protected Subscriber<Vector3> subscriber;
    protected AIDAControllerAudio aida;

    public void setAIDA(AIDAControllerAudio controller) {
        aida = controller;
    }

    public GraphName getDefaultNodeName() {
        return null;
    }

    @Override
    public void onStart(final ConnectedNode connectedNode) {
        subscriber = connectedNode.newSubscriber("/aida_lookat", "geometry_msgs/Vector3");
        subscriber.addMessageListener(this);
    }

    /**
     * The coordinates are used unchanged, with no unit or frame conversion. Each one is printed to
     * stdout on its own line before the target is set.
     */
    @Override
    public void onNewMessage(Vector3 message) {

        double x = message.getX();
        double y = message.getY();
        double z = message.getZ();
        
        Vec3 lookAtTarget = new Vec3(x, y, z);
        System.out.println(x);
        System.out.println(y);
        System.out.println(z);

        aida.getMotorSystem().setLookatTarget(lookAtTarget);
    }

}
