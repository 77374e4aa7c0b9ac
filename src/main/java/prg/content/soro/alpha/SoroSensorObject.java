/*
 * Watches one Android light or proximity sensor and fires a listener once each time the first
 * reading crosses a threshold. The constructor picks the sensor by type and leaves it null when
 * the type is unsupported or unavailable, in which case updateData does nothing. Each updateData
 * call is one poll: the tripped flag makes the event fire only on the crossing, and it re-arms
 * once the reading moves back to the other side.
 */
package prg.content.soro.alpha;

import android.hardware.Sensor;

import zaltefen.platform.android.sensors.BaseAndroidSensor;
import zaltefen.platform.android.sensors.LightSensor;
import zaltefen.platform.android.sensors.ProximitySensor;

public class SoroSensorObject {
    
	private String                  TAG = "SoroSensorObject";
    private BaseAndroidSensor       sensor;
    private float                   triggerThreshold;
    private boolean                 risingEdge;
    /**
     * Set while the reading is on the trigger side; it blocks repeat events until the reading
     * leaves that side.
     */
    private boolean                 tripped;
    private SensorTriggeredListener sensorTriggeredListener;
 
    public SoroSensorObject(int sensorType, float triggerThreshold, boolean risingEdge) {
        switch(sensorType) {
            case Sensor.TYPE_LIGHT:
                {
                    if(LightSensor.isAvailable()) {
                        sensor = LightSensor.getSensor();
                    }
                }
                break;
            case Sensor.TYPE_PROXIMITY:
                {
                    if(ProximitySensor.isAvailable()) {
                        sensor = ProximitySensor.getSensor();
                    }
                }
                break;
            default:
                break;
        }
        this.triggerThreshold = triggerThreshold;
        this.risingEdge = risingEdge;
        this.tripped = false;
    }
    
    public void setTriggerListener(SensorTriggeredListener listener) {
        this.sensorTriggeredListener = listener;
    }

    public void updateData() {
        // no sensor when the requested type is unavailable
        if(sensor == null) {
            return;
        }
        float[] sensorData = sensor.getData();
        
        if(sensorData != null) {
            // Rising edge: with threshold 5 and readings 3, 6, 7, 4, 6, events fire on the first 6
            // and on the last 6, while 7 is ignored and 4 re-arms. A reading equal to the
            // threshold counts as crossed in both modes.
            if(risingEdge) {
                if(sensorData[0] >= triggerThreshold) {
                    if(!tripped) {
                        tripped = true;
                        doEvent();
                    }
                } else {
                    tripped = false;
                }
            } else {
                // The falling edge mirrors this, triggering at or below the threshold.
                if(sensorData[0] <= triggerThreshold) {
                    if(!tripped) {
                        tripped = true;
                        doEvent();
                    }
                } else {
                    tripped = false;
                }
            }
        }
    }
    
    /**
     * No event reaches anyone until setTriggerListener has been called.
     */
    public void doEvent() {
        if(sensorTriggeredListener != null) {
            sensorTriggeredListener.onEvent();
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------
    // SensorTriggeredListener Interface
    
    interface SensorTriggeredListener {
        public abstract void onEvent();
    }
}
