/*
 * Merges the GPS and network location sensors into a single view. On the first getSensor call it
 * takes the shared instance of each provider that is enabled at that moment, and a provider
 * enabled later is not added. It never subscribes to updates itself, so its inherited data and
 * allData stay empty. Its overridden getters read from the two sub-sensors instead.
 */
package zaltefen.platform.android.sensors;

import java.util.HashMap;
import java.util.Map;

public class LocationSensor extends BaseLocationSensor{

	private static BaseAndroidSensor cachedSensor;
	
	private GPSSensor gpsSensor;
	private NetworkLocationSensor networkLocationSensor;
	
	private LocationSensor(){
		super("MetaLocation");
	}
	
	
	/**
	 * Available when at least one of the two providers is enabled.
	 */
	public static boolean isAvailable() {
		if(!GPSSensor.isAvailable() && !NetworkLocationSensor.isAvailable())
			return false;
		else
			return true;
	}
	
	private void initSensor() {
		if(GPSSensor.isAvailable())
			gpsSensor= GPSSensor.getSensor();
		
		if(NetworkLocationSensor.isAvailable())
			networkLocationSensor	= NetworkLocationSensor.getSensor();
	}
	
	
	public static LocationSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null){
			LocationSensor n = new LocationSensor();
			n.initSensor();
			cachedSensor = n;
		}
		
		return (LocationSensor) cachedSensor;
	}


	@Override
	public Map<String, Double> getAllData() {
		
		// Keys are prefixed by their source, so a GPS accuracy of 5.0 becomes "GPS:accuracy"
		// mapped to 5.0. An absent sub-sensor adds nothing, so the map can be empty.
		Map<String,Double> allData = new HashMap();
		
		//combine data from Location sensors, their keys prefixed by sensor ID
		
		if(gpsSensor!=null){
			Map<String,Double> allGPS = gpsSensor.getAllData();
			for(Map.Entry<String, Double> e: allGPS.entrySet())
				allData.put("GPS:"+e.getKey(), e.getValue());
		}
		
		if(networkLocationSensor!=null){
			Map<String,Double> allNet = networkLocationSensor.getAllData();
			for(Map.Entry<String, Double> e: allNet.entrySet())
				allData.put("NET:"+e.getKey(), e.getValue());
			
			return allData;
		}else{
			return allData;
		}
	}


	@Override
	public float[] getData() {
		// If only one source has a reading, that reading is returned. With both, the one with the
		// smaller accuracy value (a radius in meters) wins, and ties or a missing accuracy favour
		// GPS. With neither, the result is null. Example: GPS accuracy 8 and network accuracy 30
		// return the GPS reading.
		if((gpsSensor==null || gpsSensor.getData()==null) && networkLocationSensor!=null && networkLocationSensor.getData()!=null)
			return networkLocationSensor.getData();		
		
		if(gpsSensor!=null && gpsSensor.getData()!=null && (networkLocationSensor==null || networkLocationSensor.getData()==null)){
			return gpsSensor.getData();
		}
		
		if(gpsSensor!=null && networkLocationSensor!=null && gpsSensor.getData()!=null && networkLocationSensor.getData()!=null){
			//both exist and have data, return most accurate
			
			Double gpsA = gpsSensor.getAllData().get("accuracy");
			Double netA = networkLocationSensor.getAllData().get("accuracy");
			
			if(gpsA!=null && netA!=null){
				if(gpsA<=netA){
					return gpsSensor.getData();
				}else{
					return networkLocationSensor.getData();
				}
			}else{
				//no accuracy reading (?) default to GPS
				return gpsSensor.getData();
			}
		}
		
		return null;
	}
	

}
