/*
 * Finds LEGO hubs over Bluetooth through the device SDK's shared manager, sorts the services they
 * expose into per-type lists, and turns sensor events into rule triggers on the robot. Control
 * runs from startDeviceScan to onDeviceAppeared, which connects, then to
 * onDidFinishInterrogatingDevice, which records the device and stops scanning, then to
 * didAddService, which files each service and subscribes to the sensors. Tilt-direction changes
 * and motion-distance drops call robot.triggerRule, each held back for five seconds after its last
 * trigger. The light, motor and piezo methods act on whatever services the lists hold at the time
 * of the call.
 */
package prg.content.soro.alpha.wedo;

import android.content.Context;
import android.util.Log;

import dk.lego.devicesdk.LDSDKError;
import dk.lego.devicesdk.bluetooth.LegoBluetoothDevice;
import dk.lego.devicesdk.device.DeviceCallbackListener;
import dk.lego.devicesdk.device.DeviceInfo;
import dk.lego.devicesdk.device.DeviceManagerCallbackListener;
import dk.lego.devicesdk.device.LegoDevice;
import dk.lego.devicesdk.device.LegoDeviceManager;
import dk.lego.devicesdk.device.LegoDeviceManagerImpl;
import dk.lego.devicesdk.input_output.InputFormat;
import dk.lego.devicesdk.services.LegoService;
import dk.lego.devicesdk.services.MotionSensor;
import dk.lego.devicesdk.services.MotionSensorCallbackListener;
import dk.lego.devicesdk.services.Motor;
import dk.lego.devicesdk.services.PiezoTonePlayer;
import dk.lego.devicesdk.services.RGBLight;
import dk.lego.devicesdk.services.ServiceCallbackListener;
import dk.lego.devicesdk.services.TiltSensor;
import dk.lego.devicesdk.services.TiltSensorCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prg.content.soro.alpha.BlocklyCommand;
import prg.content.soro.alpha.SoroMotorSystem;

/**
 * One object serves as the listener for the manager, for every connected device and for every
 * sensor, so all callbacks land on this instance and share its lists and timestamps.
 */
