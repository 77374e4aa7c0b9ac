/*
 * Stand-in for a phone's microphone, which Robolectric has not (its AudioRecord answers every read
 * at once). Registered as the Robolectric shadow of android.media.AudioRecord
 * (robolectric.properties), in place of Robolectric's own, it answers each read of 16-bit samples
 * when the device would have heard them: a read returns after as long as its samples last at the
 * record's rate and channel count. What it hears is a quiet 440 Hz tone. The minimum buffer is a
 * quarter second of the format.
 */
package androiddevices;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class PacedMicShadow {

	@RealObject
	private AudioRecord record;

	/** samples heard so far, one per channel */
	private long heard;
	/** System.nanoTime() when the samples heard so far have all been heard */
	private long due;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		return sampleRate / 4 * channelCount * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_read_in_short_array(short[] data, int offset, int count, boolean blocking) {
		for (int i = 0; i < count; i++)
			data[offset + i] = next(i);
		return hear(count);
	}

	@Implementation
	protected int native_read_in_direct_buffer(Object buffer, int bytes, boolean blocking) {
		ByteBuffer b = ((ByteBuffer) buffer).duplicate().order(ByteOrder.LITTLE_ENDIAN);
		b.clear();
		for (int i = 0; i < bytes / 2; i++)
			b.putShort(next(i));
		return 2 * hear(bytes / 2);
	}

	/** the i-th sample from here on */
	private short next(int i) {
		long frame = heard + i / record.getChannelCount();
		return (short) (600 * Math.sin(2 * Math.PI * 440 * frame / record.getSampleRate()));
	}

	/** waits until count more samples have been heard, and answers count */
	private int hear(int count) {
		int frames = count / record.getChannelCount();
		heard += frames;
		due = Math.max(due, System.nanoTime()) + frames * 1000000000L / record.getSampleRate();
		try {
			Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return count;
	}
}
