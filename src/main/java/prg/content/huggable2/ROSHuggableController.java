package prg.content.huggable2;

import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.platform.android.hardware.AndroidCamera;
import zaltefen.platform.android.hardware.AndroidSpeaker;

import org.ros.message.MessageListener;
import org.ros.namespace.GraphName;
import org.ros.node.ConnectedNode;
import org.ros.node.Node;
import org.ros.node.NodeMain;
import org.ros.node.topic.Publisher;
import org.ros.node.topic.Subscriber;

import prg.content.huggable2.teleop.HuggableTeleopInterface;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.ResourceLocator;
import prg.innards.math.linalg.Vec3;
import prg.interfaces.software.android.network.CameraStreamer;
import prg.interfaces.software.ros.rosjava.NetworkUtils;

import r1d1_msgs.HuggableAction;
import r1d1_msgs.HuggableState;

/**
 * Runs the Huggable controller as a rosjava node. NodeMain lets the node executor call onStart,
 * onShutdown, onShutdownComplete and onError.
 */
public class ROSHuggableController extends HuggableController implements NodeMain, MessageListener<HuggableAction>
{	

	private Publisher<HuggableState> statePublisher;
	private volatile boolean publisherInitialized;
	/**
	 * Ceiling on how often the state is published, in updates per second.
	 */
	private static final int PUBLISH_HZ_MAX = 10;
	/**
	 * Time of the last state publish, compared against PUBLISH_HZ_MAX.
	 */
	private long lastStatePublishMillis;
	/**
	 * Source of microphone data that is published over ROS.
	 */
	private ROSAndroidMicPublisher micPublisher;
	/**
	 * Output for sound that arrives as a string through writeBytesToSpeaker.
	 */
	private AndroidSpeaker speaker;
	/**
	 * The phone's camera, whose frames go to the teleop; released when the node shuts down.
	 */
	private AndroidCamera camera;
	
	public ROSHuggableController()
	{
		super();
	}

	@Override
	public void launch() 
	{
		super.launch();

		// On Android the IP field holds the master's URI; elsewhere the ROS.masterURI setting does.
		String masterURI = getPlatform() == ResourceLocator.Platform.ANDROID
				? AndroidLaunchActivity.getActivity().readRecentIpAddress()
				: InnardsDefaults.getProperty("ROS.masterURI");
		NetworkUtils.runROSNode(this, "r1d1_huggable_robot", masterURI);
	}

	public void onNewMessage(HuggableAction data) 
	{
		System.out.println("Got message: " + data);

		// The flags are independent, so one message may start a motion, a look-at and a point-at.
		if (data.getDoMotion())
		{
			motorSystem.setBodyCTTarget(data.getMotion().replace("\"", ""));
		}
		if (data.getDoLookAt())
		{
			motorSystem.setLookATTarget(toVec3(data.getLookAt()));
		}
		if (data.getDoPointAt())
		{
			// The arm on the target's side points: +x is the robot's left.
			Vec3 target = toVec3(data.getPointAt());
			if (target.x() > 0)
				motorSystem.setLeftPointATTarget(target);
			else
				motorSystem.setRightPointATTarget(target);
		}
	}

	private static Vec3 toVec3(r1d1_msgs.Vec3 v)
	{
		return new Vec3(v.getX(), v.getY(), v.getZ());
	}

	@Override
	public void onError(Node node, Throwable e) {
	}

	@Override
	public void onShutdown(Node node) {
		if (micPublisher != null)
		{
			micPublisher.shutdown();
			micPublisher = null;
		}
		if (camera != null)
		{
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onShutdownComplete(Node node) {
	}

	@Override
	public void onStart(ConnectedNode connectedNode) 
	{
		Subscriber<HuggableAction> subscriber = connectedNode.newSubscriber("/huggable", "r1d1_msgs/HuggableAction");
		subscriber.addMessageListener(this);
		statePublisher = connectedNode.newPublisher("/huggable_state", "r1d1_msgs/HuggableState");

		// The microphone, the speaker and the camera are the phone's; the camera's frames go to
		// the teleop over IRCP.
		if (getPlatform() == ResourceLocator.Platform.ANDROID)
		{
			micPublisher = new ROSAndroidMicPublisher(connectedNode);
			micPublisher.startPublishing();
			speaker = new AndroidSpeaker(false, true, 16000);
			camera = new AndroidCamera();
			new CameraStreamer(camera, HuggableTeleopInterface.TELEOP_MODULE_ID, false);
		}
		publisherInitialized = true;
	}

	@Override
	public GraphName getDefaultNodeName() 
	{
		return null;
	}


	private void publishState()
	{
		long now = System.currentTimeMillis();
		String actual = motorSystem.getBodyAnimActualStatus();
		// Stays false until onStart has made the publisher; at most PUBLISH_HZ_MAX a second, from
		// the motor system's first status on.
		if (!publisherInitialized || actual == null || now - lastStatePublishMillis < 1000 / PUBLISH_HZ_MAX)
		{
			return;
		}
		HuggableState message = statePublisher.newMessage();
		message.setDoingMotion(!HuggableCommons.FULLBODYANIMS.IDLE_STILL.name().equals(actual));
		message.setInMotion(actual);
		message.setIsPlayingSound(motorSystem.getSoundPlayerStatus());
		statePublisher.publish(message);
		lastStatePublishMillis = now;
	}
	
	/**
	 * Plays sound given as the microphone publisher sends it: 16 kHz mono 16-bit samples, each
	 * as four hex digits, low byte first.
	 */
	public void writeBytesToSpeaker(String soundString)
	{
		byte[] bytes = new byte[soundString.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(soundString.substring(2 * i, 2 * i + 2), 16);
		}
		speaker.write(bytes, bytes.length, false);
	}

	@Override
	public void update() 
	{
		super.update();

		publishState();
	}
}
