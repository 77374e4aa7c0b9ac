/*
 * Stand-in for dk.lego.devicesdk.device.DeviceCallbackListener of the LEGO device SDK (WeDo 2.0),
 * which no package registry serves: what a connected hub tells of its services and state.
 */
package dk.lego.devicesdk.device;

import dk.lego.devicesdk.LDSDKError;
import dk.lego.devicesdk.services.LegoService;

public interface DeviceCallbackListener {
	void didAddService(LegoDevice device, LegoService service);

	void didRemoveService(LegoDevice device, LegoService service);

	void didFailToAddServiceWithError(LegoDevice device, LDSDKError error);

	void didChangeButtonState(LegoDevice device, boolean pressed);

	void didChangeNameFrom(LegoDevice device, String oldName, String newName);

	void didUpdateBatteryLevel(LegoDevice device, int batteryLevelInPercent);

	void didUpdateDeviceInfo(LegoDevice device, DeviceInfo deviceInfo, LDSDKError error);

	void didUpdateLowVoltageState(LegoDevice device, boolean isInLowVoltageState);
}
