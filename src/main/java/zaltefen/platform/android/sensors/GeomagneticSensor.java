/*
 * Shared magnetic field sensor. getSensor returns null when the device lacks one. Otherwise the
 * first call creates the instance and registers its listener, and later calls return that same
 * instance.
 */
package zaltefen.platform.android.sensors;

import android.hardware.Sensor;

public class GeomagneticSensor extends BaseAndroidSensor {
	
	public final static int sensorType = Sensor.TYPE_MAGNETIC_FIELD;
	
	private static BaseAndroidSensor cachedSensor;
	public static boolean isAvailable(){return isAvailable(GeomagneticSensor.sensorType);}
	
	public static GeomagneticSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			GeomagneticSensor s = new GeomagneticSensor();
			s.initSensor(GeomagneticSensor.sensorType);
			cachedSensor= s;
			
		}
		
		return (GeomagneticSensor) cachedSensor;
	}
	
	private GeomagneticSensor(){
		super("Geomagnetic",false);
	}
}
