/*
 * Base for motion and environment sensors that keeps the latest reading of one Android sensor in
 * data. initSensor looks up the default sensor of the given type and registers a listener at game
 * rate. Each event replaces data with a new array, so a reader never sees a partly updated array.
 * Subclasses check isAvailable first, so initSensor only runs when a default sensor exists.
 */
package zaltefen.platform.android.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import zaltefen.platform.android.AndroidLaunchActivity;

public abstract class BaseAndroidSensor {

	protected String description;
	protected boolean truncateToOneD;
	
	protected float [] data;
	
	protected BaseAndroidSensor(String description,boolean truncateToOneD){
		this.description=description;
		this.truncateToOneD=truncateToOneD;
	}
	
	protected void initSensor(int androidSensorType){
		//look up the sensor and listen for its readings
		Activity myActivity = AndroidLaunchActivity.getActivity();
		SensorManager sensorManager = 
				(SensorManager) myActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sensorManager.getDefaultSensor(androidSensorType);
		
		
		sensorManager.registerListener(new SensorEventListener(){
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				// truncateToOneD keeps only values[0]. Otherwise the values are cloned, because
				// the framework may reuse the event and its array.
				if(truncateToOneD)
					data = new float[]{sensorEvent.values[0]};
				else
					data = sensorEvent.values.clone();
				
			}
		}, 
		s, SensorManager.SENSOR_DELAY_GAME);
	}
	
	protected static Sensor getSensor(int androidSensorType){
		//look up the default sensor of this type
		Activity myActivity = AndroidLaunchActivity.getActivity();
		SensorManager sensorManager = 
				(SensorManager) myActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sensorManager.getDefaultSensor(androidSensorType);
		
		return s;
	}
		
	protected static boolean isAvailable(int androidSensorType){
		// Returns true exactly when the sensor manager has a default sensor of this type.
		if(getSensor(androidSensorType)!=null) return true;
		return false;
	}
	
	
	public String description(){return description;}
	/**
	 * Returns null until the first sensor event. Callers get the stored array itself, not a copy.
	 */
	public float[] getData(){return data;}
	
}
