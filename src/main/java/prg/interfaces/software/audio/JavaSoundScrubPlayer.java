/*
 * Loads a sampled audio file fully into a byte buffer with its format and length in milliseconds,
 * then hands out successive slices of it, sized by the wall-clock time between calls, so a caller
 * can jump to any point and pull audio from there. getAudioFromFile builds the AudioFormatData,
 * setAudio installs it and resets the play head, playFromMs moves the head and arms playback, and
 * getNextAudioData advances the head. setAudio must run before playFromMs or getNextAudioData,
 * which both dereference audio.
 */
package prg.interfaces.software.audio;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class JavaSoundScrubPlayer
{
	private float clip_length_in_ms = -1;
	/**
	 * Byte offset into audio.data where the next slice starts; -1 until setAudio sets it to 0.
	 */
	public int play_head_index = -1;

	private AudioFormatData audio = null;

	private byte[] buffer = null;

	private boolean play = false;

	public void setAudio(AudioFormatData audio2)
	{
		audio = audio2;
		play_head_index = 0;
		// With -1 the next getNextAudioData call only records the time and returns null, so time
		// spent before the audio was set is not turned into samples.
		last_update_time = -1;
	}

	public void play()
	{

	}

	public void playFromMs(int ms)
	{
		play = true;
		// For example, 500 ms into a 1000 ms clip of 88200 bytes gives ratio 0.5 and byte 44100.
		float ratio = (float)ms / audio.ms_length;

		int byte_pos = (int)(ratio * audio.byte_length);
		// Rounds down to a whole frame, whose size counts every channel. For example, stereo 16-bit
		// gives 4, so byte 1003 becomes 1000.
		byte_pos = audio.format.getFrameSize() * (byte_pos / audio.format.getFrameSize());

		play_head_index = byte_pos;
		if (play_head_index < 0)
		{
			play_head_index = 0;
			System.out.println("Scrubber was told to play from < 0 ms");
		}
		// A start at or past the end rewinds to 0 and leaves playback stopped.
		if (play_head_index >= audio.byte_length)
		{
			play_head_index = 0;
			play = false;
			System.out.println("Scrubber was told to play from time > length of clip");
		}
	}

	long last_update_time = -1;

	// Returns about 10% more samples than the elapsed time calls for,
	// capped per call; may return fewer near the end of the clip
	public ByteBuffer getNextAudioData()
	{
		ByteBuffer ret = null;

		long cur_time = System.currentTimeMillis(); // TODO: Get cur time based
													// on sync with audio

		int old_pos = audio.data.position();
		int old_limit = audio.data.limit();

		// The first call only stamps the time and returns null.
		if (last_update_time == -1)
		{
			last_update_time = cur_time;
			return ret;
		}

		if (play)
		{
			long ms_passed = cur_time - last_update_time;
			// For example, 44100 Hz and 20 ms passed give 44.1 * 20 * 1.1 = 970 samples.
			int nr_samples = (int)((audio.format.getSampleRate() / 1000) * ms_passed * 1.1f); // Get
																						// 10%
																						// extra
																						// samples
			nr_samples = Math.min(nr_samples, 2048);
			int nr_bytes = nr_samples * audio.format.getFrameSize();

			// Position and limit are narrowed to the window so slice() covers just these bytes;
			// the slice shares content with audio.data, and both values are restored after it.
			audio.data.position(play_head_index);
			// Error handle requests for more data than we have
			nr_bytes = Math.min(nr_bytes, audio.data.remaining());
			audio.data.limit(play_head_index + nr_bytes);

			play_head_index += nr_bytes;

			if (play_head_index >= audio.byte_length)
				play = false;

			ret = audio.data.slice();
			audio.data.position(old_pos);
			audio.data.limit(old_limit);
		}

		// Updated even while stopped, so a later playFromMs does not count the paused time.
		last_update_time = cur_time;

		return ret;
	}

	public static AudioFormat getAudioFormat(File audio_file) throws MalformedURLException, UnsupportedAudioFileException, IOException
	{
		AudioInputStream ain = null;
		ain = AudioSystem.getAudioInputStream(audio_file.toURL());

		AudioFormat fmt = ain.getFormat();
		ain.close();
		return fmt;
	}

	public static AudioFormatData getAudioFromFile(File audio_file) throws MalformedURLException, UnsupportedAudioFileException, IOException
	{
		AudioInputStream ain = null;
		ain = AudioSystem.getAudioInputStream(audio_file.toURL());
		try
		{

		AudioFormat fmt = ain.getFormat();

		// getFrameLength returns -1 when the length is unknown, which would make this negative; it
		// is clamped to 0 and ensureRemaining grows the buffer as data arrives.
		int length = Math.max(0, (int) (fmt.getFrameSize() * ain.getFrameLength()));
		
		byte[] data_buffer = new byte[length];
		ByteBuffer bb = ByteBuffer.wrap(data_buffer);

		DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);

		int framesize = fmt.getFrameSize();
		// read 4096 frames at a time
		byte buffer[] = new byte[4096 * framesize]; // the buffer
		int numbytes = 0; // how many bytes
		boolean started = false;
		for (;;)
		{
			// Reads after any leftover partial frame; only whole frames go into bb, and the
			// partial tail is moved to the front for the next read.
			int bytesread = ain.read(buffer, numbytes, buffer.length - numbytes);
			if (bytesread == -1)
				break;
			numbytes += bytesread;
			int bytestowrite = (numbytes / framesize) * framesize;
			bb = ensureRemaining(bb, bytestowrite);
			bb.put(buffer, 0, bytestowrite);

			int remaining = numbytes - bytestowrite;
			if (remaining > 0)
				System.arraycopy(buffer, bytestowrite, buffer, 0, remaining);
			numbytes = remaining;
		}
		
		// Sets the limit to the bytes written, so AudioFormatData sees remaining() as the audio
		// length.
		bb.flip();
		
		return new AudioFormatData(bb, fmt);
		}
		finally
		{
			ain.close();
		}
	}

	private static ByteBuffer ensureRemaining(ByteBuffer bb, int needed)
	{
		if (bb.remaining() >= needed)
			return bb;
		// Grows to double the capacity or exactly enough, whichever is larger; flip then put
		// copies the bytes written so far and leaves bigger positioned after them.
		ByteBuffer bigger = ByteBuffer.allocate(Math.max(bb.capacity() * 2, bb.position() + needed));
		bb.flip();
		bigger.put(bb);
		return bigger;
	}

	public static class AudioFormatData
	{
		public ByteBuffer data;
		public AudioFormat format;
		public int byte_length;
		public float ms_length;

		public AudioFormatData(ByteBuffer data2, AudioFormat format2)
		{
			data = data2;
			format = format2;
			byte_length = data2.remaining();
			// For example, 88200 bytes, frame size 2 (mono 16-bit), 44100 Hz gives 88200 / (2*44.1) =
			// 1000 ms.
			ms_length = (float)byte_length / (format2.getFrameSize() * format2.getSampleRate() / 1000.0f);
		}
	}
}
