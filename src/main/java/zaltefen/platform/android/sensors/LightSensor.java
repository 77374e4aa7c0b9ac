/*
 * Shared ambient light sensor. getSensor returns null without one. Otherwise the first call
 * creates the instance and registers its listener, and later calls return that same instance.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class LightSensor extends BaseAndroidSensor {

	public final static int sensorType = Sensor.TYPE_LIGHT;
	
	private static BaseAndroidSensor cachedSensor;
	public static boolean isAvailable(){return isAvailable(LightSensor.sensorType);}

	public static LightSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			LightSensor s = new LightSensor();
			s.initSensor(LightSensor.sensorType);
			cachedSensor=s;
			
		}
		
		return (LightSensor) cachedSensor;
	}
	
	private LightSensor(){
		super("Light",false);
	}
	
	
}
