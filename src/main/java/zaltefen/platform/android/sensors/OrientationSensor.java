/*
 * Derives device orientation from the shared accelerometer and geomagnetic sensors instead of
 * registering a listener of its own. The constructor fetches both sensors. Each getData call
 * combines their latest readings into a rotation matrix and then into three angles.
 */
package zaltefen.platform.android.sensors;

import android.hardware.SensorManager;

public class OrientationSensor extends BaseAndroidSensor {

	private static BaseAndroidSensor cachedSensor;
	
	public static boolean isAvailable(){
		//orientation is computed from accelerometer and geomagnetic readings
		
		if(AccelerometerSensor.isAvailable() && GeomagneticSensor.isAvailable())
			return true;
		else
			return false;
	}
	
	public static OrientationSensor getSensor(){
		if(!isAvailable()) return null;
		if(cachedSensor==null)
			cachedSensor= new OrientationSensor();
		return (OrientationSensor) cachedSensor;
	}
	
	private static AccelerometerSensor accelerometerSensor;
	private static GeomagneticSensor geomagneticSensor;
	
	private OrientationSensor(){
		super("Orientation",false);
		
		accelerometerSensor = AccelerometerSensor.getSensor();
		geomagneticSensor = GeomagneticSensor.getSensor();		
	}
	
	public float[] getData(){
		// R is 4x4, a size getOrientation accepts as well as 3x3.
		float[] R = new float[16];
		float[] values = new float[3];
		
		float[] gravity = accelerometerSensor.getData();
		float[] geomagnetic = geomagneticSensor.getData();
		   
		// Returns null until both sensors have reported, and also when getRotationMatrix fails,
		// for example in free fall when gravity is near zero.
		if(gravity!=null && geomagnetic!=null){
			// R receives the rotation matrix, the inclination matrix is not needed
			boolean success = SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
			if(success){
				// getOrientation fills values with azimuth, pitch and roll in radians and returns
				// that same array.
				float[] apr =SensorManager.getOrientation(R, values);
				return apr;
			}			
		}
			
		return null;		
	}
}
