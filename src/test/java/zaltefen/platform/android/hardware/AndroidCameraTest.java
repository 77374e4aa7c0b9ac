package zaltefen.platform.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltefen.platform.android.sensory.PreviewFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class AndroidCameraTest {

	@Test
	public void nv21PreviewFramesReachTheListeners() {
		AndroidCamera camera = new AndroidCamera();
		final Object[] got = new Object[3];
		camera.addCameraDataListener((data, width, height) -> {
			got[0] = data;
			got[1] = width;
			got[2] = height;
		});
		PreviewFaceDetector detector = new PreviewFaceDetector();
		camera.addCameraDataListener(detector);
		assertEquals(ImageFormat.NV21, camera.camera.getParameters().getPreviewFormat());

		// a grey frame: the Y plane, then the VU plane of half its size
		byte[] frame = new byte[camera.width * camera.height * 3 / 2];
		shadowOf(camera.camera).invokePreviewCallback(frame);

		assertSame(frame, got[0]);
		assertEquals(camera.camera.getParameters().getPreviewSize().width, got[1]);
		assertEquals(camera.camera.getParameters().getPreviewSize().height, got[2]);
		assertNotNull("the face detector looked at the frame", detector.latestFaces());
	}
}
