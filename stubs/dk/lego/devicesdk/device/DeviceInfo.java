/*
 * Stand-in for dk.lego.devicesdk.device.DeviceInfo of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: a hub's firmware and hardware information, only named as a type.
 */
package dk.lego.devicesdk.device;

public class DeviceInfo {
}
