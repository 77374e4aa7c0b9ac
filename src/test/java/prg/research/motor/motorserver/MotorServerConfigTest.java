package prg.research.motor.motorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.SwingLauncher;

public class MotorServerConfigTest
{
	static class TestLauncher extends SwingLauncher
	{
		void launch(String... args) throws Throwable
		{
			// The arguments go into the defaults before doLaunch, so the launch sees
			// launchable.class and the rest.
			parseCommandLineIntoDefaults(args);
			doLaunch();
		}
	}

	/** Launches the class with the arguments: it ends with the report of the file in folder that does not exist. */
	static void assertReportedByName(String folder, String file, String launchable, String key, String value) throws Throwable
	{
		try
		{
			new TestLauncher().launch("-launchable.class", launchable, key, value, "-headless", "1", "-IRCP.address", "127.0.0.1");
			// The AssertionError from fail is a Throwable too and is caught below, but its message
			// differs from the expected one, so the assertEquals still fails the test.
			fail("launched without its configuration");
		}
		catch (Throwable t)
		{
			// Walks to the innermost cause, which is where the expected message is.
			while (t.getCause() != null)
				t = t.getCause();
			// The folder must end with "/" since it is joined directly to the file name:
			// "robots/tega/" + "no_such_config.xml".
			assertEquals("Can't find configuration file " + ResourceLocator.getPathForResource(folder) + file, t.getMessage());
		}
	}

	@Test
	public void aConfigFileThatDoesNotExistIsReportedByName() throws Throwable
	{
		assertReportedByName("robots/tega/", "no_such_config.xml", MotorServer.class.getName(), "-configFilePath", "robots/tega/no_such_config.xml");
	}

	@Test
	public void theAndroidMotorServersReportAConfigFileThatDoesNotExistByName() throws Throwable
	{
		// The file name comes from the robot number: -whichTega 9 should lead to
		// motor_config_tega_9.xml.
		assertReportedByName("robots/tega/", "motor_config_tega_9.xml", "prg.content.tega.alpha.AndroidMotorServerStandalone", "-whichTega", "9");
		assertReportedByName("robots/huggable2/", "motor_config_huggable_9.xml", "prg.content.huggable2.AndroidMotorServerStandalone", "-whichHuggable", "9");
		assertReportedByName("robots/huggable2/", "motor_config_huggable_9.xml", "prg.content.huggable2.RoadkillMotorServer", "-whichHuggable", "9");
	}
}
