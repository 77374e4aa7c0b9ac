/*
 * Stand-in for dk.lego.devicesdk.services.MotionSensor of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: the motion (distance) sensor of the simulated hub, reading 10 (nothing
 * near) at first. setDistance feeds it a reading, which reaches its registered listeners.
 */
package dk.lego.devicesdk.services;

public class MotionSensor extends LegoService {

	private float distance = 10;

	public MotionSensor(int port) {
		super(port);
	}

	public void setDistance(float newDistance) {
		float old = distance;
		distance = newDistance;
		report("distance " + newDistance);
		for (ServiceCallbackListener l : listeners)
			if (l instanceof MotionSensorCallbackListener)
				((MotionSensorCallbackListener) l).didUpdateDistance(this, old, newDistance);
	}
}
