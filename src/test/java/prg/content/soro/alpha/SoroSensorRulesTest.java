package prg.content.soro.alpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import dk.lego.devicesdk.device.LegoDeviceManagerImpl;
import dk.lego.devicesdk.services.MotionSensor;
import dk.lego.devicesdk.services.PiezoTonePlayer;
import dk.lego.devicesdk.services.RGBLight;
import zaltefen.platform.android.ui.AndroidStart;

/** Sensor events reaching SoroController's rule system, and a sensor taken off the hub no longer doing so. */
@RunWith(RobolectricTestRunner.class)
public class SoroSensorRulesTest
{
  @Test
  public void theLightSensorSetsOffItsRuleAndARemovedHubSensorNoLongerDoes() throws Exception
  {
    AndroidStart start=new AndroidStart();
    start.startActivity();
    Sensor light=ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    SensorManager sensors=(SensorManager)start.activity.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(light);
    SoroControllerTest.launch(start,91);
    AndroidStart.ircp("1A event_whenlight wedo_piezo_3");
    AndroidStart.ircp("1A wedo_whendistanceclose wedo_setcolor_red");
    AndroidStart.tick(0.3);

    // the phone's light sensor rises past 1500: the rule plays its three tones on the hub
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light,new float[] {2000}).build());
    AndroidStart.tick(0.5);
    List<Integer> tones=new ArrayList<Integer>();
    for (int[] tone : AndroidStart.hubService(PiezoTonePlayer.class).getTones())
      tones.add(tone[0]*1000+tone[1]);
    assertEquals(List.of(10300,410300,810300),tones);

    // the motion sensor goes from the hub: something coming close sets off nothing
    MotionSensor motion=AndroidStart.hubService(MotionSensor.class);
    LegoDeviceManagerImpl.getSimulatedHub().removeService(motion);
    motion.setDistance(3);
    AndroidStart.tick(0.5);
    assertEquals(0,AndroidStart.hubService(RGBLight.class).getColorIndex());
  }
}
