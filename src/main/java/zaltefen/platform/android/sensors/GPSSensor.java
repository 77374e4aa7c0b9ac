/*
 * Shared GPS location sensor. getSensor returns null while the GPS provider is disabled. Otherwise
 * it creates the one instance on the first call, subscribes it to GPS updates and returns it from
 * then on.
 */
package zaltefen.platform.android.sensors;

import android.location.LocationManager;

public class GPSSensor extends BaseLocationSensor {

	private static BaseAndroidSensor cachedSensor;
	private static String SENSOR_ID = LocationManager.GPS_PROVIDER;
	
	private GPSSensor(){
		super("GPS");
	}
	
	public static boolean isAvailable() {return BaseLocationSensor.isAvailable(SENSOR_ID);}

	public static GPSSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			GPSSensor g = new GPSSensor();
			g.initSensor(SENSOR_ID);
			cachedSensor = g;
		}
		
		return (GPSSensor) cachedSensor;
	}
	
}
