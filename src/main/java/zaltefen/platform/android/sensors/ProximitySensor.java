/*
 * Provides one shared proximity-sensor wrapper. getSensor returns null when the device lacks this
 * sensor type. Otherwise it builds and initialises an instance on the first call, caches it and
 * returns that same instance on later calls.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class ProximitySensor extends BaseAndroidSensor {

	public final static int sensorType = Sensor.TYPE_PROXIMITY; 
	/**
	 * Stays null until the first successful getSensor; it is held as the base type, so the cached
	 * branch casts it back.
	 */
	private static BaseAndroidSensor cachedSensor = null;
	
	public static boolean isAvailable()
	{
		return isAvailable(sensorType);
	}
	
	public static ProximitySensor getSensor() {
		if(!isAvailable())
			return null;
		
		else if(cachedSensor == null) {
			ProximitySensor s = new ProximitySensor();
			s.initSensor(sensorType);
			cachedSensor = s;
			return s;
		}
		else
			return (ProximitySensor)cachedSensor;
	}
	
	private ProximitySensor() {
		super("Proximity", true);
	}
	
	
}
