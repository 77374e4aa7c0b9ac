/*
 * Stand-in for dk.lego.devicesdk.services.TiltSensor of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: the tilt sensor of the simulated hub. setDirection feeds it a tilt,
 * which reaches its registered listeners as a direction change.
 */
package dk.lego.devicesdk.services;

public class TiltSensor extends LegoService {

	public enum TiltSensorDirection {
		TILT_SENSOR_DIRECTION_NEUTRAL, TILT_SENSOR_DIRECTION_BACKWARD, TILT_SENSOR_DIRECTION_RIGHT,
		TILT_SENSOR_DIRECTION_LEFT, TILT_SENSOR_DIRECTION_FORWARD
	}

	/** Only named as a type: the simulated sensor reports directions alone. */
	public static class TiltSensorAngle {
	}

	/** Only named as a type: the simulated sensor reports directions alone. */
	public static class TiltSensorCrash {
	}

	private TiltSensorDirection direction = TiltSensorDirection.TILT_SENSOR_DIRECTION_NEUTRAL;

	public TiltSensor(int port) {
		super(port);
	}

	public void setDirection(TiltSensorDirection newDirection) {
		TiltSensorDirection old = direction;
		direction = newDirection;
		report("tilted " + newDirection);
		for (ServiceCallbackListener l : listeners)
			if (l instanceof TiltSensorCallbackListener)
				((TiltSensorCallbackListener) l).didUpdateDirection(this, old, newDirection);
	}
}
