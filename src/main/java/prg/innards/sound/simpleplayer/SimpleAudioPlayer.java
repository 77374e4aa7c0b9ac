package prg.innards.sound.simpleplayer;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import prg.innards.appcore.ResourceLocator;
import prg.research.sound.iSoundPlayer;

/**
 * A simple wave file player
 */
 
public class SimpleAudioPlayer implements iSoundPlayer {
     
    private AudioInputStream audioInput;
    private String fileString;
    private Clip audioClip = null;
     
    /**
     * Default constructor for a new music object.
     */
     public SimpleAudioPlayer() {
         audioInput = null;
         fileString = null;
         
    }
     
    /**
     * Set the source of the music file.
     * 
     * @param file A resource name resolved through the ResourceLocator
     */
    public void setSource(String file) {
        
        // The previous clip and stream are closed before a new source is loaded.
        release();
        audioClip = null;
        audioInput = null;
        // Resource names are resolved to a file path before the existence check.
        fileString = ResourceLocator.getPathForResource(file);
        File soundFile = new File(fileString);
        // A missing file returns early and leaves audioInput and audioClip null.
        if (!soundFile.exists()) {
            System.err.println("Sound file not found: "
                    + fileString);
            return;
        }
        try {
            audioInput = AudioSystem
                    .getAudioInputStream(soundFile);
        } catch (UnsupportedAudioFileException err) {
            err.printStackTrace();
            return;
        } catch (IOException err) {
            err.printStackTrace();
            return;
        }
        AudioFormat format = audioInput.getFormat();
        DataLine.Info info = new DataLine.Info(Clip.class, format);
        try {
            // When no line is available, audioClip stays null.
            audioClip = (Clip) AudioSystem
                    .getLine(info);
        } catch (LineUnavailableException e) {
            e.printStackTrace();
            return;
        }
        try {
            audioClip.open(audioInput);
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    
     
    }
     
    /**
     * Play the audio file set as the source.
     */
    public void playSound() {    
        // Needs a successful setSource first, since audioClip starts as null.
        audioClip.start();
    }
     
    /**
     * Closes both the clip and the stream, if they are present.
     */
    public void release() {
       if (audioClip != null) audioClip.close();
        try {
            if (this.audioInput != null) this.audioInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
 

    /**
     * Return whether the player is currently playing the file.
     */
    public boolean isPlaying() {
        // The null check lets isPlaying be called before any setSource.
        if (this.audioClip != null)
            return audioClip.isRunning();
        else return false;
    }

    /**
     * This leaves the clip running; release is what closes it.
     */
    @Override
    public void stop() {
        
    }

    @Override
    public void playAudioFile(String file) {
        setSource(file);
        if (audioClip != null) playSound();        
    }

}
