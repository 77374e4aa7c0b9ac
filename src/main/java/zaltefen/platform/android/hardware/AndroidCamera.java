package zaltefen.platform.android.hardware;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the preview of one camera (the legacy android.hardware.Camera) off screen and hands each
 * preview frame, in NV21 (the Y plane of width*height bytes, then the interleaved VU plane of
 * width*height/2 bytes), to its listeners.
 */
public class AndroidCamera implements Camera.PreviewCallback {

	public interface CameraDataListener {
		public void acceptFrame(byte[] data, int width, int height);
	}

	final Camera camera;
	final int width, height;
	final CopyOnWriteArrayList<CameraDataListener> listeners = new CopyOnWriteArrayList<CameraDataListener>();

	public AndroidCamera() {
		this(0, 320, 240);
	}

	/**
	 * Opens camera cameraId and starts its preview at the supported size nearest to width x height.
	 */
	public AndroidCamera(int cameraId, int width, int height) {
		camera = Camera.open(cameraId);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = null;
		for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height))
				best = s;
		}
		if (best != null)
			parameters.setPreviewSize(best.width, best.height);
		else
			parameters.setPreviewSize(width, height);
		parameters.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(parameters);
		Camera.Size size = camera.getParameters().getPreviewSize();
		this.width = size.width;
		this.height = size.height;

		try {
			// a preview needs a target; the frames are wanted, not a picture on the screen
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			prg.innards.util.log.Log.println("AndroidCamera: no preview target: " + e);
		}
		int frameSize = this.width * this.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
		camera.addCallbackBuffer(new byte[frameSize]);
		camera.addCallbackBuffer(new byte[frameSize]);
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
	}

	public void addCameraDataListener(CameraDataListener l) {
		listeners.add(l);
	}

	private boolean released;

	/**
	 * Stops the preview and releases the camera so it can be opened again; call it when the frames are no longer wanted.
	 */
	public synchronized void release() {
		if (released)
			return;
		released = true;
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
		camera.release();
		listeners.clear();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		for (CameraDataListener l : listeners) {
			l.acceptFrame(data, width, height);
		}
		// the buffer goes back to the camera for a later frame
		camera.addCallbackBuffer(data);
	}
}
