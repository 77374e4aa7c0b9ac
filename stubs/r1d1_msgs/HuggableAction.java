/*
 * Stand-in for the ROS message r1d1_msgs/HuggableAction (the rosjava message packages are not served by a package
 * registry): what the Huggable teleop sends the robot: an animation to play, a point to look at and a point to point at (either arm picks it up on its side), each with a flag that it is meant.
 */
package r1d1_msgs;

import org.ros.internal.message.Message;

public class HuggableAction extends Message {
	private boolean doMotion;
	private String motion = "";
	private boolean doLookAt;
	private Vec3 lookAt = new Vec3();
	private boolean doPointAt;
	private Vec3 pointAt = new Vec3();

	public boolean getDoMotion() {
		return doMotion;
	}

	public void setDoMotion(boolean doMotion) {
		this.doMotion = doMotion;
	}

	public String getMotion() {
		return motion;
	}

	public void setMotion(String motion) {
		this.motion = motion;
	}

	public boolean getDoLookAt() {
		return doLookAt;
	}

	public void setDoLookAt(boolean doLookAt) {
		this.doLookAt = doLookAt;
	}

	public Vec3 getLookAt() {
		return lookAt;
	}

	public boolean getDoPointAt() {
		return doPointAt;
	}

	public void setDoPointAt(boolean doPointAt) {
		this.doPointAt = doPointAt;
	}

	public Vec3 getPointAt() {
		return pointAt;
	}
}
