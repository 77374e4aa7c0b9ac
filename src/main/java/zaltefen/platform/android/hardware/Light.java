package zaltefen.platform.android.hardware;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import zaltefen.platform.android.AndroidLaunchActivity;

/**
 * Drives the notification LED by posting and cancelling one notification with a fixed id.
 */
public class Light {	
	
	public final static int MY_LED_NOTIFICATION_ID = 77;
	
	
	/** Turns on the lights with the given color, pulsed on and off
	    at the specified intervals in millis. If onlyOnce is true,
	    the notification is flagged to alert only once. 
	*/
	public void setLED(float r,float g,float b,int onIntervalInMillis,int offIntervalInMillis,boolean onlyOnce){
		Activity myActivity = AndroidLaunchActivity.getActivity();
	
		NotificationManager notificationManager = 
				(NotificationManager) myActivity.getSystemService(
						Context.NOTIFICATION_SERVICE);
		
		Notification notif= new Notification();
		// Builds opaque ARGB. Each channel, expected in 0..1, is scaled to 0..255 and masked to 8
		// bits. For example, r=1, g=0.5, b=0 gives 0xFFFF8000.
		notif.ledARGB = 
				(255 << 24)| 
				((Math.round(r*255) & 0xff) << 16) |
				((Math.round(g*255) & 0xff) << 8) |
				((Math.round(b*255) & 0xff));
		
		notif.flags = Notification.FLAG_SHOW_LIGHTS;
		notif.ledOnMS=onIntervalInMillis;
		notif.ledOffMS = offIntervalInMillis;
		
		if(onlyOnce) notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		
		// Posting again with the same id replaces the earlier LED notification instead of adding
		// another.
		notificationManager.notify(MY_LED_NOTIFICATION_ID, notif);
		
	}
	
	public void ledOff(){
		Activity myActivity = AndroidLaunchActivity.getActivity();
		NotificationManager notificationManager = 
				(NotificationManager) myActivity.getSystemService(
						Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MY_LED_NOTIFICATION_ID);
	}
	
	
}
