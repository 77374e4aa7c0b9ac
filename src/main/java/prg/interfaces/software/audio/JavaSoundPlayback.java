package prg.interfaces.software.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import prg.innards.appcore.ShutdownHook;
import prg.innards.util.SynchronizedBoolean;

/**
 * Queues incoming audio chunks and plays them on a JavaSound line from a background thread.
 * thread_lock guards the queue and the packet timestamp; line_lock guards the line. Playback
 * starts once enough chunks are queued, or once packets stop arriving for 250 ms.
 */
public class JavaSoundPlayback
{
	/**
	 * Control for playback but synchronized
	 */
	private SynchronizedBoolean running;
	
	/**
	 * Change format flag
	 */
	private SynchronizedBoolean change_format;
	
	/**
	 * Lock for the playback thread
	 */
	private Object thread_lock = new Object();
	
	/**
	 * Lock for the audio line
	 */
	private Object line_lock = new Object();
	
	/**
	 * The current audio stream being input to the player
	 */
	private AudioInputStream ais;
	
	/**
	 * The audio line we're writing to
	 */
	private SourceDataLine line;
	
	/**
	 * Stream over the current input bytes
	 */
	private InputStream input;
	
	/**
	 * The audio format being used for the line
	 */
	private AudioFormat format ;
	
	/**
	 * Default number of frames to buffer
	 */
	private static final int DEFAULT_NR_OF_FRAMES_TO_BUFFER = 10;
	
	/**
	 * Number of frames to buffer before starting playback
	 */
	private int nr_frames_to_buffer;
	
	/**
	 * Buffer ready flag
	 */
	private SynchronizedBoolean buffer_ready = new SynchronizedBoolean(false);
	
	/**
	 * Length of timeout before starting playback if packets stop incoming
	 */
	private static final long BUFFER_PLAYBACK_TIMEOUT = 250; // ms

	/**
	 * Timestamp of last added packet
	 */
	private long last_packet_timestamp = Long.MAX_VALUE;
	
	/**
	 * The maximum buffer size before flushing
	 */
	private static final int MAX_BUFFER_SIZE = 2000;
	
	/**
	 * Buffer to hold audio packets
	 */
	private ArrayList<byte[]> audio_buffer = new ArrayList<byte[]>(); 
	
	/**
	 * Local byte buffer used for data transfer from the audio stream
	 */
	private byte[] buffer = null;
	
	/**
	 * Debug flag
	 */
	private static final boolean DEBUG = false;
	
	/**
	 * Maximum number of samples per queued packet
	 */
	private static final int MAX_SAMPLES_IN_PACKET = 2048;
	
	/**
	 * Constructor
	 */
	public JavaSoundPlayback()
	{
		this(getDefaultFormat(),DEFAULT_NR_OF_FRAMES_TO_BUFFER);
	}
	
	/**
	 * Constructor
	 */
	public JavaSoundPlayback(AudioFormat format)
	{
		this(format,DEFAULT_NR_OF_FRAMES_TO_BUFFER);
	}
	
	/**
	 * Constructor
	 * @param buffer_before_playback Number of frames to buffer before starting playback
	 */
	public JavaSoundPlayback(int buffer_before_playback)
	{
		this(getDefaultFormat(),buffer_before_playback);
	}
	
