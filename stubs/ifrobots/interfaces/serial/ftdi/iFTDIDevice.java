/*
 * Stand-in for ifrobots.interfaces.serial.ftdi.iFTDIDevice of the ifrobots device library, which
 * no package registry serves: an FTDI USB serial device. SimulatedFTDIDevice is the one kind there
 * is here.
 */
package ifrobots.interfaces.serial.ftdi;

import ifrobots.interfaces.serial.iGenericSerialDevice;

public interface iFTDIDevice extends iGenericSerialDevice {

	/** How long, in ms, the device holds received bytes before passing on a partial packet. */
	public void setLatencyTimer(int ms);
}
