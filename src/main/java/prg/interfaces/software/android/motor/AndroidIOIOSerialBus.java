/*
 * Starts an MCBMini motor bus through an IOIO board using fixed pins, 12 for receive and 11 for
 * transmit. It applies the same fault and reset re-enable properties as the FTDI bus and hooks the
 * server and this bus into the launcher's update loop.
 */
package prg.interfaces.software.android.motor;

import java.io.IOException;

import mcbmini.AndroidIOIOMCBMiniServer;
import mcbmini.MCBMiniServer;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus;

public class AndroidIOIOSerialBus extends MCBMiniSerialBus {

	private static int IOIO_RX_PIN = 12;
	private static int IOIO_TX_PIN = 11;

	public void start() {
		try 
		{
			server = new AndroidIOIOMCBMiniServer(boards, IOIO_RX_PIN, IOIO_TX_PIN);

			boolean reenable_on_fault = InnardsDefaults.getBooleanProperty("MCBMini.reEnableOnFault", true);
			server.setFaultHandlingPolicy(reenable_on_fault ? MCBMiniServer.FaultHandlingPolicy.RE_ENABLE : MCBMiniServer.FaultHandlingPolicy.DO_NOTHING);
			boolean reenable_on_reset = InnardsDefaults.getBooleanProperty("MCBMini.reEnableOnReset", true);
			server.setBoardResetOptions(reenable_on_reset, true);


			Launcher.getLauncher().registerUpdateable(new iUpdateable() {
				public void update() {
					server.update();
				}
			});

			Launcher.getLauncher().registerUpdateable(this);
		} catch (IOException e) {
			// The IOException is only printed, so start returns normally with nothing registered
			// with the launcher.
			e.printStackTrace();
		}
	}
}