	 /**
	 * Constructor
	 * @param buffer_before_playback Number of frames to buffer before starting playback
	 */
	public JavaSoundPlayback(AudioFormat format,int buffer_before_playback)
	{
		running = new SynchronizedBoolean(true);
		change_format = new SynchronizedBoolean(false);
		//Create line
		setFormat(format);
		
		int bufferSize = (int) format.getSampleRate() * format.getFrameSize();
		PlayThread runner = new PlayThread();
		Thread playThread = new Thread(runner);
		playThread.start();
		
		// Stops the playback loop when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook() {
			@Override
			public void safeRun()
			{
				kill();
			} 
		});
		
		buffer = new byte[4096];
		
		nr_frames_to_buffer = buffer_before_playback;
	}
	
	
	/**
	 * Returns the audio format currently being used
	 * @return
	 */
	public AudioFormat getAudioFormat()
	{
		return format;
	}
	
    /**
     * Sets the audio format we'll be playing back
     * @param format
     */
    private void setFormat(AudioFormat format)
    {
    	// Opens and starts a fresh line for the given format. If no line is available, the whole
    	// process exits with status -2.
    	byte[] audio = new byte[8000];
		input = new ByteArrayInputStream(audio);
		this.format = format;
		ais = new AudioInputStream(input, format, audio.length / format.getFrameSize());
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
		synchronized (line_lock)
		{
			try
			{
				line = (SourceDataLine)AudioSystem.getLine(info);
				line.open(format);
				line.start();
			}
			catch (LineUnavailableException e)
			{
				System.err.println("Line unavailable: "+e);
				System.err.println(Arrays.toString(e.getStackTrace()));
				System.exit(-2);
			}
		}
    }
	
	/**
	 * Returns if the audio line is playing or not
	 * @return
	 */
	public boolean isPlaying()
	{
		boolean ret = false;
		synchronized (line_lock)
		{
			if (line!=null)
				ret = line.isRunning();
		}
		return ret;
	}
	
	/**
	 * Return the current size of the audio buffer
	 * @return
	 */
	public int getBufferSize()
	{
		int ret;
		synchronized (thread_lock)
		{
			ret = audio_buffer.size();
		}
		return ret;
	}
	
	/**
	 * Plays an audio stream holding a sampled audio frame
	 * @param audio_segment
	 */
	public void playAudioFrame(AudioInputStream audio_segment)
	{
		// On a format mismatch, this call requests a change and then polls every 5 ms until the
		// new format is in place. The change also clears the queue.
		if (!getAudioFormat().matches(audio_segment.getFormat()))
		{
			changeFormat(audio_segment.getFormat());
			
			//Wait for change of format
			while (!getAudioFormat().matches(audio_segment.getFormat()))
			{
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Size in bytes is frames times frame size. For example, 1000 frames at 2 bytes per frame
		// gives 2000 bytes.
		byte[] data = new byte[ (int)(audio_segment.getFrameLength() *audio_segment.getFormat().getFrameSize())];
		int read = -1;
		int ind = 0;
		try
		{
			System.out.println();
			// Stops on a zero or negative read, or when the array is full.
			while (read!=0 && ind<data.length)
			{
				System.out.print(".");
				read = audio_segment.read(data, ind, data.length - ind);
				if (read<0)
					break;
				ind += read;
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		playAudioFrame(data);
	}
	
	/**
	 * Plays a byte[] representing a sampled audio frame
	 * @param audio_segment
	 */
	public void playAudioFrame(byte[] audio_segment)
	{
		synchronized (thread_lock)
		{
			last_packet_timestamp = System.currentTimeMillis();
			// The size is checked before this segment is queued. The flag is set on the first call
			// that finds at least nr_frames_to_buffer chunks already waiting.
			if (buffer_ready.get()==false && getBufferSize()>=nr_frames_to_buffer)
				buffer_ready.set(true);
		}
		
		if (buffer==null || buffer.length<audio_segment.length)
			buffer = new byte[audio_segment.length];
		
		synchronized (thread_lock)
		{
			// With the default mono 16-bit format this is 2048*2 = 4096 bytes. Stereo 16-bit
			// gives 2048*4 = 8192 bytes.
			int nr_bytes_in_packet = MAX_SAMPLES_IN_PACKET*format.getFrameSize();
			
			if (audio_segment.length>nr_bytes_in_packet)
			{
				// Splits the segment into full chunks plus a tail. For example, 10000 bytes in
				// 4096-byte chunks gives 4096, 4096 and 1808.
				for (int i=0;i+nr_bytes_in_packet<=audio_segment.length;i+=nr_bytes_in_packet)
				{
					byte[] arr = new byte[nr_bytes_in_packet];
					System.arraycopy(audio_segment, i, arr, 0, nr_bytes_in_packet);
					audio_buffer.add(arr);
				}
				int extra_bytes = audio_segment.length-(audio_segment.length/nr_bytes_in_packet)*nr_bytes_in_packet;
				if (extra_bytes>0)
				{
					byte[] arr = new byte[extra_bytes];
					System.arraycopy(audio_segment, audio_segment.length-extra_bytes, arr, 0, extra_bytes);
					audio_buffer.add(arr);
				}
			}
			else
				audio_buffer.add(audio_segment);
		
			// At 2000 queued chunks, the oldest 1000 are dropped, so playback skips ahead instead
			// of the queue growing further.
			if (audio_buffer.size()>=MAX_BUFFER_SIZE)
			{
				System.err.println("Buffer overflow !!!");
				for (int i=0;i<MAX_BUFFER_SIZE/2;i++)
				{
					audio_buffer.remove(0);
				}
			}
		}
	}
	
	/**
	 * Changes the audio format being used. Flushes the buffer but the current packet finishes playing first
	 * @param new_format
	 */
	public void changeFormat(AudioFormat new_format)
	{
		// Handshake: a helper thread waits until the play thread, done with the chunk it is
		// writing, closes the line and clears this flag. Only then does the helper open a line in
		// the new format.
		change_format.set(true);
		
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						System.err.println("Changing audio format from: "+format);
						System.err.println("to a new format: "+new_format);
						
						change_format.set(true);
						
						//Wait for thread handshake
						while (change_format.get()==true)
						{
							try
							{
								Thread.sleep(5);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						setFormat(new_format);
						
						System.err.println("Done changing audio format");
					}
			});
		t.start();
		
		//Flush buffer after change format thread starts.
		synchronized (thread_lock)
		{
			// Chunks still queued in the old format are discarded.
			audio_buffer.clear();
		}
	}
	
	
	/**
	 * Stops the playback thread
	 */
	public void kill()
	{
		System.err.println("Stopping audio playback...");
		
		// Only clears the flag and waits 50 ms; the play thread is not joined.
		running.set(false);
		
		//Allow the thread to stop nicely
		try
		{
			Thread.sleep(50);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		System.err.println("Audio playback stopped");
	}
	
	/**
	 * The threaded playback runnable
	 *
	 */
	private class PlayThread implements Runnable
	{
		@Override
		public void run()
		{
			while (running.get())
			{
				try
				{
					int count=0;
					
					// A format change closes the line between chunks, also when none is queued.
					if (change_format.get()==true)
					{
						synchronized (line_lock)
						{
							closeLine();
						}
						continue;
					}
					
					// While buffering, the thread sleeps in 5 ms steps. If chunks are queued but
					// none has arrived for more than 250 ms, playback starts anyway.
					if (buffer_ready.get()==false)
					{
						//Check for end of packet stream
						long last_packet_ts;
						synchronized (thread_lock)
						{
							last_packet_ts = last_packet_timestamp;
						}
						if (getBufferSize()>0 && System.currentTimeMillis()-last_packet_ts>BUFFER_PLAYBACK_TIMEOUT)
						{
							//Assume we have enough to play from, or at least some packets are incoming
							buffer_ready.set(true);
							continue;
						}
						//Waiting for more packets
						else
						{
							Thread.sleep(5);
							continue;
						}
					}
					else if (getBufferSize()<=0)
					{
						//Go back to buffering
						buffer_ready.set(false);
						continue;
					}
					
					int length;
					byte[] out;
					synchronized (thread_lock)
					{
						out = buffer;
						// The chunk is wrapped with the current format. Its byte length is rounded
						// down to whole frames.
						byte[] new_audio_frame = audio_buffer.remove(0);
						input = new ByteArrayInputStream(new_audio_frame);
						ais = new AudioInputStream(input, format, new_audio_frame.length / format.getFrameSize());
						length = (int) (ais.getFrameLength()*ais.getFormat().getFrameSize());
					}
					
					count = ais.read(out, 0, length);
					if (count>0)
					{
						synchronized (line_lock)
						{
							if (line!=null)
								line.write(out, 0, count);
							// After a write, a pending stop closes and nulls the line.
							if (running.get()==false)
								closeLine();
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				try
				{
					// Pauses 10 ms after each pass.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			synchronized (line_lock)
			{
				closeLine();
			}
		}

		/**
		 * Closes and nulls the line. Clearing change_format releases the helper thread waiting in
		 * changeFormat.
		 */
		private void closeLine()
		{
			if (line!=null)
			{
				line.stop();
				line.flush();
				line.close();
				line = null;
			}
			change_format.set(false);
		}
	}

	
	/**
	 * Returns a standardized audio format
	 * 
	 * @return
	 */
	private static AudioFormat getDefaultFormat()
	{
		// 8000 Hz, 16-bit, mono, signed, big-endian: 16000 bytes per second.
		float sampleRate = 8000;
		int sampleSizeInBits = 16;
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = true;
		return new AudioFormat( sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}
}
