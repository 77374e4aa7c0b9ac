package prg.research.sound;

import prg.innards.sound.simpleplayer.SimpleSoundPlayer;

/**
 * Plays sound clips through a SimpleSoundPlayer, passing the path
 * of the audio file and waiting for playback to finish.
 */
public class StandaloneSoundManager extends SoundManager {
	
	private SimpleSoundPlayer player = new SimpleSoundPlayer();

	public StandaloneSoundManager() { }
	
	/**
	 * Records the play time first. Playback blocks until the clip finishes.
	 */
	public void play(SoundClip clip) {
		lastPlayTimes.put(clip, System.currentTimeMillis());
		player.play(soundDir + clip.getFilename(), SimpleSoundPlayer.PlayMode.WAIT_TO_FINISH);
	}

	public void shutdown() {
		super.shutdown();
	}
	
}
