package examples.ros;

import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.topic.Publisher;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.interfaces.software.ros.rosjava.NetworkUtils;

public class StringPublisher extends AbstractNodeMain implements iLaunchable, iUpdateable{
	protected Publisher<std_msgs.String> publisher;

	@Override
	public GraphName getDefaultNodeName() {
		return null;
	}

	@Override
	public void update() {
		System.out.println("in update");
	}

	@Override
	public void launch() {
		Launcher.getLauncher().registerUpdateable(this);
		// Registers this node under the name "ros_test_pub" with the ROS master that the ROS.masterURI
		// setting names (the given URI where there is no such setting).
		NetworkUtils.runROSNode(this, "ros_test_pub", InnardsDefaults.getProperty("ROS.masterURI", "http://10.211.55.3:11311/"));
	}
	
  @Override
  public void onStart(ConnectedNode connectedNode) {
	// The topic name and message type must match StringSubscriber's for messages to reach it.
	publisher = connectedNode.newPublisher("/r1d1_ros_test", "std_msgs/String");
	// Latched, so a subscriber that connects later still receives the last message.
	publisher.setLatchMode(true);
    	std_msgs.String str = publisher.newMessage();
    	str.setData("hello from R1D1");
    	// Publishes exactly once, when the node starts. update() sends nothing.
    	publisher.publish(str);
  }
}
