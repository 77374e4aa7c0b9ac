/*
 * Stand-in for the ROS message geometry_msgs/Vector3 (the rosjava message packages are not served by a package
 * registry): the fields its callers read and write.
 */
package geometry_msgs;

import org.ros.internal.message.Message;

public class Vector3 extends Message {
	private double x, y, z;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
