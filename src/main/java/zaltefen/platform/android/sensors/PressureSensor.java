/*
 * Shared barometric pressure sensor. getSensor returns null when the device has none. Otherwise
 * the first call creates the instance and registers its listener, and later calls return that same
 * instance.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class PressureSensor extends BaseAndroidSensor {

	public final static int sensorType = Sensor.TYPE_PRESSURE;
	
	private static BaseAndroidSensor cachedSensor;
	public static boolean isAvailable(){return isAvailable(PressureSensor.sensorType);}

	public static PressureSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			PressureSensor s = new PressureSensor();
			s.initSensor(PressureSensor.sensorType);
			cachedSensor=s;
		}
		return (PressureSensor) cachedSensor;
	}
	
	private PressureSensor(){
		super("Pressure",false);
	}
}
