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
			parseCommandLineIntoDefaults(args);
			doLaunch();
		}
	}

	@Test
	public void aConfigFileThatDoesNotExistIsReportedByName() throws Throwable
	{
		try
		{
			new TestLauncher().launch("-launchable.class", MotorServer.class.getName(), "-configFilePath",
					"robots/tega/no_such_config.xml", "-headless", "1", "-IRCP.address", "127.0.0.1");
			fail("launched without its configuration");
		}
		catch (Throwable t)
		{
			while (t.getCause() != null)
				t = t.getCause();
			assertEquals("Can't find configuration file "
					+ ResourceLocator.getPathForResource("robots/tega/") + "no_such_config.xml", t.getMessage());
		}
	}
}
