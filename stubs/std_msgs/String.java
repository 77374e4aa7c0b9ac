/*
 * Stand-in for the ROS message std_msgs/String (the rosjava message packages are not served by a package
 * registry): the fields its callers read and write.
 */
package std_msgs;

import org.ros.internal.message.Message;

public class String extends Message {
	private java.lang.String data = "";

	public java.lang.String getData() {
		return data;
	}

	public void setData(java.lang.String data) {
		this.data = data;
	}
}
