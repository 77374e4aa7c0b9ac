/*
 * Stand-in for dk.lego.devicesdk.device.LegoDeviceManager of the LEGO device SDK (WeDo 2.0), which
 * no package registry serves: scans for hubs and connects to them (LegoDeviceManagerImpl).
 */
package dk.lego.devicesdk.device;

import android.content.Context;

public interface LegoDeviceManager {
	void setAutomaticReconnectOnConnectionLostEnabled(boolean enabled);

	void registerCallbackListener(DeviceManagerCallbackListener listener);

	void unregisterCallbackListener(DeviceManagerCallbackListener listener);

	/** Throws IllegalStateException when the device has no Bluetooth. */
	void scan(Context context);

	void stopScanning();

	void connectToDevice(Context context, LegoDevice device);
}
