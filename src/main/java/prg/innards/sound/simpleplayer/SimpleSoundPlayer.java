package prg.innards.sound.simpleplayer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import prg.innards.appcore.ResourceLocator;
import prg.research.sound.iSoundPlayer;

/**
 * 
 * Class to play various wave files simultaneously.
 * Wave files are represented by strings (the file name and 
 * optionally path of the wave)
 *
 */
public class SimpleSoundPlayer implements iSoundPlayer {
    
	/**
	 * START_OVER stops running instances first. WAIT_TO_FINISH does nothing while one plays.
	 * MULTIPLE plays alongside running instances.
	 */
	public enum PlayMode {
		WAIT_TO_FINISH,
		START_OVER,
		MULTIPLE
	};
	
    /**
     * Keys are resolved file paths, and each list holds the instances currently playing that path.
     * The map and the lists inside are synchronized.
     */
    protected Map<String,List<PlayerThread>> playingMap = 
        Collections.synchronizedMap(new HashMap<String,List<PlayerThread>>());
    
    protected String lastSoundPlayed;
    /**
     * 1024*512 = 524288 bytes are read and written per loop pass.
     */
    private final int EXTERNAL_BUFFER_SIZE = 1024*512;
    
	/**
	 * Used only by play(String, PlayMode). The boolean overload starts its own Thread.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Simple method to get the sound
     * 
     * @param filename
     * @return the audio stream, or null if the file cannot be read
     */
    protected AudioInputStream getSound(String filename) {
        // Expects an already resolved path; no ResourceLocator lookup happens here.
        File soundFile = new File(filename);
        if (!soundFile.exists()) {
            System.err.println("Wave file not found: "
                    + filename);
            return null;
        }
        AudioInputStream audioInputStream = null;
        try {
            audioInputStream = AudioSystem
                .getAudioInputStream(soundFile);
            return audioInputStream;
        } catch (UnsupportedAudioFileException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }
    
    private static void closeStream(AudioInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the wave file without playing it
     * 
     * @param filename
     */
    public void preload(String filename) {
        // The opened stream is not kept, so a later play opens the file again.
        this.getSound(filename);
    }
    
    /**
     * Play the wave file referred to by filename.
     * Does nothing if an instance of the same wave file is already playing.
     * 
     * @param filename
     * @return true if successful
     */
    public boolean play(String filename) {
        // Without interrupt, this returns true and plays nothing if the file is already playing.
        return play(filename, false);
    }
    
    /**
     * Play the wave file referred to by filename.
     * START_OVER stops running instances first, WAIT_TO_FINISH does nothing
     * while an instance is playing, MULTIPLE plays alongside running instances.
     * 
     * @param filename
     * @return true if successful
     */
    public boolean play(String filename, PlayMode playmode) {
        
    	filename = ResourceLocator.getPathForResource(filename);
    	
        // The stream is opened before the mode check. A missing or unreadable file returns false
        // in every mode.
        final AudioInputStream ais = getSound(filename);
        if (ais == null)
            return false;
        
        if (playmode == PlayMode.START_OVER) 
        	stop(filename);
        else if (playmode == PlayMode.WAIT_TO_FINISH) 
        	if (isPlaying(filename)) {
        		closeStream(ais);
        		return true;
        	}
	
		// The instance adds itself to playingMap only once run starts on the executor.
		PlayerThread pt = new PlayerThread(ais, filename);
		executor.execute(pt);
		// Holds the resolved path, not the name passed in.
		lastSoundPlayed = filename;
		return true;
	}
    
    /**
     * Play the wave file referred to by filename. Try to stop the current play if possible
     * and play.
     * 
     * @param filename
     */
    public boolean play(String filename, boolean interrupt) {
    	
    	filename = ResourceLocator.getPathForResource(filename);
    	
        final AudioInputStream ais = getSound(filename);
        if (ais == null)
            return false;
        
        // With interrupt, every running instance is stopped. Without it, any running instance
        // makes this return true without playing.
        List<PlayerThread> tl = getPlayingSound(filename);
        if (interrupt) {
            if (tl != null) {
                PlayerThread[] ct = tl.toArray(new PlayerThread[0]);
                for (int i=0; i < ct.length; i++)
                    ct[i].stop();
            }
        }
        else if (tl != null && tl.size() > 0) {
            closeStream(ais);
            return true;
        }

        final PlayerThread pt = new PlayerThread(ais, filename);
        // A new thread is started for each call, outside the executor.
        Thread t = new Thread(pt);
        t.start();
        lastSoundPlayed = filename;
        return true;	    
    }

    
    /**
     * Returns the PlayerThreads playing the sound
     */
    protected List<PlayerThread> getPlayingSound(String filename) {
    	
        List<PlayerThread> t;
        
        // The lookup uses the resolved path, matching the keys put by PlayerThread.run.
        if ((t = playingMap.get(ResourceLocator.getPathForResource(filename))) != null)
            return t;        
        else return null;
    }
    
    /**
     * Is this wave file currently playing?
     * @param filename
     */
    public boolean isPlaying(String filename) {
        List<PlayerThread> t = getPlayingSound(filename);
        if (t != null && t.size() > 0) {
            return true;
        }
        else return false;
    }
    
    /**
     * Returns the resolved path, or null before anything has played.
     */
    public String nameOfLastSound() {
    	    return lastSoundPlayed;
    }


    
    /**
     * Stop this wave file (if it is playing)
     * @param filename
     */
    public void stop( String filename) {
        List<PlayerThread> t = getPlayingSound(filename);
        if (t != null) {
            // Copies to an array first, because each PlayerThread.stop removes itself from the
            // list being walked.
            PlayerThread[] ct = new PlayerThread[t.size()];
            t.toArray(ct);
            for (int i=0; i < ct.length; i++) {
                if (ct[i] != null)
                    ct[i].stop();
                else
                    System.err.println("nonfatal theading issues in SimplePlayer.java");
            }
        }
        else System.out.println("stop null");
    }


    /**
     * The class to play the wave file associated with the filename
     *
     */
    protected class PlayerThread implements Runnable
    {

        AudioInputStream audioInputStream;
        String filename;
        private SourceDataLine auline = null;
        
        /**
         * Volatile so that a stop from another thread is seen by the read loop. False also skips
         * drain and self-removal at the end of run.
         */
        volatile boolean keepgoing = true;
        
        public PlayerThread(AudioInputStream audioInputStream, String filename) {
            this.audioInputStream = audioInputStream;
            this.filename = filename;
        }

        /**
         * Clears keepgoing, stops the line and removes this instance from its path's list.
         */
        public void stop() {
               keepgoing = false;
               if (auline != null)
                    auline.stop();
               List<PlayerThread> t = getPlayingSound(filename);
               if (t != null)
                    t.remove(this);
        }
        
        public void run() {
        
            // The first instance for a path creates its list; later ones append to it.
            List<PlayerThread> tl;
            synchronized (playingMap) {
                tl = getPlayingSound(filename);
                if (tl == null) {
                    tl = Collections.synchronizedList(new LinkedList<PlayerThread>());
                    tl.add(this);
                    playingMap.put(filename,tl);
                }
                else {
                    tl.add(this);
                }
            }

            AudioFormat format = audioInputStream.getFormat();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
            auline = null;
            try {
                // Always uses the first mixer that AudioSystem reports.
                auline = AudioSystem.getSourceDataLine(format, mixerInfos[0]);
                auline.open( format );
            } catch (LineUnavailableException e) {
                e.printStackTrace();
                // Removes only this instance from the list for this path.
                tl.remove(this);
                closeStream(audioInputStream);
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                tl.remove(this);
                closeStream(audioInputStream);
                return;
            }

            auline.start();
            int nBytesRead = 0;
            byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
            try {
                // Ends at end of stream (-1) or once stop clears keepgoing. A stop is only noticed
                // between reads, after a write of up to 512 KiB.
                while (nBytesRead != -1 && keepgoing) {
                    nBytesRead = audioInputStream.read(abData, 0, abData.length);
                    // A zero-byte read writes nothing and loops again.
                    if (nBytesRead >= 0) 
                        auline.write(abData, 0, nBytesRead);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                playingMap.remove(filename);
                return;
            }
            finally {
                // Drains only on a natural end, so the buffered tail still plays. A stopped line
                // is closed without waiting.
                if (keepgoing)
                    auline.drain();
                auline.close();
                closeStream(audioInputStream);
            }
            
            // After a stop, stop() has already removed this instance. On a natural end it is
            // removed here.
            if (keepgoing) {
                List<PlayerThread> t = getPlayingSound(filename);
                if (t != null)
                    t.remove(this);
            }
            
        }

    }
    
	@Override
	public void setSource(String file) {
		
	}
	@Override
	public void playSound() {
		
	}
	@Override
	public boolean isPlaying() {
		return false;
	}
	@Override
	public void stop() {
		
	}
	@Override
	public void playAudioFile(String file) {
		 setSource(file);
	     playSound();        
	}

    
}
