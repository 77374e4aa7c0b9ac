/*
 * Under Robolectric, opens the Android camera with two listeners: one records each frame's data
 * length and size, the other is a preview face detector. It checks that the preview format is
 * NV21, that a frame arrives with the preview's size, and that the detector has produced a result.
 */
package zaltefen.platform.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prg.innards.graphics.gl.GLControllerTest.waitFor;

import android.graphics.ImageFormat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltefen.platform.android.sensory.PreviewFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class AndroidCameraTest {

	@Test
	public void nv21PreviewFramesReachTheListeners() throws Exception {
		AndroidCamera camera = new AndroidCamera();
		final BlockingQueue<int[]> got = new LinkedBlockingQueue<int[]>();
		// Each call adds {data length, width, height} to the queue.
		camera.addCameraDataListener((data, width, height) -> got.add(new int[] { data.length, width, height }));
		PreviewFaceDetector detector = new PreviewFaceDetector();
		camera.addCameraDataListener(detector);
		assertEquals(ImageFormat.NV21, camera.camera.getParameters().getPreviewFormat());

		// a frame of the preview: the Y plane, then the VU plane of half its size
		int[] frame = got.poll(30, TimeUnit.SECONDS);
		assertNotNull("the running preview delivered a frame", frame);
		int width = camera.camera.getParameters().getPreviewSize().width, height = camera.camera.getParameters().getPreviewSize().height;
		assertEquals(width, frame[1]);
		assertEquals(height, frame[2]);
		// NV21 has w·h luma bytes plus w·h/2 chroma, so 640×480 gives 307200 + 153600 = 460800 =
		// 640·480·3/2.
		assertEquals(width * height * 3 / 2, frame[0]);
		assertTrue("the face detector looked at the frame", waitFor(() -> detector.latestFaces() != null));
	}
}
