/*
 * Stand-in for the GL thread and EGL surface of an Android device, which Robolectric has not (its
 * GLSurfaceView's GL thread dies in EGL). Registered as the Robolectric shadow of GLSurfaceView
 * (robolectric.properties), it runs the renderer given to setRenderer on a render pump thread of
 * its own, drawing through a StandInGL. When the view is first laid out, the surface comes to
 * exist: the view's surfaceCreated and surfaceChanged are called with its size, as the platform
 * calls them, and the pump calls the renderer's onSurfaceCreated and onSurfaceChanged, then
 * onDrawFrame over and over (RENDERMODE_CONTINUOUSLY) or once per requestRender
 * (RENDERMODE_WHEN_DIRTY), until the surface is destroyed.
 */
package gles;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class RenderPumpShadow extends ShadowGLSurfaceView {

	private static final ConcurrentLinkedQueue<RenderPumpShadow> running = new ConcurrentLinkedQueue<RenderPumpShadow>();

	@RealObject
	private GLSurfaceView view;

	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean renderRequested = true;
	private int width, height;
	private boolean sizeChanged;
	private volatile boolean stopped;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (r - l > 0 && b - t > 0 && (r - l != width || b - t != height)) {
					SurfaceHolder.Callback surface = (SurfaceHolder.Callback) view;
					if (!running.contains(RenderPumpShadow.this))
						surface.surfaceCreated(view.getHolder());
					surface.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, r - l, b - t);
				}
			}
		});
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		Thread pump = new Thread(this::pump, "GL render pump");
		pump.setDaemon(true);
		running.add(this);
		pump.start();
	}

	@Implementation
	protected synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		sizeChanged = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void surfaceDestroyed(SurfaceHolder holder) {
		stopped = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void setRenderMode(int mode) {
		renderMode = mode;
		notifyAll();
	}

	@Implementation
	protected synchronized void requestRender() {
		renderRequested = true;
		notifyAll();
	}

	private void pump() {
		GL10 gl = StandInGL.create();
		renderer.onSurfaceCreated(gl, null);
		while (!stopped) {
			int w, h;
			boolean resize;
			synchronized (this) {
				while (!stopped && (width == 0 || !(sizeChanged || renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				w = width;
				h = height;
				resize = sizeChanged;
				sizeChanged = false;
				renderRequested = false;
			}
			if (stopped)
				break;
			if (resize)
				renderer.onSurfaceChanged(gl, w, h);
			renderer.onDrawFrame(gl);
		}
		running.remove(this);
	}

	@Resetter
	public static void reset() {
		for (RenderPumpShadow s = running.poll(); s != null; s = running.poll())
			s.surfaceDestroyed(null);
		ShadowGLSurfaceView.reset();
	}
}
