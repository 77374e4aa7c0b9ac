/*
 * Stand-in for dk.lego.devicesdk.services.MotionSensorCallbackListener of the LEGO device SDK
 * (WeDo 2.0), which no package registry serves: what a motion sensor tells its listeners.
 */
package dk.lego.devicesdk.services;

public interface MotionSensorCallbackListener extends ServiceCallbackListener {
	void didUpdateDistance(MotionSensor sensor, float oldDistance, float newDistance);

	void didUpdateCount(MotionSensor sensor, int count);
}
