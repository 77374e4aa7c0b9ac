/*
 * Runs the virtual Huggable's ROS controller as a separate program through Programs, which hands
 * back its printed lines as a queue, and runs the teleop interface in this JVM against the same
 * ROS master. The test drives the teleop's Swing controls and checks the robot's reaction either
 * in the HuggableState the teleop receives or in lines the robot prints. The teleop is reached
 * through the launched field its subclass sets after launch. The robot program is stopped by stop
 * after each test, and the teleop's launcher is shut down in the test's finally block.
 */
package prg.content.huggable2.teleop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.concurrent.BlockingQueue;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import examples.ros.Programs;
import prg.content.huggable2.ROSVirtualHuggableController;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.SwingLauncher;
import prg.innards.graphics.gl.GLControllerTest.TestSwingLauncher;

/**
 * Job 4: the virtual Huggable with its ROS node runs as a program of its own from the desktop
 * start; the teleop's motion button makes it play the motion, which it reports back in its state,
 * clicks on the camera view make it look and point at the point clicked, and the BIG/SMALL switch
 * picks the form of a motion.
 */
public class HuggableTeleopInterfaceTest {
	/**
	 * JUnit makes a new instance for each test, so the programs a test starts are stopped by that
	 * same instance's stop.
	 */
	final Programs programs = new Programs();

	public static class LaunchedTeleop extends HuggableTeleopInterface {
		static volatile LaunchedTeleop launched;

		@Override
		public void launch() {
			super.launch();
			launched = this;
		}
	}

	@After
	public void stop() throws Exception {
		programs.stop();
	}

	/**
	 * Searches the component tree depth first for a JButton whose text equals text exactly and
	 * returns the first found, or null if there is none; a child container that holds the match is
	 * searched twice, once to test and once to return.
	 */
	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && ((JButton) child).getText().equals(text))
				return (JButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/**
	 * Dispatches a synthetic mouse-release event on the Swing thread, with no modifiers and a
	 * click count of 1, at x and half the view's height; the caller picks the button.
	 */
	static void click(CameraViewPanel view, int button, int x) throws Exception {
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x,
				view.height / 2, 1, false, button)));
	}

	@Test
	public void theTeleopsControlsDriveTheRobot() throws Throwable {
		String master = Programs.masterURI();
		// The robot runs under SwingLauncher in its own process, given its launchable class and
		// master as command-line arguments.
		BlockingQueue<String> robot = programs.start(SwingLauncher.class.getName(), "-launchable.class", ROSVirtualHuggableController.class.getName(),
				"-ROS.masterURI", master);
		// Programs.waitFor yields null if no line containing the text is printed, which fails the
		// assert.
		assertNotNull("the robot's node started", Programs.waitFor(robot, "host address"));

		TestSwingLauncher l = new TestSwingLauncher();
		InnardsDefaults.setCommandLineProperty("launchable.class", LaunchedTeleop.class.getName());
		InnardsDefaults.setCommandLineProperty("ROS.masterURI", master);
		l.doLaunch();
		assertTrue(waitFor(() -> LaunchedTeleop.launched != null));
		LaunchedTeleop teleop = LaunchedTeleop.launched;
		try {
			assertTrue("the robot reports its state", waitFor(() -> teleop.robotState != null));
			SwingUtilities.invokeAndWait(() -> button(teleop.lowerRightPanel, "WAVE").doClick());
			assertTrue("the robot plays the motion and says so", waitFor(() -> "WAVE".equals(teleop.robotState.getInMotion())));

			// Both clicks land 60 pixels right of the view's centre; the robot's printed lines
			// show which target each one set.
			click(teleop.upperPanel, MouseEvent.BUTTON1, teleop.upperPanel.width / 2 + 60);
			String look = Programs.waitFor(robot, "set LOOKAT_TARGET to");
			assertNotNull("a left click on the camera view sets where the robot looks", look);
			click(teleop.upperPanel, MouseEvent.BUTTON3, teleop.upperPanel.width / 2 + 60);
			assertNotNull("a right click makes the arm on that side point", Programs.waitFor(robot, "set LEFT_POINTAT_TARGET to"));

			// a motion asked for while another plays is not played, so each waits for the robot to be still
			JButton size = button(teleop.lowerRightPanel, "Change to SMALL");
			// After switching to SMALL the test waits for IDLE_STILL, so WAVE has ended before NOD
			// is asked for.
			SwingUtilities.invokeAndWait(() -> size.doClick());
			assertTrue(waitFor(() -> "IDLE_STILL".equals(teleop.robotState.getInMotion())));
			SwingUtilities.invokeAndWait(() -> button(teleop.lowerRightPanel, "NOD").doClick());
			assertTrue("once switched, the robot plays the SMALL motion", waitFor(() -> "NOD_SMALL".equals(teleop.robotState.getInMotion())));
			// A second click switches back to BIG, which is checked both by the button text and by
			// NOD then playing as NOD_BIG.
			SwingUtilities.invokeAndWait(() -> size.doClick());
			assertEquals("the switch goes back", "Change to SMALL", size.getText());
			assertTrue(waitFor(() -> "IDLE_STILL".equals(teleop.robotState.getInMotion())));
			SwingUtilities.invokeAndWait(() -> button(teleop.lowerRightPanel, "NOD").doClick());
			assertTrue("and the BIG motion plays again", waitFor(() -> "NOD_BIG".equals(teleop.robotState.getInMotion())));
		} finally {
			// Shuts the teleop down even when an assertion fails; the robot program is left to
			// stop.
			l.shutdown();
		}
	}
}
