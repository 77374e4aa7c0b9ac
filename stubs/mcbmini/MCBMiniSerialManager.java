/*
 * Stand-in for mcbmini.MCBMiniSerialManager of the MCBMini motor board library, which no package
 * registry serves. It hands an MCBMiniServer the serial link its boards hang on, here a
 * GenericSerialWrapper of the ifrobots stand-in; the boards behind it are the simulated boards of
 * this stand-in (see MCBMiniServer), so no bytes of the MCBMini protocol go over the link.
 */
package mcbmini;

import ifrobots.interfaces.mcbmini.GenericSerialWrapper;

public class MCBMiniSerialManager {

	private final GenericSerialWrapper serial;

	public MCBMiniSerialManager(GenericSerialWrapper serial) {
		this.serial = serial;
	}

	GenericSerialWrapper getSerial() {
		return serial;
	}

	public String toString() {
		return "serial " + serial;
	}
}
