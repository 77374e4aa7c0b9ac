/*
 * Stand-in for dk.lego.devicesdk.bluetooth.LegoBluetoothDevice of the LEGO device SDK (WeDo 2.0),
 * which no package registry serves: a hub reached over Bluetooth. The simulated hub of
 * LegoDeviceManagerImpl is one.
 */
package dk.lego.devicesdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import dk.lego.devicesdk.device.LegoDevice;

public class LegoBluetoothDevice extends LegoDevice {

	private final BluetoothDevice bluetoothDevice;

	public LegoBluetoothDevice(String deviceId, BluetoothDevice bluetoothDevice) {
		super(deviceId);
		this.bluetoothDevice = bluetoothDevice;
	}

	public BluetoothDevice getAndroidBluetoothDevice() {
		return bluetoothDevice;
	}
}
