/*
 * Gives static access to the device vibrator, fetched from the launch activity on the first start
 * and reused after that.
 */
package zaltefen.platform.android.hardware;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import zaltefen.platform.android.AndroidLaunchActivity;

public class Vibrate {

	private static Vibrator vib;
	
	
	/**vibrate for timeout millis or until stopped*/
	public static void start(long timeout){
		init();
		vib.vibrate(timeout);
	}
	
	public static void stop(){
		// Does nothing if start was never called, because vib is still null then.
		if(vib!=null) vib.cancel();
	}
	
	private static void init(){
		if(vib==null){
			Activity myActivity = AndroidLaunchActivity.getActivity();
			vib = (Vibrator)myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
}
