/*
 * Stand-in for the ROS message r1d1_msgs/TegaAction (the rosjava message packages are not served by a package
 * registry): the fields its callers read and write.
 */
package r1d1_msgs;

import org.ros.internal.message.Message;

public class TegaAction extends Message {
	private boolean doMotion;
	private String motion = "";
	private boolean doLookAt;
	private Vec3 lookAt = new Vec3();
	private boolean doSoundPlayback;
	private String wavFilename = "";

	public boolean getDoMotion() {
		return doMotion;
	}

	public String getMotion() {
		return motion;
	}

	public boolean getDoLookAt() {
		return doLookAt;
	}

	public Vec3 getLookAt() {
		return lookAt;
	}

	public boolean getDoSoundPlayback() {
		return doSoundPlayback;
	}

	public String getWavFilename() {
		return wavFilename;
	}
}
