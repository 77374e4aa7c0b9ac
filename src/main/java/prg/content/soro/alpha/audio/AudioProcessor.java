/*
 * Decodes an audio file into float samples of roughly -1 to 1 and hands them to a subclass in
 * chunks of fixed duration. selectAudio must run first: it opens the file, converts any encoding
 * other than signed PCM, and stores the stream and format that processAll reads. processAll
 * converts each chunk using the format's byte order, calls handleFloats, and closes the stream
 * when it finishes or fails. Subclasses set secondsToProcessPerUpdate before processAll to choose
 * the chunk length.
 */
package prg.content.soro.alpha.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

abstract public class AudioProcessor {

	protected AudioInputStream audioInputStream;
	protected AudioFormat      format;
	protected float            secondsToProcessPerUpdate = 0.01f;

	protected boolean selectAudio(String filename) {

		audioInputStream = null;
		format           = null;

		File f = new File(filename);
		if( ! f.exists() ) {
			System.out.println("File "+filename+" not found");
			return false;
		}

		try {
			audioInputStream = AudioSystem.getAudioInputStream(f);
		}
		catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		format = audioInputStream.getFormat();

		if( format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED ) {
			audioInputStream = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, audioInputStream);
		}

		format = audioInputStream.getFormat();

		// Requires a frame to be exactly the packed samples of all channels: two 16-bit channels
		// give 2*16/8 = 4 bytes, matching a frame size of 4.
		int bytesPerSample = format.getChannels() * format.getSampleSizeInBits() / 8;

		if( bytesPerSample != format.getFrameSize() ) {
			System.out.println("Error, expected bytes per sample (" + bytesPerSample+ ") to match frame size ("+format.getFrameSize()+")");
			try {
				audioInputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	protected boolean processAll() {

		// At 44100 Hz and 0.02 s this is 882 frames; for 16-bit stereo that is 3528 bytes and 1764
		// floats per chunk.
		int          samplesPerUpdate  = Math.round(format.getSampleRate() * secondsToProcessPerUpdate);
		int          numBytesPerUpdate = format.getFrameSize() * samplesPerUpdate;
		byte[]       toGrab            = new byte[numBytesPerUpdate];
		ByteBuffer   convertoBuffer    = ByteBuffer.allocate(numBytesPerUpdate);
		convertoBuffer.order( format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN );
		FloatBuffer  asFloats          = FloatBuffer.allocate(samplesPerUpdate * format.getChannels());

		int          sampleSizeInBytes = format.getSampleSizeInBits()/8;

		try {
			// A read can return fewer bytes than asked, as the last one usually does; only those
			// bytes are converted, so handleFloats then gets a shorter chunk.
			int read = audioInputStream.read(toGrab);
			while( read != -1 ) {

				convertoBuffer.clear();
				convertoBuffer.put(toGrab, 0, read);
				convertoBuffer.flip();

				asFloats.clear();

				if( sampleSizeInBytes == 1 ) {
					while( convertoBuffer.hasRemaining() ) {
						// Signed 8-bit divided by 127 spans about -1 to 1, like the 16-bit and
						// 32-bit branches.
						asFloats.put(convertoBuffer.get()/(float)Byte.MAX_VALUE);
					}
				}
				else if( sampleSizeInBytes == 2 ) {
					while( convertoBuffer.hasRemaining() ) {
						asFloats.put(convertoBuffer.getShort() / (float)Short.MAX_VALUE);
					}
				}
				else if( sampleSizeInBytes == 4 ) {
					while( convertoBuffer.hasRemaining() ) {
						asFloats.put(convertoBuffer.getInt() / (float)Integer.MAX_VALUE);
					}
				}
				else {
					// For other sizes processing stops without calling handleFloats.
					System.out.println("Unsupported sample size: "+sampleSizeInBytes+" bytes");
					return false;
				}

				asFloats.flip();

				handleFloats(asFloats,format.getChannels(),format.getSampleRate());

				read = audioInputStream.read(toGrab);

			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				// Runs on every exit, including the unsupported-size return, so selectAudio must
				// be called again before another processAll.
				audioInputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Receives interleaved samples, one per channel per frame; the buffer is cleared and refilled
	 * for the next chunk, so it holds valid data only during the call.
	 */
	abstract public void handleFloats(FloatBuffer samples, int channels, float samplesPerSecond);

}
