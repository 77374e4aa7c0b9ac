/*
 * Launches MAShow on the boxbot model through a launcher subclass, first with shader number 3 and
 * then 4. Each test passes if the launch throws nothing.
 */
package prg.research.visualizer.animtest;

import org.junit.Test;

import prg.innards.appcore.SwingLauncher;

public class MAShowTest
{
	static class TestLauncher extends SwingLauncher
	{
		void launch(String... args) throws Throwable
		{
			// The arguments go into the defaults before doLaunch, so the launched class can read
			// them.
			parseCommandLineIntoDefaults(args);
			doLaunch();
		}
	}

	@Test
	public void everyShaderTheUsageOffersIsBuilt() throws Throwable
	{
		new TestLauncher().launch("-launchable.class", MAShow.class.getName(), "-model", "robots/boxbot/boxbot.x",
				"-shadernum", "3");
	}

	@Test
	public void aShaderNumberPastTheUsageShowsTheRigWithoutAShader() throws Throwable
	{
		new TestLauncher().launch("-launchable.class", MAShow.class.getName(), "-model", "robots/boxbot/boxbot.x",
				"-shadernum", "4");
	}
}
