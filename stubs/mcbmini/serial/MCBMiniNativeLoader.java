/*
 * Stand-in for mcbmini.serial.MCBMiniNativeLoader of the MCBMini motor board library, which no
 * package registry serves. The real one loads the serial port's native library from the library's
 * jar unless told not to; the simulated boards of this stand-in need no native library, so
 * disableNativeLoading has nothing to do.
 */
package mcbmini.serial;

public class MCBMiniNativeLoader {

	public static void disableNativeLoading() {
	}
}
