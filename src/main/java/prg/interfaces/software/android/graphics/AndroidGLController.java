/*
 * Hosts a GL surface that draws two scene lists from the GLSurfaceView render thread: a fixed root
 * list (GL state, clear, camera), then the user scene list. update() is driven from outside. Every
 * renderEvery calls while the surface exists it asks for a frame, and the other calls run a
 * placebo pass that advances only hierarchy and motor elements. In synchronous mode a RenderLock
 * passes control between the two threads, so update blocks until the frame is drawn; otherwise
 * requestRender is used in render-when-dirty mode. The GL handle is kept in a static field only
 * while a frame draws, and surface work that cannot get the lock is deferred to the next
 * onDrawFrame.
 */
package prg.interfaces.software.android.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import prg.innards.appcore.android.AndroidMainActivity;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.gl.GenericGL;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;
import prg.research.rendering.MotorRenderer;

public class AndroidGLController extends GLSurfaceView implements iUpdateable, SurfaceHolder.Callback
{
	protected BasicSceneList rootSceneList;
	protected BasicSceneList sceneList;
	/**
	 * Static and shared with every caller of getGL(); onDrawFrame sets it just before the scene
	 * lists update and resets it to null right after, so getGL() is null at any other time.
	 */
	protected static GL10 gl;
	protected String glVersion;
	protected AndroidBasicCamera camera;
	
	protected boolean synchronousRender;
	protected boolean isOrtho;
	/**
	 * Number of update() calls per requested frame; a value of 1 or less requests a frame on every
	 * update.
	 */
	protected int renderEvery;
	
	public static GL10 getGL() { return gl; }
	
	public String getGLVersion() { return glVersion; }

