/*
 * Stand-in for the ROS message r1d1_msgs/Vec3 (the rosjava message packages are not served by a package
 * registry): the fields its callers read and write.
 */
package r1d1_msgs;

import org.ros.internal.message.Message;

public class Vec3 extends Message {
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

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}
}
