/*
 * Starts PDBInterface$Test from the Android start under Robolectric and checks that it shows
 * itself as not connected. It then plugs in a simulated FTDI device and checks the baud rate, the
 * bytes written and the screen text after bytes are fed back.
 */
package prg.content.tega.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ifrobots.interfaces.serial.ftdi.SimulatedFTDIDevice;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import zaltefen.platform.android.ui.AndroidStart;

/** PDBInterface$Test from the Android start: raw bytes out every 0.3 s, raw bytes in shown as they came. */
@RunWith(RobolectricTestRunner.class)
public class PDBInterfaceTest
{
  @Test
  public void sendsAndShowsRawBytes() throws Exception
  {
    AndroidStart start=new AndroidStart();
    start.startActivity();
    start.clickRow("PDBInterface$Test");
    AndroidStart.tick(0.1);
    assertTrue(start.screen(),start.screen().contains("AndroidTextLabel \"PDBInterface Connection: not connected\""));

    SimulatedFTDIDevice device=AndroidFTDIManager.plugIn("FTVY1WIDA");
    // 5.2 s passes the 5 s rescan.
    AndroidStart.tick(5.2);// it looks for the device again after 5 s
    assertEquals(9600,device.getBaudRate());
    // Discards what was written while connecting, so the next take holds only the periodic sends
    // of 0.7 s: at one 'b' per 0.3 s, two or three of them depending on timing.
    device.takeWritten();
    AndroidStart.tick(0.7);
    String sent=new String(device.takeWritten(),StandardCharsets.US_ASCII);
    assertTrue(sent,sent.equals("bb")||sent.equals("bbb"));

    // The third byte, 10, is a newline, which the screen shows as XX.
    device.feed(new byte[] {'o','k',10});
    AndroidStart.tick(0.1);
    assertTrue(start.screen(),start.screen().contains("AndroidTextLabel \"PDBInterface Connection: connected\"\n  AndroidTextLabel \"Sending Serial Data: b\"\n  AndroidTextLabel \"Got Serial Data:  o k XX\""));
  }
}
