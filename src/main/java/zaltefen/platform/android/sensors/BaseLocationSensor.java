/*
 * Base for sensors fed by a location provider such as GPS or the network. initSensor subscribes to
 * updates from the named provider. Each fix rewrites allData, a map of named readings, under the
 * instance lock, and replaces data with latitude and longitude as floats. getAllData takes the
 * same lock and returns a copy, so callers can use it while updates continue.
 */
package zaltefen.platform.android.sensors;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLocationSensor extends BaseAndroidSensor {
	public static boolean isAvailable(String locationServiceID){
		
		Activity myActivity = AndroidLaunchActivity.getActivity();
		LocationManager locationManager = 
				(LocationManager) myActivity.getSystemService(Context.LOCATION_SERVICE);
		
		// Checks only that the provider is switched on in settings and logs a hint when it is not.
		// It does not check whether a fix is available.
		if(locationManager.isProviderEnabled(locationServiceID)){
			return true;
		}else{
			prg.innards.util.log.Log.println(locationServiceID+" Sensor cannot access hardware - check that it is enable in phone settings");
			return false;
		}
	}
	
	protected BaseLocationSensor(String description){
		super(description,false);
	}
	
	protected void initSensor(String locationServiceID){
		
			Activity myActivity = AndroidLaunchActivity.getActivity();
			LocationManager locationManager = 
					(LocationManager) myActivity.getSystemService(Context.LOCATION_SERVICE);
			
			// Updates come at most every 12 seconds and only after moving at least half a meter.
			// This form of requestLocationUpdates delivers callbacks on the calling thread's
			// Looper, so it must be called from a thread that has one.
			locationManager.requestLocationUpdates(locationServiceID, 
					12000l, 		//record at least 12 seconds apart		
					0.5f,			// record at least 1/2 a meter apart
					new LocationListener(){
						@Override
						public void onLocationChanged(Location location) {
							synchronized(BaseLocationSensor.this){
								// Optional fields are removed when a fix lacks them, so the map
								// never mixes values from an older fix. For example, a fix with no
								// speed drops the previous speed entry.
								if(location.hasAccuracy()) allData.put("accuracy",(double)location.getAccuracy()); 
								else allData.remove("accuracy");
								
								if(location.hasAltitude()) allData.put("altitude",location.getAltitude()); 
								else allData.remove("altitude");
								
								if(location.hasBearing()) allData.put("bearing",(double)location.getBearing()); 
								else allData.remove("bearing");
								
								if(location.hasSpeed()) allData.put("speed",(double)location.getSpeed()); 
								else allData.remove("speed");
								
								allData.put("latitude",location.getLatitude()); 
								allData.put("longitude",location.getLongitude()); 
								
								
							}
							// data is replaced outside the lock, so for a moment it can differ
							// from allData.
							data = new float[]{(float)location.getLatitude(),(float)location.getLongitude()};
						}
						@Override
						public void onProviderDisabled(String provider) {}
						@Override
						public void onProviderEnabled(String provider) {}
						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
							
						}					
					});
		
	}
	
	protected Map<String,Double> allData = new HashMap();
	
	public synchronized Map<String,Double> getAllData(){
		return new HashMap(allData);
	}
}
