/*
 * Plays one audio resource at a time through a single MediaPlayer. setSource resets and
 * synchronously prepares the player, and the prepared flag gates playSound and stop so neither
 * acts on a player that failed to load. Construction raises the music stream to its maximum
 * volume.
 */
package prg.interfaces.software.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.android.AndroidMainActivity;
import prg.research.sound.iSoundPlayer;

public class AndroidSimpleSoundPlayer implements iSoundPlayer {

	private MediaPlayer mp = null;
	private AudioManager mAudioManager;
	private boolean prepared = false;
	
	public AndroidSimpleSoundPlayer() {
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mdp) {
				// The player stays prepared after completion, so playSound can seek to 0 and start
				// again without another prepare.
				mdp.pause();	
			}
		});
		
		mAudioManager = (AudioManager) AndroidMainActivity.getActivity().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(  
		        AudioManager.STREAM_MUSIC,  
		        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
		        0);		
	}
	
	public void playAudioFile(String file) {
		setSource(file);
		playSound();
	}
	
	public void setSource(String file){
		try {
			// The flag is cleared first so that if reset, setDataSource or prepare throws,
			// playSound and stop do nothing until a later setSource succeeds.
			prepared = false;
			mp.reset();
			mp.setDataSource(ResourceLocator.getPathForResource(file));
			mp.prepare();
			prepared = true;
		} catch (Exception e) {
			System.err.println("problem file: " + file);
			System.err.println(e);
		}
	}
	public void playSound(){
		if (mp != null && prepared){
			mp.seekTo(0);
			mp.start();
		}
	}
	public void stop(){
		// pause is refused by a player that was prepared but never started
		if (mp != null && prepared && mp.isPlaying()){
			mp.pause();
		}
	}
	public boolean isPlaying() {
		if (mp != null) {
			return mp.isPlaying();
		}
		return false;
	}
}
