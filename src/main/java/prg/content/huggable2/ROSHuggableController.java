package prg.content.huggable2;

import zaltefen.platform.android.hardware.AndroidSpeaker;

import org.ros.namespace.GraphName;
import org.ros.node.ConnectedNode;
import org.ros.node.Node;
import org.ros.node.NodeMain;
import org.ros.node.topic.Publisher;

import unnamed.HuggableAction;
import unnamed.HuggableState;

/**
 * Runs the Huggable controller as a rosjava node. NodeMain lets the node executor call onStart,
 * onShutdown, onShutdownComplete and onError.
 */
public class ROSHuggableController extends HuggableController implements NodeMain
{	

	private Publisher<HuggableState> statePublisher;
	private boolean publisherInitialized;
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
	
	public ROSHuggableController()
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import prg.content.tega.ros.camtest cannot be resolved\n\tThe import r1d1_msgs.HuggableAction cannot be resolved\n\tThe import r1d1_msgs.HuggableState cannot be resolved\n\tThe type ROSHuggableController must implement the inherited abstract method MessageListener<HuggableAction>.onNewMessage(HuggableAction)\n\tHuggableAction cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a variable\n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a variable\n\tROSFrameSender cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n");
	}

	@Override
	public void launch() 
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void onNewMessage(HuggableAction data) 
	{
		throw new Error("Unresolved compilation problem: \n\tHuggableAction cannot be resolved to a type\n");
	}

	@Override
	public void onError(Node node, Throwable e) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onShutdown(Node node) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onShutdownComplete(Node node) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onStart(ConnectedNode connectedNode) 
	{
		throw new Error("Unresolved compilation problems: \n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a variable\n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a variable\n\tROSFrameSender cannot be resolved to a type\n");
	}

	@Override
	public GraphName getDefaultNodeName() 
	{
		throw new Error("Unresolved compilation problem: \n");
	}


	private void publishState()
	{
		throw new Error("Unresolved compilation problems: \n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n");
	}
	
	public void writeBytesToSpeaker(String soundString)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void update() 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
}
