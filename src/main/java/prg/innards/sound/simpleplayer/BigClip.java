package prg.innards.sound.simpleplayer;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A sound held in memory and played through a line, like a Clip but with no limit on its length
 * other than memory. Playing runs on its own thread, from the start of the sound to its end.
 * <p>
 * Where no line can be had for the sound (no sound device), {@link #open(AudioInputStream)} throws
 * and {@link #start()} then does nothing.
 */
public class BigClip
{
	protected AudioFormat format;
	protected byte[] data;
	protected SourceDataLine line;
	protected volatile boolean running = false;

	/**
	 * Reads the whole sound from in, then opens a line to play it on.
	 */
	public void open(AudioInputStream in) throws IOException, LineUnavailableException
	{
		if (in == null) throw new IOException("no sound to open");
		format = in.getFormat();
		data = in.readAllBytes();
		try
		{
			line = AudioSystem.getSourceDataLine(format);
		}
		catch (IllegalArgumentException ex)
		{
			throw new LineUnavailableException("no line for " + format + ": " + ex.getMessage());
		}
		try
		{
			line.open(format);
		}
		catch (LineUnavailableException | RuntimeException ex)
		{
			line = null;
			throw ex;
		}
	}

	/**
	 * Plays the sound from its start, unless it is playing already or no line is open.
	 */
	public synchronized void start()
	{
		if (line == null || running) return;
		running = true;
		final SourceDataLine playOn = line;
		final byte[] sound = data;
		Thread player = new Thread("BigClip")
		{
			public void run()
			{
				try
				{
					playOn.start();
					int chunk = Math.max(1, format.getFrameSize()) * 4096;
					for (int at = 0; at < sound.length && running; at += chunk)
					{
						playOn.write(sound, at, Math.min(chunk, sound.length - at));
					}
					if (running) playOn.drain();
				}
				finally
				{
					running = false;
				}
			}
		};
		player.setDaemon(true);
		player.start();
	}

	/**
	 * @return whether the sound is playing
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Stops playing and lets the line and the sound go.
	 */
	public synchronized void close()
	{
		running = false;
		if (line != null)
		{
			line.stop();
			line.flush();
			line.close();
			line = null;
		}
		data = null;
	}
}
