/*
 * Sends each of CmdSender's four commands and checks that a TegaCommandLog, on a manager for
 * module 127 of the same robot, logs them in order with their minor type, contents and sending
 * module.
 */
package prg.innards.network.ircp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import prg.content.tega.SponsorWeekDemo.CmdSender;
import prg.innards.appcore.InnardsDefaults;

/**
 * ControllerGUI's buttons call its CmdSender; each command must reach Tega's module 127.
 */
public class ControllerGUISenderTest
{
	@Test
	public void eachButtonCommandReachesModule127WithItsContents() throws Exception
	{
		InnardsDefaults.setCommandLineProperty("IRCP.address", "127.0.0.1");
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "100");
		// as ControllerGUI.launch does (null if this JVM made its manager before)
		IRCPUDPManager.createWithSuggestedID((byte) 16, (byte) 123);
		byte from = IRCPUDPManager.getInstance().moduleId;
		IRCPUDPManager tega = new IRCPUDPManager(IRCPUDPManager.getRobotID(), (byte) 127);
		TegaCommandLog heard = new TegaCommandLog();
		tega.add(heard);

		CmdSender cmd = new CmdSender();
		cmd.triggerAnim("YAWN");
		cmd.triggerSpeech("2-SAR1.wav");
		// LOOKAT_TARGET is reached by reflection. SLIDE is expected to arrive under minor 48 as
		// the three floats 90.0, 40.0 and 50.0.
		Class<?> target = Class.forName("prg.content.tega.SponsorWeekDemo.ControllerGUI$LOOKAT_TARGET");
		CmdSender.class.getMethod("triggerLookAt", target).invoke(cmd, target.getField("SLIDE").get(null));
		cmd.triggerIntro("start");
		// Only the tega manager is updated here, and the wait lasts until all four lines are
		// logged.
		IRCPUDPManagerTest.updateUntil(() -> heard.lines.size() == 4, tega);

		String m = " (from module " + from + ")";
		assertEquals(Arrays.asList("49/13 YAWN" + m, "49/5 2-SAR1.wav" + m, "49/48 90.0 40.0 50.0" + m, "49/18 start" + m),
				heard.lines);
	}
}
