/*
 * Shared gyroscope sensor. getSensor returns null when the device has none. Otherwise the first
 * call creates the instance and registers its listener, and every later call returns that same
 * instance.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class GyroscopeSensor extends BaseAndroidSensor {
	public final static int sensorType = Sensor.TYPE_GYROSCOPE;
	
	
	private static BaseAndroidSensor cachedSensor;
	public static boolean isAvailable(){return isAvailable(GyroscopeSensor.sensorType);}
	public static GyroscopeSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			GyroscopeSensor s = new GyroscopeSensor();
			s.initSensor(GyroscopeSensor.sensorType);
			cachedSensor=s;
			
		}
		
		return (GyroscopeSensor) cachedSensor;
	}
	
	private GyroscopeSensor(){
		super("Gyroscope",false);
	}
}
