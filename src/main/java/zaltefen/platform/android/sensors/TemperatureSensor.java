/*
 * Gives access to one temperature-sensor wrapper per process. getSensor answers null if the type
 * is unavailable; otherwise the first call creates and initialises an instance, and later calls
 * return it from the static cache.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class TemperatureSensor extends BaseAndroidSensor {

	public final static int sensorType = Sensor.TYPE_TEMPERATURE; 
	/**
	 * Filled once by getSensor and never cleared, so every later caller shares the same
	 * initialised instance.
	 */
	private static BaseAndroidSensor cachedSensor = null;
	
	public static boolean isAvailable()
	{
		return isAvailable(sensorType);
	}
	
	public static TemperatureSensor getSensor() {
		if(!isAvailable())
			return null;
		
		else if(cachedSensor == null) {
			TemperatureSensor s = new TemperatureSensor();
			s.initSensor(sensorType);
			cachedSensor = s;
			return s;
		}
		else
			return (TemperatureSensor)cachedSensor;
	}
	
	private TemperatureSensor() {
		super("Temperature", true);
	}
	
	
}
