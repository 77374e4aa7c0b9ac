/*
 * Stand-in for dk.lego.devicesdk.services.TiltSensorCallbackListener of the LEGO device SDK (WeDo
 * 2.0), which no package registry serves: what a tilt sensor tells its listeners.
 */
package dk.lego.devicesdk.services;

public interface TiltSensorCallbackListener extends ServiceCallbackListener {
	void didUpdateDirection(TiltSensor sensor, TiltSensor.TiltSensorDirection oldDirection, TiltSensor.TiltSensorDirection newDirection);

	void didUpdateAngle(TiltSensor sensor, TiltSensor.TiltSensorAngle oldAngle, TiltSensor.TiltSensorAngle newAngle);

	void didUpdateCrash(TiltSensor sensor, TiltSensor.TiltSensorCrash oldCrashValue, TiltSensor.TiltSensorCrash newCrashValue);
}
