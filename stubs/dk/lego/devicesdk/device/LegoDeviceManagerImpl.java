/*
 * Stand-in for dk.lego.devicesdk.device.LegoDeviceManagerImpl of the LEGO device SDK (WeDo 2.0),
 * which no package registry serves; the WeDo hub is a device. A scan finds one simulated hub
 * ("WeDo hub") at once; connecting to it interrogates it and attaches its motor, light, tilt
 * sensor, motion sensor and tone player, which record what they are told and can be fed tilt and
 * distance values (TiltSensor.setDirection, MotionSensor.setDistance).
 */
package dk.lego.devicesdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dk.lego.devicesdk.bluetooth.LegoBluetoothDevice;
import dk.lego.devicesdk.services.MotionSensor;
import dk.lego.devicesdk.services.Motor;
import dk.lego.devicesdk.services.PiezoTonePlayer;
import dk.lego.devicesdk.services.RGBLight;
import dk.lego.devicesdk.services.TiltSensor;

public class LegoDeviceManagerImpl implements LegoDeviceManager {

	private static LegoDeviceManagerImpl instance;

	private final List<DeviceManagerCallbackListener> listeners = new CopyOnWriteArrayList<DeviceManagerCallbackListener>();
	private LegoBluetoothDevice hub;

	public static synchronized LegoDeviceManager getInstance() {
		if (instance == null)
			instance = new LegoDeviceManagerImpl();
		return instance;
	}

	/** The simulated hub, or null before the first scan. */
	public static LegoBluetoothDevice getSimulatedHub() {
		return instance == null ? null : instance.hub;
	}

	/** The simulated hub never loses its connection, so there is nothing to reconnect. */
	public void setAutomaticReconnectOnConnectionLostEnabled(boolean enabled) {
	}

	public void registerCallbackListener(DeviceManagerCallbackListener listener) {
		listeners.add(listener);
	}

	public void unregisterCallbackListener(DeviceManagerCallbackListener listener) {
		listeners.remove(listener);
	}

	public void scan(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new IllegalStateException("this device has no Bluetooth");
		if (hub == null)
			hub = new LegoBluetoothDevice("WeDo hub", adapter.getRemoteDevice("00:16:53:00:00:01"));
		System.out.println("WeDo: scanning");
		LegoDevice device = hub;
		if (device.state == LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_DISCONNECTED_NOT_ADVERTISING)
			device.state = LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_DISCONNECTED_ADVERTISING;
		for (DeviceManagerCallbackListener l : listeners)
			l.onDeviceAppeared(device);
	}

	/** A scan finds the simulated hub at once and is over when scan returns. */
	public void stopScanning() {
	}

	public void connectToDevice(Context context, LegoDevice device) {
		for (DeviceManagerCallbackListener l : listeners)
			l.onWillStartConnectingToDevice(device);
		device.state = LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_INTERROGATING;
		for (DeviceManagerCallbackListener l : listeners)
			l.onDidStartInterrogatingDevice(device);
		device.state = LegoDevice.DeviceState.DEVICE_CONNECTION_STATE_INTERROGATION_FINISHED;
		System.out.println("WeDo: connected to " + device.getDeviceId());
		for (DeviceManagerCallbackListener l : listeners)
			l.onDidFinishInterrogatingDevice(device);
		if (device.getServices().isEmpty()) {
			device.addService(new Motor(1));
			device.addService(new RGBLight(6));
			device.addService(new TiltSensor(2));
			device.addService(new MotionSensor(3));
			device.addService(new PiezoTonePlayer(5));
		}
	}
}
