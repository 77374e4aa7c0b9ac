/*
 * Stand-in for dk.lego.devicesdk.device.LegoDevice of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: a hub with its connection state and the services (motors, lights,
 * sensors) attached to it. Attaching or removing a service tells the hub's listeners.
 */
package dk.lego.devicesdk.device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dk.lego.devicesdk.services.LegoService;

public class LegoDevice {

	public enum DeviceState {
		DEVICE_CONNECTION_STATE_DISCONNECTED_NOT_ADVERTISING,
		DEVICE_CONNECTION_STATE_DISCONNECTED_ADVERTISING,
		DEVICE_CONNECTION_STATE_INTERROGATING,
		DEVICE_CONNECTION_STATE_INTERROGATION_FINISHED
	}

	private final String deviceId;
	DeviceState state = DeviceState.DEVICE_CONNECTION_STATE_DISCONNECTED_NOT_ADVERTISING;
	private final List<LegoService> services = new CopyOnWriteArrayList<LegoService>();
	private final List<DeviceCallbackListener> listeners = new CopyOnWriteArrayList<DeviceCallbackListener>();

	public LegoDevice(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DeviceState getConnectState() {
		return state;
	}

	public List<LegoService> getServices() {
		return services;
	}

	public void registerCallbackListener(DeviceCallbackListener listener) {
		listeners.add(listener);
	}

	public void addService(LegoService service) {
		services.add(service);
		for (DeviceCallbackListener l : listeners)
			l.didAddService(this, service);
	}

	public void removeService(LegoService service) {
		services.remove(service);
		for (DeviceCallbackListener l : listeners)
			l.didRemoveService(this, service);
	}
}
