/*
 * Joins a ROS graph as a node named "ros_test_sub" and prints the text of each std_msgs/String
 * message on the "/r1d1_ros_test" topic. launch registers this object for framework updates and
 * starts the node. Once the node connects, onStart creates the subscriber and adds this object as
 * its listener, so onNewMessage runs once per arriving message.
 */
package examples.ros;

import org.ros.message.MessageListener;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.topic.Subscriber;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.interfaces.software.ros.rosjava.NetworkUtils;

public class StringSubscriber extends AbstractNodeMain implements iLaunchable, iUpdateable, MessageListener<std_msgs.String> {
	protected Subscriber<std_msgs.String> subscriber;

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
		NetworkUtils.runROSNode(this, "ros_test_sub", InnardsDefaults.getProperty("ROS.masterURI", "http://10.211.55.3:11311/"));
	}
	
  @Override
  public void onStart(ConnectedNode connectedNode) {
	// Topic name and message type must match the publisher's for its messages to arrive here.
	subscriber = connectedNode.newSubscriber("/r1d1_ros_test", "std_msgs/String");
	subscriber.addMessageListener(this);
  }

	@Override
	public void onNewMessage(std_msgs.String message) {
		String str = message.getData();
		
		System.out.println(str);
		
	}
}
