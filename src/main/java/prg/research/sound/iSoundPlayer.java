/*
 * Declares playback control: set a source, play, stop, query state, or play a path.
 */
package prg.research.sound;

public interface iSoundPlayer {

	public void setSource(String fullSoundFilePath);
	public void playSound();
	public void stop();
	public boolean isPlaying();
	public void playAudioFile(String absolutePath);
	
}
