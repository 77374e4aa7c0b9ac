/*
 * Connects a Tega robot controller to ROS. launch starts the base controller and then runs this
 * object as a ROS node at the recently read IP address. onStart subscribes to "/tega" action
 * messages and creates the "/tega_state" publisher. Each incoming action can start motion, look-at
 * and speech playback on the motor system. Each update runs the base update and then publishes the
 * animation and sound status, throttled and only once the publisher exists.
 */
package prg.content.tega.ros;

import zaltefen.platform.android.AndroidLaunchActivity;

import org.ros.message.MessageListener;
import org.ros.namespace.GraphName;
import org.ros.node.ConnectedNode;
import org.ros.node.Node;
import org.ros.node.NodeMain;
import org.ros.node.topic.Publisher;
import org.ros.node.topic.Subscriber;

import prg.content.tega.alpha.TegaController;
import prg.content.tega.alpha.TegaMotorSystem;
import prg.interfaces.software.ros.rosjava.NetworkUtils;

import r1d1_msgs.TegaAction;
import r1d1_msgs.TegaState;
import r1d1_msgs.Vec3;

public class ROSTegaController extends TegaController implements MessageListener<TegaAction>, NodeMain {
    private Publisher<TegaState> statePublisher;
    /**
     * Written last in onStart, after statePublisher is assigned, so a true read here also means
     * the publisher is set.
     */
    private volatile boolean publisherInitialized;
    /**
     * Caps state messages: 1000 / 10 gives a minimum gap of 100 ms between publishes.
     */
    private static final int PUBLISH_HZ_MAX = 10;

    /**
     * Starts at 0, so the first eligible update publishes at once.
     */
    private long lastStatePublishMillis = 0;

    @Override
    public void launch() {
        System.out.println("launching!");

        super.launch();

        System.out.println("creating ros node");

        NetworkUtils.runROSNode(this, "r1d1_tega_robot", AndroidLaunchActivity.getActivity().readRecentIpAddress());

        System.out.println("ROS node r1d1_tega_robot created");
    }

    @Override
    public void onNewMessage(TegaAction message) {
        System.out.println("Got message!");

        System.out.println("Message is: " + message.toString());

        // The cast requires the robot's motor system to be a TegaMotorSystem, or a
        // ClassCastException is thrown.
        TegaMotorSystem ms = (TegaMotorSystem) robot.getMotorSystem();

        // The three flags are checked independently, so one message may start motion, look-at and
        // sound together.
        if (message.getDoMotion()) {
            System.out.println("Got motion message with motion=" + message.getMotion());
            // Double quotes are stripped before the name becomes the body target, so "\"wave\""
            // becomes wave.
            ms.setBodyCTTarget(message.getMotion().replace("\"",""));
        }

        if (message.getDoLookAt()) {
            Vec3 lookAtCoords = message.getLookAt();

            System.out.println("Doing a look at");

            // Copies the ROS vector into the math library's Vec3 one component at a time.
            ms.setLookATTarget(new prg.innards.math.linalg.Vec3(lookAtCoords.getX(), lookAtCoords.getY(), lookAtCoords.getZ()));
        }

        if (message.getDoSoundPlayback()) {
            System.out.println("Doing sound playback");

            ms.playSpeech(message.getWavFilename());
        }
    }

    @Override
    public void onError(Node node, Throwable error) {

    }

    @Override
    public void onShutdown(Node node) {

    }

    @Override
    public void onShutdownComplete(Node node) {

    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        System.out.println("About to register topics with roscore...");

        // Actions on /tega are delivered to this object's onNewMessage.
        Subscriber<TegaAction> subscriber = connectedNode.newSubscriber("/tega", "r1d1_msgs/TegaAction");
        subscriber.addMessageListener(this);

        statePublisher = connectedNode.newPublisher("/tega_state", "r1d1_msgs/TegaState");

        publisherInitialized = true;

        System.out.println("Registered topics with roscore. Check with rostopic list.");
    }

    @Override
    public GraphName getDefaultNodeName() {
        return null;
    }

    private void publishState() {
        // Stays false until onStart has created statePublisher, so updates before ROS connects
        // publish nothing; nor do those before the motor system's first status.
        if (!publisherInitialized || motorSystem.getBodyAnimActualStatus() == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // With the last publish at 5000 and now at 5080, 80 < 100, so nothing is sent.
        if (now - lastStatePublishMillis < 1000 / PUBLISH_HZ_MAX) {
            return;
        }

        TegaState message = statePublisher.newMessage();
        // False for BREATHING, IDLESTILL or any status containing POSE (e.g. "SIT_POSE"), and true
        // for every other status.
        message.setDoingMotion(!(motorSystem.getBodyAnimActualStatus().equals("BREATHING") ||
                motorSystem.getBodyAnimActualStatus().equals("IDLESTILL") ||
                motorSystem.getBodyAnimActualStatus().contains("POSE")));
        message.setInMotion(motorSystem.getBodyAnimActualStatus());
        message.setIsPlayingSound(motorSystem.getSoundPlayerStatus());

        statePublisher.publish(message);

        // Updated only after a real publish, so skipped calls don't delay the next window.
        lastStatePublishMillis = now;
    }

    @Override
    public void update() {
        super.update();

        // Runs on every update; publishState's own checks decide whether a message is sent.
        publishState();
    }
}
