/*
 * Stand-in for mcbmini.serial.MCBMiniNativeLoader of the MCBMini motor board library, which no
 * package registry serves. The real one loads the serial port's native library from the library's
 * jar unless told not to; the simulated boards of this stand-in need no native library, so this
 * only records that the program loads it itself.
 */
package mcbmini.serial;

public class MCBMiniNativeLoader {

	private static volatile boolean nativeLoadingDisabled = false;

	public static void disableNativeLoading() {
		nativeLoadingDisabled = true;
	}
}
