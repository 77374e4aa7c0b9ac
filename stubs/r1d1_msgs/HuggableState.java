/*
 * Stand-in for the ROS message r1d1_msgs/HuggableState (the rosjava message packages are not served by a package
 * registry): what the Huggable robot reports: the animation it plays, whether that is a motion rather than idling, and whether it plays a sound.
 */
package r1d1_msgs;

import org.ros.internal.message.Message;

public class HuggableState extends Message {
	private boolean doingMotion;
	private String inMotion = "";
	private boolean isPlayingSound;

	public boolean getDoingMotion() {
		return doingMotion;
	}

	public void setDoingMotion(boolean doingMotion) {
		this.doingMotion = doingMotion;
	}

	public String getInMotion() {
		return inMotion;
	}

	public void setInMotion(String inMotion) {
		this.inMotion = inMotion;
	}

	public boolean getIsPlayingSound() {
		return isPlayingSound;
	}

	public void setIsPlayingSound(boolean isPlayingSound) {
		this.isPlayingSound = isPlayingSound;
	}
}
