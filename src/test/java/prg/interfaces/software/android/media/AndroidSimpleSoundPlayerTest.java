package prg.interfaces.software.android.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import zaltefen.platform.android.ui.AndroidStart;

@RunWith(RobolectricTestRunner.class)
public class AndroidSimpleSoundPlayerTest {

	@Test
	public void aSoundPlaysAgainAfterItEndedOrWasStopped() throws Exception {
		new AndroidStart().startActivity();
		// a call that a device's player refuses in its state throws, as on a device
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		AndroidSimpleSoundPlayer player = new AndroidSimpleSoundPlayer();
		// a sound of 200 ms, played to its end and then again
		player.playAudioFile("robots/soro/01/sounds/bingo.wav");
		assertTrue(player.isPlaying());
		AndroidStart.tick(0.5);
		assertFalse(player.isPlaying());
		player.playSound();
		assertTrue("plays again after it ended", player.isPlaying());
		player.stop();
		player.playSound();
		assertTrue("plays again after a stop", player.isPlaying());
		// a stop before the sound has started, as when an animation ends before its audio's delay
		player.stop();
		player.setSource("robots/soro/01/sounds/yes1.wav");
		player.stop();
		player.playSound();
		assertTrue("plays after a stop that came before it started", player.isPlaying());
	}
}
