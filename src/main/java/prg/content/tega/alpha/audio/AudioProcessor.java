package prg.content.tega.alpha.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The base Audio Processor class.
 * 
 * Reads an audio file, converting it to signed PCM if needed, and hands the
 * samples as floats to subclasses in chunks of secondsToProcessPerUpdate.
 *
 */
public abstract class AudioProcessor {

	protected AudioInputStream audioInputStream;
	protected AudioFormat format;
	protected float secondsToProcessPerUpdate = 0.010f;

	public abstract void handleFloats(FloatBuffer buffer, int channels,
			float samplesPerSecond);

	/**
	 * Set which audio file we'll be processing. If it isn't already in that
	 * format, convert it to signed Pulse Code Modulation.
	 * 
	 * @param filename
	 *            the filename
	 * @return true, if successful
	 */
	protected boolean selectAudio(String filename) {
		// Both are cleared first so a failed selection leaves nulls instead of the previous file.
		// processAll needs a successful selection.
		this.audioInputStream = null;
		this.format = null;

		File f = new File(filename);
		if (!f.exists()) {
			System.out.println("File " + filename + " not found");
			return false;
		}

		try {
			this.audioInputStream = AudioSystem.getAudioInputStream(f);

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		this.format = this.audioInputStream.getFormat();

		if (this.format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
			this.audioInputStream = AudioSystem.getAudioInputStream(
					AudioFormat.Encoding.PCM_SIGNED, audioInputStream);
		}

		// The format is read again because the converted stream has its own format.
		this.format = this.audioInputStream.getFormat();

		// simple case, by design
		int bytesPerSample = (this.format.getChannels() * this.format
				.getSampleSizeInBits()) / 8;

		// Frames must be tightly packed. For example, 2 channels at 16 bits give 4 bytes, which
		// must equal the frame size.
		if (bytesPerSample != this.format.getFrameSize()) {
			System.out.println("Error, expected bytes per sample ("
					+ bytesPerSample + ") to match frame size ("
					+ this.format.getFrameSize() + ")");
			try {
				this.audioInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * Read the data from the audio stream and send it to handleFloats. This is
	 * only for PCM WAV files - any other format will need to be converted
	 * first.
	 * 
	 * @return true, if successful
	 */
	protected boolean processAll() {
		// the number of values to process at a time
		int samplesPerUpdate = Math.round(this.format.getSampleRate()
				* this.secondsToProcessPerUpdate);

		// in - bytes
		int numBytesPerUpdate = this.format.getFrameSize() * samplesPerUpdate;

		// At 44100 Hz with 20 ms updates this is 882 frames, or 3528 bytes for 16-bit stereo.
		byte toGrab[] = new byte[numBytesPerUpdate];

		// to convert bytes > floats
		ByteBuffer convertoBuffer = ByteBuffer.allocate(numBytesPerUpdate);
		convertoBuffer
				.order(this.format.isBigEndian() ? ByteOrder.BIG_ENDIAN
						: ByteOrder.LITTLE_ENDIAN);

		// out
		FloatBuffer asFloats = FloatBuffer.allocate(samplesPerUpdate
				* this.format.getChannels());

		int sampleSizeInBytes = this.format.getSampleSizeInBits() / 8;

		try {
			int read = audioInputStream.read(toGrab);
			// read returns -1 only at the end of the stream. Shorter reads are converted as they
			// are, so the last chunk may be smaller.
			while (read != -1) {
				convertoBuffer.clear();
				convertoBuffer.put(toGrab, 0, read);
				convertoBuffer.flip();
				asFloats.clear();

				if (sampleSizeInBytes == 1) {
					while (convertoBuffer.hasRemaining()) {
						asFloats.put((float) convertoBuffer.get() / Byte.MAX_VALUE);
					}
				} else if (sampleSizeInBytes == 2) {
					while (convertoBuffer.hasRemaining()) {
						// 16-bit values are scaled to about -1..1.
						asFloats.put((float) convertoBuffer.getShort() / 32767.0f);
					}
				} else if (sampleSizeInBytes == 4) {
					while (convertoBuffer.hasRemaining()) {
						asFloats.put((float) convertoBuffer.getInt() / 2147483647.f);
					}
				} else {
					// For other sizes processing stops without calling handleFloats.
					System.out.println("Unsupported sample size: "
							+ sampleSizeInBytes + " bytes");
					return false;
				}

				asFloats.flip();
				this.handleFloats(asFloats,
						this.format.getChannels(),
						this.format.getSampleRate());

				read = audioInputStream.read(toGrab);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				this.audioInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}
