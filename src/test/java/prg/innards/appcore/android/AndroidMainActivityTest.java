package prg.innards.appcore.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.widget.ListView;

import ifrobots.interfaces.serial.ftdi.SimulatedFTDIDevice;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import prg.content.tega.alpha.StreamPacketizer;
import prg.innards.appcore.ResourceLocator;
import zaltefen.platform.android.ui.AndroidStart;

/** The Android start: the chooser's rows, a row launched with the IP field's text, and SerialTest over an FTDI device. */
@RunWith(RobolectricTestRunner.class)
public class AndroidMainActivityTest
{
  @Test
  public void chosenRowLaunchesSerialTestThatTalksInPackets() throws Exception
  {
    SimulatedFTDIDevice device=AndroidFTDIManager.plugIn("FTVY1WIDB");
    AndroidStart start=new AndroidStart();
    start.startActivity();
    ListView chooser=AndroidStart.findChooser(start.activity.getWindow().getDecorView());
    assertEquals("PDBInterface$Test",chooser.getAdapter().getItem(1));

    start.activity.ipAddress.setText("10.0.0.7");
    start.clickRow("SerialTest");
    assertEquals("10.0.0.7",Files.readString(new File(Environment.getExternalStorageDirectory(),"contentroot/last_ROS_MASTER_IP.txt").toPath()));
    assertEquals(ResourceLocator.Platform.ANDROID,ResourceLocator.getPlatform());
    ResourceLocator.loadLibrary("noSuchLibrary");// only logged on Android
    assertEquals(new File(Environment.getExternalStorageDirectory(),"contentroot/robots/tega/motor_config_sim.xml").getPath(),
        ResourceLocator.getPathForResource("robots/tega/motor_config_sim.xml"));
    assertEquals(57600,device.getBaudRate());
    assertTrue(start.screen(),start.screen().contains("window \"Inflatable\"\n  AndroidTriggerButton \"Hello\"\n  AndroidTriggerButton \"I AM A ROBOT\"\n  AndroidTriggerButton \"DIPLOMAT\"\n"));

    start.click("Hello");
    ByteBuffer written=ByteBuffer.wrap(device.takeWritten());
    byte[] message=new byte[150];
    assertEquals(5,StreamPacketizer.processIncoming(written,message));
    assertEquals("Hello",new String(message,0,5,"US-ASCII"));

    byte[] reply=AndroidStart.packet("Hi robot");
    device.feed(java.util.Arrays.copyOf(reply,4));
    AndroidStart.tick(0.1);
    assertTrue(!start.screen().contains("Incoming"));
    device.feed(java.util.Arrays.copyOfRange(reply,4,reply.length));
    AndroidStart.tick(0.1);
    assertTrue(start.screen(),start.screen().contains("AndroidTextLabel \"Incoming: Hi robot\""));
    assertArrayEquals(new byte[0],device.takeWritten());
  }
}
