/*
 * Checks SimpleSoundPlayer against wall-clock time. One test plays a short clip and measures how
 * long isPlaying stays true. The other starts three overlapping copies and expects an interrupting
 * play to remove every earlier copy from the player's list for that file. Both look sounds up by
 * the resolved resource path, not by the name passed to play.
 */
package prg.innards.sound.simpleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.appcore.ResourceLocator;

public class SimpleSoundPlayerTest
{
	@Test
	public void theJointMonitorsBeepPlaysForItsLength() throws Exception
	{
		// robots/misc/boing.wav lasts 0.3 s
		String beep = "robots/misc/boing.wav", path = ResourceLocator.getPathForResource(beep);
		SimpleSoundPlayer player = new SimpleSoundPlayer();
		long start = System.nanoTime();
		assertTrue(player.play(beep));
		// 150 ms is half of the 0.3 s clip, so the sound must still be playing here.
		Thread.sleep(150);
		assertTrue("still playing half way", player.isPlaying(path));
		// Polls every 5 ms with a 5 s cap, so a player that never stops fails the assertion below
		// instead of hanging the test.
		while (player.isPlaying(path) && System.nanoTime() - start < 5e9)
			Thread.sleep(5);
		assertFalse(player.isPlaying(path));
		double seconds = (System.nanoTime() - start) / 1e9;
		// The lower bound leaves 20 ms slack under the clip's 0.3 s, and the upper bound of 1 s
		// allows for start-up delay.
		assertTrue("played for " + seconds + " s", seconds > 0.28 && seconds < 1);
	}

	@Test
	public void playingWithInterruptStopsEveryInstanceOfTheFile() throws Exception
	{
		String beep = "robots/misc/boing.wav", path = ResourceLocator.getPathForResource(beep);
		SimpleSoundPlayer player = new SimpleSoundPlayer();
		for (int i = 0; i < 3; i++)
			assertTrue(player.play(beep, SimpleSoundPlayer.PlayMode.MULTIPLE));
		long start = System.nanoTime();
		// The copies may not be listed at once, so this waits up to 5 s until all three appear.
		while ((player.getPlayingSound(path) == null || player.getPlayingSound(path).size() < 3) && System.nanoTime() - start < 5e9)
			Thread.sleep(1);
		// Copied because the live list is expected to change once the interrupting play runs.
		List<SimpleSoundPlayer.PlayerThread> before = new ArrayList<>(player.getPlayingSound(path));
		assertEquals(3, before.size());
		assertTrue(player.play(beep, true));
		for (SimpleSoundPlayer.PlayerThread pt : before)
			assertFalse("an earlier instance still plays", player.getPlayingSound(path).contains(pt));
	}
}
