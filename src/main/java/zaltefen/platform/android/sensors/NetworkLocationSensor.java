/*
 * Shared network location sensor. getSensor returns null while the network provider is disabled in
 * settings. Otherwise it creates the one instance on the first call, subscribes it to network
 * updates and returns that instance from then on.
 */
package zaltefen.platform.android.sensors;

import android.location.LocationManager;

public class NetworkLocationSensor extends BaseLocationSensor {

	
	private static BaseAndroidSensor cachedSensor;
	private static String SENSOR_ID = LocationManager.NETWORK_PROVIDER;
	
	private NetworkLocationSensor(){
		super("NetworkLocation");
	}
	
	public static boolean isAvailable() {return BaseLocationSensor.isAvailable(SENSOR_ID);}

	public static NetworkLocationSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			NetworkLocationSensor n = new NetworkLocationSensor();
			n.initSensor(SENSOR_ID);
			cachedSensor = n;
		}
		
		return (NetworkLocationSensor) cachedSensor;
	}
	
}
