package prg.content.huggable2.teleop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.SourceDataLine;

import org.junit.After;
import org.junit.Test;

import examples.ros.Programs;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.gl.GLControllerTest.TestSwingLauncher;
import r1d1_msgs.HuggableState;
import zaltefen.platform.android.ui.AndroidStart;

/**
 * The virtual Huggable with its ROS node from the Android start, the IP field naming the master,
 * and the teleop on the desktop beside it as robot 2 (the Huggable's own IRCP id): the phone's
 * camera shows in the teleop's camera view, sent by CameraStreamer over IRCP, and the teleop goes
 * on taking the robot's state while it plays the robot's microphone.
 */
public class HuggableTeleopAndroidTest {
	final Programs programs = new Programs();

	@After
	public void stop() throws Exception {
		programs.stop();
	}

	@Test
	public void theCameraShowsInTheTeleopAndTheStateArrivesWhileTheMicrophonePlays() throws Throwable {
		String master = Programs.masterURI();
		BlockingQueue<String> robot = programs.start(AndroidStart.class.getName(), "ROSVirtualHuggableController", "-ip", master, "-ticks", "300");
		assertNotNull("the robot's node started", Programs.waitFor(robot, "host address"));

		TestSwingLauncher l = new TestSwingLauncher();
		InnardsDefaults.setCommandLineProperty("launchable.class", HuggableTeleopInterfaceTest.LaunchedTeleop.class.getName());
		InnardsDefaults.setCommandLineProperty("ROS.masterURI", master);
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "2");
		l.doLaunch();
		assertTrue(waitFor(() -> HuggableTeleopInterfaceTest.LaunchedTeleop.launched != null));
		HuggableTeleopInterface teleop = HuggableTeleopInterfaceTest.LaunchedTeleop.launched;
		try {
			for (int i = 0; i < 3 && teleop.latestImg == null; i++)
				waitFor(() -> teleop.latestImg != null);
			BufferedImage frame = teleop.latestImg;
			assertNotNull("a frame of the phone's camera reached the camera view", frame);
			int[] row = frame.getRaster().getPixels(0, 0, frame.getWidth(), 1, (int[]) null);
			assertTrue("it holds the camera's picture", java.util.Arrays.stream(row).max().getAsInt() > 200 && java.util.Arrays.stream(row).min().getAsInt() < 50);

			// a speaker that takes its time: the next piece of audio waits in it
			CountDownLatch playing = new CountDownLatch(1), played = new CountDownLatch(1);
			teleop.speaker = (SourceDataLine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SourceDataLine.class }, (line, m, args) -> {
				playing.countDown();
				played.await();
				return args[2];
			});
			assertTrue("the robot's microphone plays", playing.await(30, TimeUnit.SECONDS));
			HuggableState before = teleop.robotState;
			assertTrue("the robot's state arrives while it plays", waitFor(() -> teleop.robotState != before));
			played.countDown();
		} finally {
			l.shutdown();
		}
	}
}
