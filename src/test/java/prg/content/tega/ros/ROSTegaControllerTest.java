/*
 * Starts the ROS virtual robot through the Android start screen under Robolectric and pulls the
 * controller and its robot out of private fields. It registers every .wav under the robot's
 * content with Robolectric's media player as a 1000 ms clip, so sounds can play. A watcher node
 * subscribes to /tega_state, then RosTopic publishes one TegaAction on /tega. The test ticks the
 * app until the motion plays, the waist turns, and a state message reports motion and sound
 * together.
 */
package prg.content.tega.ros;

import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.ros.RosTopic;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.DefaultNodeMainExecutor;
import org.ros.node.NodeConfiguration;

import examples.ros.Programs;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Quaternion;
import prg.innards.namespace.FindByName;
import prg.research.AndroidRobotController;
import prg.research.creature.BasicCreature;
import r1d1_msgs.TegaState;
import zaltefen.platform.android.ui.AndroidStart;

/**
 * Job 3: the virtual Tega with its ROS node, from the Android start; a TegaAction that another node
 * publishes on /tega makes it play the motion, turn toward the point and say the sound, and its
 * TegaState on /tega_state says what it does.
 */
@RunWith(RobolectricTestRunner.class)
public class ROSTegaControllerTest {

	static boolean tickUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each 0.05 s tick of the app, up to 60 s of wall time, so
		// the robot only advances while the test is polling.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; AndroidStart.tick(0.05))
			if (condition.call())
				return true;
		return false;
	}

	static float angle(BasicCreature robot, String joint) {
		Quaternion q = ((Base.iTransform) FindByName.findFirst(joint, robot.getRootTransform())).getCurrentRotation(null);
		// This is the same total-angle formula as in the desktop test: w = 0.9 gives 2·acos(0.9) ≈
		// 0.90 rad.
		return (float) (2 * Math.acos(Math.min(1, Math.abs(q.w()))));
	}

	@Test
	public void aTegaActionMakesTheRobotMoveLookAndSpeakAndItsStateSaysSo() throws Exception {
		String master = Programs.masterURI();
		// The master must be in the defaults before the activity launches, so the robot's node
		// connects to it.
		InnardsDefaults.setCommandLineProperty("ROS.masterURI", master);
		AndroidStart start = new AndroidStart();
		start.startActivity();
		start.clickRow("prg.content.tega.ros.ROSVirtualTegaController -whichTega 1");
		java.lang.reflect.Field launchable = Launcher.class.getDeclaredField("launchable");
		launchable.setAccessible(true);
		// The running controller is private to the launcher, so it is read by reflection.
		ROSTegaController tega = (ROSTegaController) launchable.get(Launcher.getLauncher());
		java.lang.reflect.Field robotField = AndroidRobotController.class.getDeclaredField("robot");
		robotField.setAccessible(true);
		BasicCreature robot = (BasicCreature) robotField.get(tega);
		// Robolectric's media player plays what it is told the length of: the speech and the sounds
		// of the motions
		try (java.util.stream.Stream<java.nio.file.Path> wavs = java.nio.file.Files.walk(java.nio.file.Paths.get(ResourceLocator.getPathForResource("robots/tega/01")))) {
			// Every wav under the robot folder is registered as 1000 ms long, so both speech and
			// motion sounds have a length the shadow player can play out.
			wavs.filter(p -> p.toString().endsWith(".wav"))
					.forEach(p -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p.toString()), new ShadowMediaPlayer.MediaInfo(1000, 0)));
		}

		// The listener adds from a ROS thread while the test reads, so the list is a copy-on-write
		// one.
		List<String> states = new CopyOnWriteArrayList<>();
		DefaultNodeMainExecutor.newDefault().execute(new AbstractNodeMain() {
			public GraphName getDefaultNodeName() {
				// The name is given by the configuration's setNodeName below.
				return null;
			}

			public void onStart(ConnectedNode node) {
				node.<TegaState>newSubscriber("/tega_state", "r1d1_msgs/TegaState").addMessageListener(s -> states.add(s.toString()));
			}
		}, NodeConfiguration.newPublic(null, new URI(master)).setNodeName("watcher"));
		// A first state proves the watcher is receiving before the action is published.
		assertTrue("the robot reports its state", tickUntil(() -> !states.isEmpty()));

		// RosTopic publishes the action with its fields set as key=value pairs; the motion name is
		// quoted as a string.
		RosTopic.main(new String[] { "-ROS.masterURI", master, "pub", "/tega", "r1d1_msgs/TegaAction", "doMotion=true", "motion=\"NOD\"",
				"doLookAt=true", "lookAt.x=100", "lookAt.y=30", "lookAt.z=60", "doSoundPlayback=true", "wavFilename=Awesome.wav" });
		assertTrue("NOD plays", tickUntil(() -> "NOD".equals(tega.motorSystem.getBodyAnimActualStatus())));
		assertTrue("the waist turns toward the point", tickUntil(() -> angle(robot, "waistJoint") > 0.2f));
		assertTrue("the state says it moves and speaks",
				tickUntil(() -> states.stream().anyMatch(s -> s.contains("doingMotion: true, inMotion: NOD, isPlayingSound: true"))));
	}
}
