/*
 * Stand-in for dk.lego.devicesdk.device.DeviceManagerCallbackListener of the LEGO device SDK (WeDo
 * 2.0), which no package registry serves: what the device manager tells of a scan and a connection.
 */
package dk.lego.devicesdk.device;

import dk.lego.devicesdk.LDSDKError;

public interface DeviceManagerCallbackListener {
	void onDeviceAppeared(LegoDevice device);

	void onDeviceDisappeared(LegoDevice device);

	void onWillStartConnectingToDevice(LegoDevice device);

	void onDidStartInterrogatingDevice(LegoDevice device);

	void onDidFinishInterrogatingDevice(LegoDevice device);

	void onDidDisconnectFromDevice(LegoDevice device, boolean automaticallyTryingToReconnect, LDSDKError error);

	void onDidFailToConnectToDevice(LegoDevice device, boolean automaticallyTryingToReconnect, LDSDKError error);
}
