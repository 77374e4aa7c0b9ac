package prg.research.motor.motorserver;

import org.junit.After;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;

/**
 * Huggable's motor server from the Android start serves IRCP as robot 2, the Huggable's own id: the
 * desktop tool, started as robot 2 beside it, moves its boards (in a JVM of its own, as this
 * program's robot id is one).
 */
public class HuggableMotorServerJobsTest {
	final AndroidMotorServerJobsTest server = new AndroidMotorServerJobsTest();

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void huggableMotorServerStandaloneMovesItsBoardsForTheDesktop() throws Exception {
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "2");
		server.desktopToolMovesAMotor("prg.content.huggable2.AndroidMotorServerStandalone -whichHuggable 1", "FTHUGG01", "headTilt");
	}
}