public class SoroWedoSystem implements DeviceManagerCallbackListener, DeviceCallbackListener,
        ServiceCallbackListener, MotionSensorCallbackListener, TiltSensorCallbackListener
{
    private LegoDeviceManager deviceManager;
    private Context context;
    private String TAG = "SoroWedoSystem";
    private ArrayList<LegoBluetoothDevice> devices;
    private ArrayList<LegoService> data;
    /**
     * Motors are kept in arrival order, so the idx given to turnMotor and driftMotor means the
     * position in which the SDK reported that motor.
     */
    private ArrayList<Motor> motors;
    private ArrayList<RGBLight> lights;
    private ArrayList<MotionSensor> motions;
    private ArrayList<TiltSensor> tilts;
    private ArrayList<PiezoTonePlayer> piezos;
    private SoroMotorSystem robot;
    /**
     * Millisecond timestamps of the last tilt and motion triggers; starting at 0 means the first
     * event after startup always passes debounce.
     */
    private long lastTiltTripped;
    private long lastMotionTripped;

    public SoroWedoSystem(Context context, SoroMotorSystem robot)
    {
        super();
        this.context = context;
        this.robot = robot;

        this.deviceManager = LegoDeviceManagerImpl.getInstance();
        // With automatic reconnect off, a hub that drops out stays gone until a new
        // startDeviceScan finds it again.
        deviceManager.setAutomaticReconnectOnConnectionLostEnabled(false);
        deviceManager.registerCallbackListener(this);
        this.devices = new ArrayList<LegoBluetoothDevice>();
        this.data = new ArrayList<LegoService>();
        this.motors = new ArrayList<Motor>();
        this.lights = new ArrayList<RGBLight>();
        this.motions = new ArrayList<MotionSensor>();
        this.tilts = new ArrayList<TiltSensor>();
        this.piezos = new ArrayList<PiezoTonePlayer>();
        lastTiltTripped = 0;
        lastMotionTripped = 0;
    }

    int getNumMotors()
    {
        return motors.size();
    }

    /**
     * Returns true as soon as one tilt sensor is tracked; the next three methods do the same for
     * motion sensors, piezo players and lights.
     */
    boolean tiltSensorAvailable()
    {
        if (tilts.size() > 0)
        {
            return true;
        }
        return  false;
    }

    boolean motionSensorAvailable()
    {
        if (motions.size() > 0)
        {
            return true;
        }
        return false;
    }

    boolean piezoAvailable()
    {
        if (piezos.size() > 0)
        {
            return true;
        }
        return  false;
    }

    boolean lightsAvailable()
    {
        if (lights.size() > 0)
        {
            return true;
        }
        return false;
    }

    int getNumDevices()
    {
        return devices.size();
    }

    @Override
    public void onDeviceAppeared(LegoDevice device)
    {
        Log.d(TAG, "Device appeared: " + device.getDeviceId());
        LegoBluetoothDevice bleDevice = (LegoBluetoothDevice) device;
        if (bleDevice != null && bleDevice.getAndroidBluetoothDevice() != null)
        {
            Log.d(TAG, "Connected to device: " + device.getDeviceId());
            // Only connect when the device is neither gone nor already interrogated
            if (device.getConnectState() != LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_DISCONNECTED_NOT_ADVERTISING &&
                device.getConnectState() != LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_INTERROGATION_FINISHED)
            {
                deviceManager.connectToDevice(context, device);
            }
        }
    }

    @Override
    public void onDeviceDisappeared(LegoDevice device)
    {
        Log.d(TAG, "Device disappeared: " + device.getDeviceId());
    }

    @Override
    public void onDidDisconnectFromDevice(LegoDevice device, boolean automaticallyTryingToReconnect, LDSDKError error)
    {
        // Removes the hub from the device list; its motors, lights and sensors leave their own
        // lists only through didRemoveService.
        if (device instanceof LegoBluetoothDevice)
        {
            Log.d(TAG, "Device disconnected: " + device.getDeviceId());
            devices.remove(device);
            List<LegoService> servicesToRemove = device.getServices();
            for (LegoService service : servicesToRemove)
            {
                data.remove(service);
            }
        }
    }

    @Override
    public void onDidFailToConnectToDevice(LegoDevice device, boolean automaticallyTryingToReconnect, LDSDKError error)
    {
        Log.d(TAG, "Failed to connect to device: " + device.getDeviceId());
    }

    @Override
    public void onDidFinishInterrogatingDevice(LegoDevice device)
    {
        Log.d(TAG, "Finished interrogating device: " + device.getDeviceId());
        // Registering here is what makes didAddService, didRemoveService and the battery callbacks
        // reach this object for this hub.
        device.registerCallbackListener(this);
        if (device instanceof LegoBluetoothDevice)
        {
            devices.add((LegoBluetoothDevice) device);
            // Scanning stops after the first Bluetooth hub is interrogated, so each further hub
            // needs another call to startDeviceScan.
            deviceManager.stopScanning();
            Log.d(TAG, "stopping device scan");
        }
    }

    @Override
    public void onDidStartInterrogatingDevice(LegoDevice device)
    {
        // 'onDidFinishInterrogatingDevice' is called when done interrogating
    }

    @Override
    public void onWillStartConnectingToDevice(LegoDevice device)
    {
        // 'onDidFinishInterrogatingDevice' is called when done interrogating
    }

    public void startDeviceScan()
    {
        try
        {
            // Unregistering first keeps the manager from holding this listener twice when the scan
            // is started again.
            deviceManager.unregisterCallbackListener(this);
            deviceManager.registerCallbackListener(this);
            // May throw IllegalStateException, for example when scanning cannot start, which the
            // catch below handles.
            deviceManager.scan(context);
            Log.d(TAG, "starting wedo device scan");
        }
        catch(IllegalStateException exception)
        {
            // After a failed scan this object no longer receives manager callbacks. A later
            // startDeviceScan registers it again.
            deviceManager.unregisterCallbackListener(this);
            Log.d(TAG, "unable to start scan");
            Log.d(TAG, exception.getMessage());
        }
    }

    @Override
    public void didAddService(LegoDevice device, LegoService service)
    {
        Log.d(TAG, "added a service");
        // The first matching type in this chain decides which list a service joins; a service that
        // matches none of the types is ignored.
        if (service instanceof MotionSensor)
        {
            Log.d(TAG, "added motion sensor");
            motions.add((MotionSensor) service);
            // Only the two sensor types get this listener, because only they produce the callbacks
            // that fire rules; motors, lights and piezos are only stored.
            service.registerCallbackListener(this);
        }
        else if (service instanceof Motor)
        {
            Log.d(TAG, "added motor");
            motors.add((Motor) service);
        }
        else if (service instanceof RGBLight)
        {
            Log.d(TAG, "added light");
            lights.add((RGBLight) service);
        }
        else if (service instanceof PiezoTonePlayer)
        {
            Log.d(TAG, "added piezo");
            piezos.add((PiezoTonePlayer) service);
        }
        else if (service instanceof TiltSensor)
        {
            Log.d(TAG, "added tilt sensor");
            tilts.add((TiltSensor) service);
            service.registerCallbackListener(this);
        }
    }

    @Override
    public void didChangeButtonState(LegoDevice device, boolean pressed)
    {

    }

    @Override
    public void didChangeNameFrom(LegoDevice device, String oldName, String newName)
    {

    }

    @Override
    public void didFailToAddServiceWithError(LegoDevice device, LDSDKError error)
    {
        Log.d(TAG, "Device failed to add service: " + device.getDeviceId());
    }

    @Override
    public void didRemoveService(LegoDevice device, LegoService service)
    {
        // Mirrors didAddService type by type so each list drops exactly what it gained, and the
        // sensors stop calling this object.
        if (service instanceof MotionSensor)
        {
            motions.remove(service);
            service.unregisterCallbackListener(this);
        }
        else if (service instanceof Motor)
        {
            motors.remove(service);
        }
        else if (service instanceof RGBLight)
        {
            lights.remove(service);
        }
        else if (service instanceof PiezoTonePlayer)
        {
            piezos.remove(service);
        }
        else if (service instanceof TiltSensor)
        {
            tilts.remove(service);
            service.unregisterCallbackListener(this);
        }
    }

    @Override
    public void didUpdateBatteryLevel(LegoDevice device, int batteryLevelInPercent)
    {
        // Below 10 percent the hub is only logged; nothing is stopped or disconnected.
        if (batteryLevelInPercent < 10)
        {
            Log.d(TAG, "Device has low battery: " + device.getDeviceId());
        }
    }

    @Override
    public void didUpdateDeviceInfo(LegoDevice device, DeviceInfo deviceInfo, LDSDKError error)
    {

    }

    @Override
    public void didUpdateLowVoltageState(LegoDevice device, boolean isInLowVoltageState)
    {

    }

    @Override
    public void didUpdateInputFormat(LegoService service, InputFormat oldFormat,
                                     InputFormat newFormat)
    {

    }

    @Override
    public void didUpdateValueData(LegoService service, byte[] oldValue, byte[] newValue)
    {

    }

    @Override
    public void didUpdateAngle(TiltSensor sensor,
                               TiltSensor.TiltSensorAngle oldAngle, TiltSensor.TiltSensorAngle newAngle) {

    }

    @Override
    public void didUpdateCrash(TiltSensor sensor,
                               TiltSensor.TiltSensorCrash oldCrashValue, TiltSensor.TiltSensorCrash newCrashValue) {
    }

    @Override
    public void didUpdateDirection(TiltSensor sensor,
                                   TiltSensor.TiltSensorDirection oldDirection, TiltSensor.TiltSensorDirection newDirection)
    {
        // Any change in tilt direction counts, whatever the old and new directions are, as long as
        // the last tilt trigger is over five seconds old.
        if (debounce(lastTiltTripped))
        {
            robot.triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_TILT);
            lastTiltTripped = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when more than 5000 ms have passed since prev: with prev at 1000, an event
     * at 6000 gives 5000 and is dropped, while one at 6001 gives 5001 and passes.
     */
    private boolean debounce(long prev)
    {
        long max = 5000;
        boolean debounce = (System.currentTimeMillis() - prev) > max;
        return debounce;
    }

    @Override
    public void didUpdateCount(MotionSensor sensor, int count)
    {

    }

    @Override
    public void didUpdateDistance(MotionSensor sensor, float oldDistance, float newDistance)
    {

        // Fires only when the distance crosses from 8 or more to below 8, so an object that stays
        // close does not fire again: 10 then 7 triggers, but 7 then 5 does not.
        if ((oldDistance >= 8) && (newDistance < 8))
        {
            if (debounce(lastMotionTripped))
            {
                robot.triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_SEE);
                lastMotionTripped = System.currentTimeMillis();
            }
        }
    }

    public void setRGBLight(String color)
    {
        for (RGBLight light : lights)
        {
            // Each recognised name maps to a fixed colour index; an unknown name leaves every
            // light as it was.
            switch (color)
            {
                case "pink":
                    light.setColorIndex(1);
                    break;
                case "purple":
                    light.setColorIndex(2);
                    break;
                case "blue":
                    light.setColorIndex(3);
                    break;
                case "green":
                    light.setColorIndex(5);
                    break;
                case "yellow":
                    light.setColorIndex(7);
                    break;
                case "orange":
                    light.setColorIndex(8);
                    break;
                case "red":
                    light.setColorIndex(9);
                    break;
                case "white":
                    light.setColorIndex(10);
                    break;
                case "mystery":
                    Random rand = new Random();
                    // nextInt(10) gives 0 to 9, so adding 1 picks an index from 1 to 10, with
                    // every light getting its own draw.
                    light.setColorIndex(rand.nextInt(10)+1);
                    break;
            }
        }
    }

    public void turnMotor(boolean left, int idx)
    {
        Log.d(TAG, "run motor " + idx + " left " + left);

        // Only the upper bound is checked: with two motors, idx 2 logs "bad index" and nothing
        // runs.
        if (idx < motors.size())
        {
            Motor m = motors.get(idx);
            // Both directions run at the same power of 70, so left and right differ only in
            // direction.
            if(left)
                m.run(Motor.MotorDirection.MOTOR_DIRECTION_LEFT, 70);
            else
                m.run(Motor.MotorDirection.MOTOR_DIRECTION_RIGHT, 70);
        }
        else
            Log.d(TAG,"bad index");
    }

    public void driftMotor(int idx)
    {
        // An out-of-range index is ignored without any log, unlike turnMotor.
        if (idx < motors.size())
        {
            Motor m = motors.get(idx);
            m.drift();
        }
    }

    public void playPiezo(int d)
    {
        // The count is scaled by 100 before it reaches the player, so d = 5 passes a duration of
        // 500 to each call.
        int duration = d*100;
        // The three loops send frequency 10, then 410, then 810 to every player in turn, all with
        // the same duration.
        for (PiezoTonePlayer p : piezos)
        {
            p.playFrequency(10,duration);
        }
        for (PiezoTonePlayer p : piezos)
        {
            p.playFrequency(410,duration);
        }
        for (PiezoTonePlayer p : piezos)
        {
            p.playFrequency(810,duration);
        }

    }

    /**
     * Motors coast through drift rather than being braked, and players are silenced; the lights
     * keep their current colour.
     */
    public void stopAll()
    {
        for (Motor m : motors)
        {
            m.drift();
        }
        for (PiezoTonePlayer p : piezos)
        {
            p.stopPlaying();
        }
    }
}
