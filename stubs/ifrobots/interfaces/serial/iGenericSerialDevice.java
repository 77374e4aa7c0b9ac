/*
 * Stand-in for ifrobots.interfaces.serial.iGenericSerialDevice of the ifrobots device library,
 * which no package registry serves: a serial device, a link whose framing can be set.
 */
package ifrobots.interfaces.serial;

public interface iGenericSerialDevice extends iGenericSerial {

	public enum Parity {
		PARITY_NONE, PARITY_ODD, PARITY_EVEN
	}

	public void setDataCharacteristics(int dataBits, int stopBits, Parity parity);
}
