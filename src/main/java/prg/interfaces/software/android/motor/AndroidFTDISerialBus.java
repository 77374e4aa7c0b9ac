/*
 * Opens an MCBMini motor bus over an FTDI USB serial adapter chosen by its serial number. getPort
 * reads that serial from the optional hubport setting of an XML element, and canStart checks
 * whether a matching adapter is connected. start polls for the adapter, configures the link and
 * builds the MCBMini server on it. It then registers the serial wrapper, a server-update hook and
 * this bus with the launcher's update loop.
 */
package prg.interfaces.software.android.motor;

import ifrobots.interfaces.mcbmini.GenericSerialWrapper;
import ifrobots.interfaces.serial.ftdi.FTDIInfo;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;
import ifrobots.interfaces.serial.iGenericSerialDevice;

import java.io.IOException;

import mcbmini.MCBMiniSerialManager;
import mcbmini.MCBMiniServer;
import mcbmini.utils.XMLUtils;

import org.jdom.Element;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus;

public class AndroidFTDISerialBus extends MCBMiniSerialBus
{

	protected AndroidFTDIManager ftdiManager = new AndroidFTDIManager();

	public void getPort(Element root)
	{
		portName = XMLUtils.getOptional(root, "hubport");
	}

	public boolean canStart()
	{
		// With no adapters connected the loop matches nothing and canStart returns false.
		FTDIInfo[] connectedDevices = ftdiManager.getConnectedDevices();
		System.out.println("AndroidFTDISerialBus: checking for device: " + portName);
		for (FTDIInfo device : connectedDevices)
		{
			if (portName.equals(device.getSerial()))
			{
				System.out.println("AndroidFTDISerialBus: found it!");
				return true;
			}
		}
		return false;
	}

	public void start()
	{
		try
		{
			iFTDIDevice ftdiDevice = null;
			int checks = 0;
			
			// Tries at most 50 lookups (checks 0 to 49), sleeping 20 ms after each miss, so it
			// waits about one second plus lookup time before giving up.
			while ((ftdiDevice == null) && (checks++ < 50))
			{
				System.out.println("Checking for FTDI Device:" + portName);
				ftdiDevice = ftdiManager.getBySerial(portName, false);

				if (ftdiDevice == null)
				{
					FTDIInfo[] connectedDevices = ftdiManager.getConnectedDevices();
					System.out.println("Failed to find target. " + connectedDevices.length + " connected FTDI's:");
					for (FTDIInfo connectedDevice : connectedDevices)
					{
						System.out.println("\tConnected Serial:" + connectedDevice.getSerial());
					}
					
					try
					{
						Thread.sleep(20);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			if (ftdiDevice != null)
			{
				System.out.println("Found FTDI device");
			}
			else
			{
				System.out.println("Failed to find FTDI Device!");
				// An IllegalStateException is not an IOException, so it leaves start unwrapped by
				// the catch below.
				throw new IllegalStateException("Failed to find FTDI Device: " + portName);
			}

			// Fixed link settings: 115200 baud, 8 data bits, 1 stop bit, no parity, and a latency
			// timer of 2.
			ftdiDevice.setBaudRate(115200);
			ftdiDevice.setDataCharacteristics(8, 1, iGenericSerialDevice.Parity.PARITY_NONE);
			ftdiDevice.setLatencyTimer(2);

			GenericSerialWrapper serialWrapper = new GenericSerialWrapper(ftdiDevice);
			Launcher.getLauncher().registerUpdateable(serialWrapper);

			server = new MCBMiniServer(new MCBMiniSerialManager(serialWrapper), boards);

			// Both properties default to true. A faulted board is re-enabled unless
			// MCBMini.reEnableOnFault is false, and MCBMini.reEnableOnReset controls re-enabling
			// after a board reset.
			boolean reenable_on_fault = InnardsDefaults.getBooleanProperty("MCBMini.reEnableOnFault", true);
			server.setFaultHandlingPolicy(reenable_on_fault ? MCBMiniServer.FaultHandlingPolicy.RE_ENABLE : MCBMiniServer.FaultHandlingPolicy.DO_NOTHING);
			boolean reenable_on_reset = InnardsDefaults.getBooleanProperty("MCBMini.reEnableOnReset", true);
			server.setBoardResetOptions(reenable_on_reset, true);

			// From here on, each launcher update calls server.update, and this bus is registered
			// as an updateable as well.
			Launcher.getLauncher().registerUpdateable(new iUpdateable()
			{
				public void update()
				{
					server.update();
				}
			});

			Launcher.getLauncher().registerUpdateable(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// IOExceptions from device setup are rethrown unchecked, so a failed start reaches the
			// caller.
			throw new RuntimeException(e);
		}
	}

}
