/*
 * Provides one shared accelerometer sensor. getSensor returns null if the device has no
 * accelerometer. Otherwise the first call creates the instance and registers its listener, and
 * later calls return that same instance. Its getData is null until a reading arrives.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class AccelerometerSensor extends BaseAndroidSensor {

	public final static int sensorType = Sensor.TYPE_ACCELEROMETER;
	
	
	private static BaseAndroidSensor cachedSensor;
	public static boolean isAvailable(){
		return isAvailable(AccelerometerSensor.sensorType);
	}
	
	public static AccelerometerSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			AccelerometerSensor s = new AccelerometerSensor();
			s.initSensor(AccelerometerSensor.sensorType);
			cachedSensor=s;
			
		}
		
		return (AccelerometerSensor) cachedSensor;
	}
	
	private AccelerometerSensor(){
		super("Acceleration",false);
	}
	
}
