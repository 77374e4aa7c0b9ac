/*
 * Under Robolectric, waits for the Android mic to start recording, then releases it and waits for
 * its recorder to become uninitialized.
 */
package zaltefen.platform.android.hardware;

import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidMicTest {

	@Test
	public void releaseStopsTheRecordingAndFreesTheMicrophone() throws Exception {
		AndroidMic mic = new AndroidMic();
		assertTrue("recording", waitFor(() -> mic.audioRecord != null && mic.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING));
		// Kept in a local so the check after release looks at this same recorder, whatever
		// mic.audioRecord holds by then.
		AudioRecord record = mic.audioRecord;
		mic.release();
		assertTrue("the recorder is released", waitFor(() -> record.getState() == AudioRecord.STATE_UNINITIALIZED));
	}
}