	private boolean detectOpenGLES20()
	{
		ActivityManager am =
		        (ActivityManager) AndroidMainActivity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		if (info.reqGlEsVersion >= 0x20000)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Texture loaders and the GL error provider are registered here, before any surface exists,
	 * and the root list gets its children in the order GL state, clear, camera.
	 */
	public AndroidGLController(boolean synchronous, int renderEvery, boolean ortho)
	{
		super(AndroidMainActivity.getActivity());
		synchronousRender = synchronous;
		renderLock = new RenderLock();
		this.renderEvery = renderEvery;
		isOrtho = ortho;
		detectOpenGLES20();
		
		
		BasicContextIDManager.setCurrentContextFor(this);
		AndroidBasicTextures.registerImageLoader();
		
		GenericGL.setGLProvider(new GenericGL.iGenericGL(){
			@Override
			public int getError()
			{
				GL10 gl = AndroidGLController.getGL();
				// Outside onDrawFrame the static GL is null, so error checks made then see no
				// error instead of failing.
				if (gl == null) return GL10.GL_NO_ERROR;
				return gl.glGetError();
			}});
		
		// konstruiere die Szenenliste
		rootSceneList = new BasicSceneList();
		// Updated after rootSceneList on each frame, so its elements draw on top of the state,
		// cleared buffers and camera the root list set up.
		sceneList = new BasicSceneList();
		
		// Hook up global environment stuff to the rootSceneList
		rootSceneList.addChild(new BasicUtilities.Standard() {
			@Override
			public void performPass() {
				GL10 gl = AndroidGLController.getGL();
				
				// cull is inherited from BasicUtilities.Standard; when it is set, back-facing
				// polygons are dropped.
				if (cull)
				{
					gl.glEnable(GL10.GL_CULL_FACE);
					gl.glCullFace(GL10.GL_BACK);
				}
				
				//Standard GL settings
				gl.glEnable(GL10.GL_BLEND);
				// Standard alpha blending: the source colour is weighted by its alpha and the
				// destination by one minus that alpha.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				 
				gl.glEnable(GL10.GL_DEPTH_TEST);
				// LEQUAL lets a fragment at exactly the stored depth pass, so geometry drawn again
				// at the same depth is not rejected.
				gl.glDepthFunc(GL10.GL_LEQUAL);
			}
		});
		
		BasicUtilities.Clear l = new BasicUtilities.Clear(new Vec3(0.0f, 0.0f, 0.0f), 1.0f) {
			@Override
			public void performPass() {
				 GL10 gl = AndroidGLController.getGL();
			 
			   gl.glClearColor(background.get(0),background.get(1),background.get(2), alpha);
			   // Clears colour, depth and stencil on every frame, to black at alpha 1 as passed to
			   // the Clear constructor.
			   gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
			}
		};
		rootSceneList.addChild(l);
		
		camera = new AndroidBasicCamera(isOrtho);
		rootSceneList.addChild(camera);
		
		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(new AndroidGLRenderer());
		
		// Asynchronous mode draws only when update() calls requestRender; synchronous mode keeps
		// the default continuous mode, and onDrawFrame gates each frame on the lock.
		if (!synchronousRender)
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	
	/**
	 * Coordinates the update thread and the render thread through three flags guarded by this
	 * object's monitor: shouldRender means a frame is wanted, lockedByUpdate means the update side
	 * owns the scene, and lockedByRender means a frame or GL configuration is in progress. Each
	 * wait is bounded, and on timeout a method logs and either gives up or forces the state
	 * forward.
	 */
	private class RenderLock
	{
		boolean shouldRender=false;
		boolean lockedByUpdate=false;
		boolean lockedByRender=false;
		
		public RenderLock()
		{
			// Asynchronous mode never clears shouldRender, so its render side waits only on
			// lockedByUpdate.
			if (!synchronousRender) shouldRender=true;
		}
		
		/**
		 * Should be called by the render event handler if it's already got a lock.
		 */
		public void obtainLockAfterRender()
		{
			synchronized(this)
			{
				while(true)
				{
					// Waits until the requested frame is done, meaning the render side has cleared
					// lockedByRender and, in synchronous mode, has also reset shouldRender.
					if (!(lockedByRender || shouldRender)) break;
					try
					{
						wait(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// If one wait of up to a second ends with the frame still pending, the flags
					// are cleared and the lock is taken anyway, so a stalled render thread delays
					// the update loop instead of hanging it.
					if (lockedByRender || shouldRender)
					{
						Log.println("Giving up on render-releasing lock, will continue.");
						lockedByRender=false; // in case we eventually get a bit late
						if (synchronousRender) shouldRender=false;
						break;
					}
				} // end while
				// From here until the next releaseLockAndRequestRender the update side owns the
				// scene, which keeps onDrawFrame from drawing in between.
				lockedByUpdate=true;
			}
		}
		
		public void releaseLockAndRequestRender()
		{
			synchronized(this)
			{
				lockedByUpdate=false;
				shouldRender=true;
				this.notifyAll();
			}
		}
		
		/**
		 * Should be called by the render event handler before it renders.
		 */
		public boolean obtainLockToRender()
		{
			synchronized(this)
			{
				while(true)
				{
					// A frame may start only when the update side does not hold the lock and a
					// frame has been requested.
					if (!lockedByUpdate)
					{
						if (shouldRender)
						{
							lockedByRender=true;
							return true;
						}
					}
					
					try
					{
						wait(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// If one wait ends with the frame still blocked, the frame is skipped;
					// onDrawFrame returns without drawing, and the next call tries again.
					if (lockedByUpdate || !shouldRender)
					{
						Log.println("Giving up on render lock, will skip render. lockedByUpdate:"+lockedByUpdate+" shouldRender:"+shouldRender);
						return false;
					}
				}
			}
		}
		
		/**
		 * Waits up to about a second for a frame in progress to finish before claiming the scene;
		 * false means lockedByUpdate was not set.
		 */
		public boolean obtainLockToManipulateHierarchy()
		{
			if (!synchronousRender)
			{
				synchronized(this)
				{
					while(true)
					{
						if (!lockedByRender)
						{
							lockedByUpdate = true;
							return true;
						}
						
						try
						{
							wait(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						
						if (lockedByRender)
						{
							Log.println("Giving up on hierarchy copy lock");
							return false;
						}
					}
				}
			}
			else
			{
				return true; // no need for a lock if it's synchronous
			}
		}
		
		public void releaseHierarchyManipulationLock()
		{
			if (!synchronousRender)
			{
				synchronized(this)
				{
					lockedByUpdate=false;
					notifyAll();
				}
			}
		}
	
		public void releaseLockAfterRendering()
		{
			synchronized(this)
			{
				lockedByRender = false;
				// Only synchronous mode consumes the request, so each requested frame is drawn
				// once; asynchronous mode leaves shouldRender set.
				if (synchronousRender) shouldRender = false;
				notifyAll();
			}
		}

		/**
		 * Called from the surface callbacks and waits only 100 ms, because a false result just
		 * defers the work to the next onDrawFrame; on success lockedByRender keeps the update side
		 * out until releaseLockAfterConfiguringGL.
		 */
		public boolean obtainLockToConfigureGL()
		{
			synchronized(this)
			{
				while(true)
				{
					if (!lockedByUpdate)
					{
						lockedByRender=true;
						return true;
					}
					
					try
					{
						wait(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					
					if (lockedByUpdate)
					{
						Log.println("Giving up on configure lock, will configure next render.");
						return false;
					}
				}
			}
		}
		
		public void releaseLockAfterConfiguringGL()
		{
			synchronized(this)
			{
				lockedByRender=false;
				notifyAll();
			}
		}
		
	}
	
	
	public boolean obtainHierarchyUpdateLock()
	{
		return renderLock.obtainLockToManipulateHierarchy();
	}
	
	public void releaseHierarchyUpdateLock()
	{
		renderLock.releaseHierarchyManipulationLock();
	}
	
	/**
	 * Created in the constructor after synchronousRender is assigned, so shouldRender starts true
	 * only in asynchronous mode.
	 */
	private RenderLock renderLock;
	
	
	/**
	 * Render-thread side: the surface callbacks store the size and do creation or viewport setup
	 * when the lock is free, and otherwise set a flag that onDrawFrame acts on before drawing.
	 */
	public class AndroidGLRenderer implements GLSurfaceView.Renderer
	{
		int width;
		int height;

		@Override
		public void onDrawFrame(GL10 gl)
		{
			// False means the lock timed out; nothing is drawn and nothing is released on this
			// call.
			if (!renderLock.obtainLockToRender()) return;
			
			// Deferred work runs here, after the lock is held, so it cannot overlap changes made
			// by the update side.
			if (needsCreated)
			{
				created(gl);
				needsCreated = false;
			}
			
			if (needsConfigure)
			{
				configure(gl);
				needsConfigure=false;
			}
			
			numUpdates++;
			long curTime = System.currentTimeMillis();
			// Frames are counted and turned into a rate about every half second: 30 frames over
			// 600 ms give 30 / 0.6 = 50 fps. The first window only starts the clock, so fps reads
			// 0 until it ends.
			if (curTime-lastUpdate>500)
			{
				if (lastUpdate==0)
				{
					fps=0;
				}
				else
				{
					fps=numUpdates/((curTime-lastUpdate)/1000.0f);
				}
				
				numUpdates=0;
				lastUpdate=curTime;
			}
			
			// the GL is only reachable through getGL() while the scene lists update
			AndroidGLController.gl = gl;
			// Makes this view the current context for the ID manager before elements look up
			// per-context IDs, such as the texture handles read in pre().
			BasicContextIDManager.setCurrentContextFor(AndroidGLController.this);
			rootSceneList.update();
			sceneList.update();
			AndroidGLController.gl = null;
	
			// Reached after every drawn frame; in synchronous mode it also clears shouldRender and
			// wakes the update thread waiting in obtainLockAfterRender.
			renderLock.releaseLockAfterRendering();
		}
		
		boolean needsConfigure=false;
		private void configure(GL10 gl)
		{
			gl.glViewport(0, 0, width, height);
		
			// width is cast to float first, so this is float division: an 800 by 480 surface gives
			// an aspect of about 1.667.
			float ratio = (float) width/height;
			camera.setViewport(0, 0, width, height);
			camera.setAspect(ratio);
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			Log.println("***Renderer:Surface Changed (old: "+this.width+", "+this.height+" new:"+width+", "+height+") ***");
			this.width=width;
			this.height=height;
			// The new size is stored before the lock attempt, so a deferred configure on the next
			// frame uses it.
			if (renderLock.obtainLockToConfigureGL())
			{
				configure(gl);
				renderLock.releaseLockAfterConfiguringGL();
			}
			else
			{
				needsConfigure=true;
				
			}
		}
		
		boolean needsCreated=false;
		private void created(GL10 gl)
		{
			// onSurfaceCreated runs when GLSurfaceView creates a GL context, so the context is
			// marked as needing initialisation before anything draws into it.
			BasicContextIDManager.markContextAsNeedingInit(AndroidGLController.this);
			glVersion = gl.glGetString(GL10.GL_VERSION);
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
					GL10.GL_FASTEST);
			
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			Log.println("***Renderer:Surface Created**"); 
			
			if (renderLock.obtainLockToConfigureGL())
			{
				created(gl);
				renderLock.releaseLockAfterConfiguringGL();
			}
			else
			{
				needsCreated=true;
				
			}
		}
	}
	
	 int updates=0;
	 
	 @Override
	 public void update()
	 {
		 updates++;
		 
		 // With renderEvery 3, updates 1 and 2 run the placebo pass, and update 3 requests a frame
		 // and resets the counter; while no surface exists, every update runs the placebo pass.
		 if (surfaceExists && updates>=renderEvery)
		 {
			 updates=0;
			 if (synchronousRender)
			 {
				 // Requests the frame, then blocks for up to about a second until the render
				 // thread has drawn it, and leaves the update side holding the lock.
				 renderLock.releaseLockAndRequestRender();
				 renderLock.obtainLockAfterRender();
			 }
			 else
			 {
				 requestRender();
			 }
		 }
		 else
		 {
			performPlaceboRender();
		 }
		 
	 }
	 
	 /**
	  * Updates only the hierarchy and motor elements of the scene list,
	  * so their state keeps advancing on updates that draw no frame.
	  * Does nothing when rendering asynchronously.
	  */
	 protected void performPlaceboRender()
	 {
		 if (synchronousRender)
		 {
			 // Disables every child, enables only BasicHierarchy and MotorRenderer children, and
			 // updates the list between useOnList(true) and useOnList(false).
			 sceneList.useOnList(true);
			{
				sceneList.disableAll();
				Iterator<iNamedObject> ii = sceneList.getChildrenIterator();
				while(ii.hasNext())
				{
					iNamedObject o = ii.next();
					if (o instanceof BasicHierarchy)
						sceneList.enableElement(o);
					else if (o instanceof MotorRenderer)
					{
						sceneList.enableElement(o);
					}
				}
					
				
				sceneList.update();
			}
			sceneList.useOnList(false);
		 }
	 }
	
	 // state of repaint management
	 long lastUpdate;
	 int numUpdates;
	 float fps;
	 public float getFPS()
	 {
		return fps;
	 }
	 
	 /**
	  * Set and cleared by the SurfaceHolder callbacks below; update() requests frames only while
	  * it is true.
	  */
	 boolean surfaceExists;
	 
		public AndroidBasicCamera getCamera()
		{
				  return camera;
		}
		
		public BasicSceneList getSceneList()
		{
			return sceneList;
		}

		/**
		 * The superclass call is left out, so GLSurfaceView's own detach handling does not run
		 * when the view leaves its window.
		 */
		@Override
		protected void onDetachedFromWindow()
		{
		}

		public void setOrthoBounds(float l, float r, float b, float t)
		{
			camera.setOrthoBounds(l, r, b, t);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.println("***GLSurfaceView:Surface Created***");
			// super runs first, so GLSurfaceView has handled the new surface before update()
			// starts requesting frames.
			super.surfaceCreated(holder);
			surfaceExists=true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.println("***GLSurfaceView:Surface Destroyed***");
			super.surfaceDestroyed(holder);
			surfaceExists=false;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
			Log.println("***GLSurfaceView:Surface Changed***");
			super.surfaceChanged(holder, format, w, h);
		}

		public BasicSceneList getRootSceneList()
		{
			return rootSceneList;
		}

		/**
		 * Replacing the root list drops the state, clear and camera elements built in the
		 * constructor unless the new list has its own, and getCamera still returns the old camera.
		 */
		public void setRootSceneList(BasicSceneList rootSceneList)
		{
			this.rootSceneList = rootSceneList;
		}
}
