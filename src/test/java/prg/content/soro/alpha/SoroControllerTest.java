package prg.content.soro.alpha;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.lego.devicesdk.services.Motor;
import dk.lego.devicesdk.services.TiltSensor;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import prg.innards.appcore.Launcher;
import prg.innards.network.ircp.IRCPUDPManager;
import zaltefen.platform.android.ui.AndroidStart;

/**
 * SoroController from the Android start, its robot id in the IP field: a Blockly rule sent over IRCP
 * ("when tilted, run motor 1 clockwise and nod") runs when the simulated WeDo hub is tilted.
 */
@RunWith(RobolectricTestRunner.class)
public class SoroControllerTest
{
  /**
   * Starts SoroController as its user does, with robotId (not robot 16 of other programs on this
   * machine) in the IP field, has it scan for the WeDo hub, and returns its motor system.
   */
  static SoroMotorSystem launch(AndroidStart start,int robotId) throws Exception
  {
    AndroidFTDIManager.plugIn("FTSORO01");// the FTDI board of its motor configuration
    start.startActivity();
    start.activity.ipAddress.setText(Integer.toString(robotId));
    start.clickRow("SoroController");
    assertEquals("the IP field is its IRCP robot id",robotId,IRCPUDPManager.getRobotID());
    AndroidStart.tick(1);
    AndroidStart.ircp("1G");
    AndroidStart.tick(0.3);
    Field launchable=Launcher.class.getDeclaredField("launchable");
    launchable.setAccessible(true);
    return ((SoroController)launchable.get(Launcher.getLauncher())).motorSystem;
  }

  @Test
  public void aRuleSentOverIRCPRunsWhenTheHubIsTilted() throws Exception
  {
    SoroMotorSystem robot=launch(new AndroidStart(),90);
    AndroidStart.ircp("1A wedo_whentilt wedo_motorclockwise_1 malle_nod");
    AndroidStart.tick(0.3);
    Motor motor=AndroidStart.hubService(Motor.class);
    assertEquals(Motor.MotorDirection.MOTOR_DIRECTION_DRIFTING,motor.getDirection());

    AndroidStart.hubService(TiltSensor.class).setDirection(TiltSensor.TiltSensorDirection.TILT_SENSOR_DIRECTION_FORWARD);
    for (int i=0;i<100&&!"NOD".equals(robot.getBodyAnimTargetStatus());i++)
      AndroidStart.tick(0.05);
    assertEquals(Motor.MotorDirection.MOTOR_DIRECTION_RIGHT,motor.getDirection());
    assertEquals(70,motor.getPower());
    assertEquals("NOD",robot.getBodyAnimTargetStatus());
  }
}
