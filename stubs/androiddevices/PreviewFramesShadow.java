/*
 * Stand-in for a phone's camera, which Robolectric has not (its ShadowCamera hands out no preview
 * frames). Registered as the Robolectric shadow of android.hardware.Camera (robolectric.properties),
 * it delivers, while a preview runs, one NV21 frame of the preview size at the preview frame rate to
 * the preview callback, in a buffer given to addCallbackBuffer (with none free, the frame is
 * dropped, as on a device). The picture is a plain pattern: a bright bar on a dark ground, without
 * colour, that moves a step to the right with each frame.
 */
package androiddevices;

import android.hardware.Camera;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PreviewFramesShadow extends ShadowCamera {

	private final ConcurrentLinkedQueue<byte[]> buffers = new ConcurrentLinkedQueue<byte[]>();

	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		buffers.add(buffer);
	}

	@Implementation
	protected void startPreview() {
		if (isPreviewing())
			return;
		super.startPreview();
		Camera.Parameters parameters = getParameters();
		final Camera.Size size = parameters.getPreviewSize();
		final long period = 1000000000L / parameters.getPreviewFrameRate();
		Thread frames = new Thread(() -> {
			long due = System.nanoTime();
			for (int n = 0; isPreviewing() && !isReleased(); n++) {
				byte[] frame = buffers.poll();
				if (frame != null) {
					paint(frame, size.width, size.height, n);
					invokePreviewCallback(frame);
				}
				due += period;
				try {
					Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1000000));
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "camera preview frames");
		frames.setDaemon(true);
		frames.start();
	}

	/** frame n: the Y plane dark but for a bright bar an eighth of the width wide, the VU plane grey. */
	private static void paint(byte[] frame, int width, int height, int n) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				frame[y * width + x] = (byte) ((x - 4 * n % width + width) % width < width / 8 ? 235 : 16);
		for (int i = width * height; i < frame.length; i++)
			frame[i] = (byte) 128;
	}
}
