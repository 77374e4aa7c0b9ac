/*
 * Stand-in for the ROS message r1d1_msgs/TegaState (the rosjava message packages are not served by a package
 * registry): the fields its callers read and write.
 */
package r1d1_msgs;

import org.ros.internal.message.Message;

public class TegaState extends Message {
	private boolean doingMotion;
	private String inMotion = "";
	private boolean isPlayingSound;

	public void setDoingMotion(boolean doingMotion) {
		this.doingMotion = doingMotion;
	}

	public void setInMotion(String inMotion) {
		this.inMotion = inMotion;
	}

	public void setIsPlayingSound(boolean isPlayingSound) {
		this.isPlayingSound = isPlayingSound;
	}
}
