/*
 * Loads the light Tega rig from resources and builds its DOFs and a BasicCreature in a World as
 * the Tega controllers do. It creates one TegaMotorSystem that every test shares, with a
 * NotingPlayer in place of sound output so that sound requests can be checked. The robot advances
 * only when tickUntil updates the launcher, so what a test sees depends on the ticks it asks for
 * and on the state earlier tests left.
 */
package prg.content.tega.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.content.tega.alpha.audio.Utterance;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.math.linalg.Vec;
import prg.research.World;
import prg.research.creature.BasicCreature;
import prg.research.creature.CreatureMotorSystemTest.TickLauncher;
import prg.research.memory.WorkingMemory;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.sound.iSoundPlayer;

/**
 * The Tega motor system on the shipped rig and animations, built as the Tega controllers build it
 * and run through a launcher's update loop.
 */
public class TegaMotorSystemTest
{
	/** Notes the files it is asked to play. */
	static class NotingPlayer implements iSoundPlayer
	{
		/**
		 * Records paths in call order; the other methods do nothing, and isPlaying always gives
		 * false.
		 */
		final List<String> played = new ArrayList<String>();
		public void setSource(String path) {}
		public void playSound() {}
		public void stop() {}
		public boolean isPlaying() { return false; }
		public void playAudioFile(String path) { played.add(path); }
	}

	/**
	 * A new temporary folder for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static TickLauncher launcher;
	static BasicHierarchy hierarchy;
	static TegaMotorSystem tega;
	/**
	 * The same instance is handed to the motor system in buildTheRobot, so tests read the paths
	 * that the motor system asked to play.
	 */
	static NotingPlayer player = new NotingPlayer();

	@BeforeClass
	public static void buildTheRobot()
	{
		launcher = new TickLauncher();
		String rig = TegaCommons.getRigPathLight();
		hierarchy = new BasicHierarchy("tegahierarchy");
		new DirectXReader(hierarchy, new BasicGeometry(), new BasicShaderLibrary(), null).loadFile(ResourceLocator.getPathForResource(rig));
		AutoDOFConfigurator config = AutoDOFConfigurator.getInstance(rig, hierarchy);
		// The model is prepared by the configurator before the DOF manager is made from the same
		// hierarchy.
		config.fixenateModel(hierarchy);
		DOFManager dofs = config.createDOFManager(hierarchy);
		BasicCreature robot = new BasicCreature("tega", new WritableDataRecord("tegaDR"), hierarchy.getRoot());
		World world = new World();
		world.add(robot);
		launcher.registerUpdateable(world);
		WorkingMemory.begin(robot.getKey());
		tega = new TegaMotorSystem("tegamotorsystem", robot, player, dofs);
		WorkingMemory.end(robot.getKey());
		robot.setMotorSystem(tega);
	}

	@Test
	public void anAnimationWithASoundPlaysItOnceAsItIsEnteredFromIdle() throws Exception
	{
		// Waits for idle without asserting, so a motion left by an earlier test can end; counting
		// files from here keeps this test to its own sounds.
		tickUntil(() -> "IDLESTILL".equals(tega.getBodyAnimActualStatus()));
		int before = player.played.size();
		tega.setBodyCTTarget("NOD");
		assertTrue(tickUntil(() -> "NOD".equals(tega.getBodyAnimActualStatus())));
		assertTrue(tickUntil(() -> "IDLESTILL".equals(tega.getBodyAnimActualStatus())));
		// Exactly one sound, okay1.wav, must have been asked for across the whole NOD.
		assertEquals(java.util.Arrays.asList("robots/tega/01/sounds/okay1.wav"), player.played.subList(before, player.played.size()));
	}

	/** ticks until the condition holds, at most 20 s of robot time; false if it never did */
	static boolean tickUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		// The condition is checked before each tick and once more after the last, so it gives true
		// at once, with no tick, if it already holds.
		for (int i = 0; i < 1200; i++)
		{
			if (condition.call()) return true;
			launcher.update();
			Thread.sleep(2);
		}
		return condition.call();
	}

	/** the viseme index last set */
	static int viseme()
	{
		// Gives -1 unless the target is a one-element Vec, whose value is cast to int.
		Object v = tega.visemeCTContext.get(TegaMotorSystem.VISEME_TARGET, null);
		return v instanceof Vec && ((Vec) v).size() == 1 ? (int) ((Vec) v).get(0) : -1;
	}

	@Test
	public void aLabelOutsideTheVisemeMapIsPassedOver() throws Exception
	{
		File lipSync = tmp.newFile("odd.txt");
		// The first line is "odd", then timed labels; QQ is the label the test expects to be
		// missing from visemeMap, so it passes only if playback goes on to AA.
		Files.write(lipSync.toPath(), "odd\n0 m\n100 QQ\n200 AA\n400 x\n".getBytes());
		new Utterance(lipSync.getPath(), 1000, tega, tega.visemeMap).play();
		assertTrue("the viseme after the odd label was set", tickUntil(() -> viseme() == TegaCommons.VISEMEANIMS.AA_AH.ordinal()));
	}

	@Test
	public void theSequencePlaysItsAnimationsOneAfterAnother() throws Exception
	{
		// resetAnimSequence runs in finally so that a failed check does not leave the sequence
		// running for later tests.
		tega.startAnimSequence();
		try
		{
			for (int i = 0; i < 2; i++)
			{
				// Only the first two entries are checked, each of which must become the actual
				// status within tickUntil's limit.
				final String anim = TegaCommons.ANIMSEQUENCE[i];
				assertTrue(anim + " played", tickUntil(() -> anim.equals(tega.getBodyAnimActualStatus())));
			}
		}
		finally
		{
			tega.resetAnimSequence();
		}
	}

	@Test
	public void anIntroWithoutItsAnimationEndsAtOnce()
	{
		// The animation path is one the test expects not to load.
		RealTimePlayback intro = new RealTimePlayback(player, "robots/tega/01/animations/none.iy", "robots/tega/01/speech/1-INTRO_jkw.wav",
				hierarchy.getRoot(), "Introduction Speech", tega);
		intro.start();
		// Three updates must be enough for the playing status to turn false.
		for (int i = 0; i < 3; i++) intro.update();
		assertTrue(!intro.getPlayingStatus());
	}
}
