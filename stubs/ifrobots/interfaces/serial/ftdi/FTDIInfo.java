/*
 * Stand-in for ifrobots.interfaces.serial.ftdi.FTDIInfo of the ifrobots device library, which no
 * package registry serves: what is known of a connected FTDI device before opening it.
 */
package ifrobots.interfaces.serial.ftdi;

public class FTDIInfo {

	private final String serial;

	public FTDIInfo(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}
}
