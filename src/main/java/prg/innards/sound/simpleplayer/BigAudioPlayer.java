/*
 * Plays one sound file at a time through a BigClip: setSource resolves the resource path and opens
 * a new clip on the file's audio stream, and playSound then starts it. The clip and audioInput
 * fields are shared by all methods; stop closes both, isPlaying reports whether the clip is
 * running (false with no clip), and playAudioFile runs setSource then playSound.
 */
package prg.innards.sound.simpleplayer;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import prg.innards.appcore.ResourceLocator;
import prg.research.sound.iSoundPlayer;

public class BigAudioPlayer implements iSoundPlayer
{

    private BigClip clip= null;
    private AudioInputStream audioInput;
    private String fileString;


    public void setSource(String file) {

        fileString = ResourceLocator.getPathForResource(file, false);

        File soundFile = null;
        try {
            soundFile = new File(fileString);
            // Each call replaces clip. An earlier clip and stream are closed first.
            stop();
            clip = new BigClip();
            try {
                audioInput = AudioSystem.getAudioInputStream(soundFile);
            }
            catch (Exception e) {
                System.err.println("problem file: " + file);
                System.err.println(e);
                // Clearing clip makes playSound do nothing and isPlaying return false until a
                // later setSource reads a file.
                clip = null;
                audioInput = null;
                return;
            }
            // This runs only when the stream was read.
            try {
                clip.open(audioInput);
            }
            catch (Exception e) {
                System.err.println("problem file: " + file);
                System.err.println(e);
            }
        }
        catch (Exception e) {
            System.err.println(e);
        }
    }

    public void playSound() {
        if (clip!= null)
            clip.start();
    }

    public void stop() {
        if (clip != null) {
            clip.close();
            try {
                // A failure to close the stream is only printed, so stop still returns normally
                // and setSource can go on loading.
                audioInput.close();
            }
            catch (Exception e) {
                System.err.println(e);
            }
        }
    }

    public boolean isPlaying() {
        if (clip != null)
            return clip.isRunning();
        return false;
    }

    public void playAudioFile(String file) {
        setSource(file);
        playSound();
    }
}
