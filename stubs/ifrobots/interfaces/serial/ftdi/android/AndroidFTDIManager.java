/*
 * Stand-in for ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager of the ifrobots device
 * library, which no package registry serves. The real one finds the FTDI USB devices plugged into
 * an Android device; this one knows the simulated devices (SimulatedFTDIDevice) plugged in with
 * plugIn, plus one for each serial named in the system property ifrobots.sim.ftdi (separated by
 * commas). All managers share the same devices.
 */
package ifrobots.interfaces.serial.ftdi.android;

import ifrobots.interfaces.serial.ftdi.FTDIInfo;
import ifrobots.interfaces.serial.ftdi.SimulatedFTDIDevice;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AndroidFTDIManager {

	private static final Map<String, SimulatedFTDIDevice> plugged = new LinkedHashMap<String, SimulatedFTDIDevice>();

	static {
		String serials = System.getProperty("ifrobots.sim.ftdi");
		if (serials != null) {
			for (String s : serials.split(",")) {
				if (s.trim().length() > 0)
					plugIn(s.trim());
			}
		}
	}

	/**
	 * Plugs in a simulated device with this serial (or returns the one plugged in already).
	 */
	public static synchronized SimulatedFTDIDevice plugIn(String serial) {
		SimulatedFTDIDevice d = plugged.get(serial);
		if (d == null) {
			d = new SimulatedFTDIDevice(serial);
			plugged.put(serial, d);
		}
		return d;
	}

	public static synchronized void unplug(String serial) {
		SimulatedFTDIDevice d = plugged.remove(serial);
		if (d != null)
			d.close();
	}

	public FTDIInfo[] getConnectedDevices() {
		synchronized (AndroidFTDIManager.class) {
			List<FTDIInfo> infos = new ArrayList<FTDIInfo>();
			for (String serial : plugged.keySet()) {
				infos.add(new FTDIInfo(serial));
			}
			return infos.toArray(new FTDIInfo[infos.size()]);
		}
	}

	/**
	 * @param requestPermission on Android, whether to ask the user for the USB permission;
	 *        simulated devices need none
	 * @return the device with this serial, or null if none is plugged in
	 */
	public iFTDIDevice getBySerial(String serial, boolean requestPermission) {
		synchronized (AndroidFTDIManager.class) {
			return serial == null ? null : plugged.get(serial);
		}
	}
}
