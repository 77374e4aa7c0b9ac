/*
 * Drives an OpenGL view through its life. launch or launchByAttaching registers the controller
 * with the Launcher as an updateable, hooks it to a TrivialGLContext for draw, close and expose
 * callbacks, and builds the default scene lists. It then calls setup(), shows the context unless
 * suppressed, and starts listening for Swing input. Each update() asks the context to display, and
 * draw(), the draw-request handler, updates the root list and then the user list. Close and expose
 * notifications flip windowVisible and deregister or re-register with the launcher, so updates
 * pause while hidden. Mouse and key events fan out to registered delegates in registration order.
 */
package prg.innards.graphics.gl;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.debug.Debug;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.input.device.iKeyboardEventDelegate;
import prg.innards.input.device.iKeyboardEventDispatcher;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingWidgetUtils;
import prg.innards.util.log.Log;

/**
 * a trivial controller for opengl objects
 */
public class GLController
       implements iLaunchable,
                  iUpdateable,
                  iGLContext.iHandlesDrawRequest,
                  iGLContext.iHandlesFrameChange,
                  iGLContext.iHandlesWindowClose,
                  iGLContext.iHandlesWindowExpose,
                  iMouseEventDispatcher,
                  iKeyboardEventDispatcher,
                  MouseListener,
                  MouseMotionListener,
                  KeyListener
                  {
    /** show full screen even if the screen.full property is not set
     */
    static public  boolean       forceFullScreen = false;
    
    protected Launcher           launcher;
    protected TrivialGLContext   glContext;
    protected BasicCamera        camera;
    /**
     * Holds the fixed per-frame state (standard settings, optional clear, camera). draw() updates
     * it before sceneList, so user content comes after it.
     */
    protected BasicSceneList     rootSceneList;
    protected BasicSceneList     sceneList;
    /**
     * Starts true to match the registration done at launch. windowClosed and windowExposed flip it
     * only on a real change, so the launcher never holds this controller twice from those paths.
     */
    protected boolean            windowVisible = true;
    /**
     * Plain lists with no duplicate check. A delegate registered twice is called twice per event,
     * and remove drops only its first occurrence.
     */
    protected ArrayList<iMouseEventDelegate> mouseEventDelegates      = new ArrayList<iMouseEventDelegate>();
    protected ArrayList<iKeyboardEventDelegate> keyboardEventDelegates = new ArrayList<iKeyboardEventDelegate>();

    /**
     * Read only inside launch and launchByAttaching, so it must be set before either is called to
     * keep the context hidden.
     */
    public boolean     suppressShow = false;
    /**
     * Stays null when background.clear is not 1; setClearColor then has nothing to change and
     * returns false.
     */
    protected BasicUtilities.Clear clear;
    
    /**
     * primary launch method for GL applications in Innards.
     */
    public void launch() {
        Launcher launcher = Launcher.getLauncher();
        this.launcher = launcher;
        // Registration comes first and is undone by windowClosed, then redone by windowExposed.
        launcher.registerUpdateable(this);    // deregistered again in windowClosed()
        // The constructor receives this controller as its draw-request handler; the chained calls
        // return the same context and add the close and expose handlers.
        this.glContext = new TrivialGLContext(this).
                                                   handlesWindowClose(this).
                                                   handlesWindowExpose(this);
        
        final SwingWindow w = new SwingWindow("R1D1 GL Window");
        w.addViewFullWidthAndStretchy(this.glContext.getView());

        /* set initial state*/
        BasicContextIDManager.setCurrentContextFor(this.glContext);
        BasicTextures.registerNSImageLoader();
        // Must run before setup(): the default setup dereferences sceneList, which is null until
        // buildDefaultSceneList creates it.
        buildDefaultSceneList();
        setup();
        if(!this.suppressShow) {
            
            // Only a screen.full value of exactly 1 selects full screen. A missing property
            // defaults to 0, so the normal window is used unless forceFullScreen is set.
            boolean fullScreen = InnardsDefaults.getIntProperty("screen.full", 0) == 1 ? true : false;
            if((fullScreen)||(forceFullScreen)) {
                Log.println(" going full screen");
                this.glContext.showFullMainScrren();
            } else {
                this.glContext.show();
                Log.println(" force full <" + forceFullScreen+">");
            }
            
        }
        // Listeners are attached after the view exists and is shown.
        installAsNextResponder();
        // Pushes the current view size to the camera at once, so the viewport and aspect are right
        // before any frame-change callback arrives.
        frameChanged(glContext.getView().getSize());
    }

    /** launches using an existing context instead of opening a new window
     */
    public void launchByAttaching(TrivialGLContext context) {
        Launcher launcher = Launcher.getLauncher();
        this.launcher = launcher;
        launcher.registerUpdateable(this);    // deregistered again in windowClosed()
        this.glContext = context;
        // This context was built elsewhere, so the draw-request handler is assigned here rather
        // than through a constructor as in launch.
        this.glContext.handlesDrawRequest(this).
                                                   handlesWindowClose(this).
                                                   handlesWindowExpose(this);

        /* set initial state*/
        BasicContextIDManager.setCurrentContextFor(this.glContext);
        BasicTextures.registerNSImageLoader();
        buildDefaultSceneList();
        setup();
        if(!this.suppressShow) {
            if((InnardsDefaults.getIntProperty("screen.full",0) == 1)||(forceFullScreen)) {
                Log.println(" going full screen");
                this.glContext.showFullMainScrren();
            } else {
                this.glContext.show();
                Log.println(" force full <" + forceFullScreen+">");
            }
        }
        installAsNextResponder();
        frameChanged(glContext.getView().getSize());
    }

    /**
     * Prepare any models, textures, or whatever else is necessary for
     * this controller.
     */
    protected void setup() {
        // Default content preparation only lists the elements of the empty user scene list.
        // Override to add models and textures to sceneList.
        sceneList.listElements(" ");
    }

    protected void buildDefaultSceneList() {
        // The defaults give an opaque-clear blue-grey background (0.3, 0.3, 0.8, alpha 0.0). Each
        // channel can be overridden by its background property.
        final double r = InnardsDefaults.getDoubleProperty("background.red",0.3);
        final double g = InnardsDefaults.getDoubleProperty("background.green",0.3);
        final double b = InnardsDefaults.getDoubleProperty("background.blue",0.8);
        final double a = InnardsDefaults.getDoubleProperty("background.alpha",0.0);
        final boolean doClear = InnardsDefaults.getIntProperty("background.clear",1) == 1;

        this.camera = new BasicCamera();
        // instanceof is false only when glContext is null. In that case the camera is sized for a
        // 512x512 frame instead, giving an aspect of 1.0.
        if(this.glContext instanceof TrivialGLContext) {
            glContext.handlesFrameChange(this);
        } else {
            frameChanged(new Dimension(512,512));
        }
        // The root list gets Standard first, then Clear if enabled, then the camera. Content for
        // the scene belongs in the separate sceneList created below.
        this.rootSceneList = new BasicSceneList("camera ,clear, standard");
        this.rootSceneList.addChild(new BasicUtilities.Standard());
        if(doClear) {
            this.clear = new BasicUtilities.Clear(new Vec3(r,g,b),(float)a);
            this.rootSceneList.addChild(this.clear);
        }
        this.rootSceneList.addChild(this.camera);
        this.sceneList = new BasicSceneList("initial scene list");
    }

    protected void installAsNextResponder() {
        // Swing mouse, key and motion events from the view arrive at this controller's listener
        // methods, which relay them to the delegates.
        glContext.getView().addMouseListener(this);
        glContext.getView().addKeyListener(this);
        glContext.getView().addMouseMotionListener(this);
    }

    public void setWindowTitle(String title) {
        this.glContext.getWindow().setTitle(title);
    }

    public void showWindow() {
        this.glContext.show();
    }

    /**
     * Event handler.
     *
     * @param x The object generating the event.
     */
    public void windowClosed(Object x)  {
        // A second close notification finds the flag already false and does nothing, so the
        // launcher sees a single deregistration.
        if(windowVisible) {
            Log.println("deregistering glcontroller as updateable");
            this.launcher.deregisterUpdateable(this);
            windowVisible  = false;
        }
    }

    /**
     * Event handler.  Typically only called after a windowClosed().
     *
     * @param x The object generating the event.
     */
    public void windowExposed(Object x)  {
        // Only undoes a previous close, so an expose that arrives while already visible never adds
        // a second registration.
        if(!windowVisible) {
            Log.println("registering glcontroller as updateable");
            this.launcher.registerUpdateable(this);
            windowVisible  = true;
        }
    }


    /**
     * Returns whether the color was applied; false means clearing was disabled at scene-list build
     * time.
     */
    public boolean setClearColor(float r,float g,float b,float a) {
        if(this.clear != null) {
            this.clear.setClearColor(new Vec3(r,g,b),a);
            return true;
        }
        return false;
    }

    /** redraws the context while the window is visible
     */
    public void update() {
        // Normally only reached while visible, because windowClosed deregisters this controller
        // from the launcher; otherwise the call just logs.
        if(this.windowVisible) {
            this.glContext.display();
            if(! (glContext instanceof TrivialGLContext) ) {
                this.glContext.flushBuffer();
            }
        } else {
            Log.println("you are asking me to do a bad thing");
        }
    }

    public void draw() {
        // Makes this controller's context current before any scene element runs, so their
        // context-dependent state resolves against it.
        BasicContextIDManager.setCurrentContextFor(this.glContext);

        // Root list first: standard state, clear and camera are applied before user content is
        // drawn.
        this.rootSceneList.update();
        this.sceneList.update();

    }

    /** updates the camera viewport and aspect ratio
     *
     * @param r The bounds of the display frame
     */
    public void frameChanged(Dimension r)  {
        Log.println(ANSIColorUtils.yellow("frame"));
        // The camera is null until buildDefaultSceneList runs, so early frame notifications are
        // ignored. For an 800x600 frame the viewport is (0,0,800,600) and the aspect is 800/600 =
        // 1.333.
        if(this.camera != null) {
            float  width = (float)r.getWidth();
            float  height = (float)r.getHeight();
            this.camera.setViewport(0,0,(int)width,(int)height);
            this.camera.setAspect(width/height);
        }
    }



    public BasicCamera getCamera() {
        return this.camera;
    }

    public BasicSceneList getSceneList()  {
        return this.sceneList;
    }

    public BasicSceneList getRootSceneList()  {
        return this.rootSceneList;
    }


    /**
     * iMouseEventDispatcher interface.
     *
     * @param delegate The iMouseEventDelegate object to add to our list
     *      of delegates.
     */
    public void registerMouseEventDelegate(iMouseEventDelegate delegate) {
        mouseEventDelegates.add(delegate);
    }

    /**
     * iMouseEventDispatcher interface.
     *
     * @param delegate The iMouseEventDelegate object to remove from our
     * list of delegates
     */
    public void deregisterMouseEventDelegate(iMouseEventDelegate delegate)  {
        // ArrayList.remove returns false when the delegate was never registered, which trips the
        // debug assertion with the message below.
        boolean success = mouseEventDelegates.remove(delegate);
        Debug.doAssert(success,
                       "GLController reports it was asked to deregister an iMouseEventDelegate"+
                       " which was not previously registered.");
    }

    /**
     * iKeyboardEventDispatcher interface.
     *
     * @param delegate The iKeyboardEventDelegate object to add to our list
     *      of delegates.
     */
    public void registerKeyboardEventDelegate(iKeyboardEventDelegate delegate)  {
        keyboardEventDelegates.add(delegate);
        // After adding, logs every registered keyboard delegate, the new one included.
        Iterator<iKeyboardEventDelegate> iter = keyboardEventDelegates.iterator();
        while(iter.hasNext()) {
            iKeyboardEventDelegate d = iter.next();
            Log.println(d);
        }
    }

    /**
     * iKeyboardEventDispatcher interface.
     *
     * @param delegate The iKeyboardEventDelegate object to remove from our
     * list of delegates.
     */
    public void deregisterKeyboardEventDelegate(iKeyboardEventDelegate delegate)  {
        boolean success = keyboardEventDelegates.remove(delegate);
        Debug.doAssert(success,
                       "GLController reports it was asked to deregister an "+
                       "iKeyboardEventDelegate which was not previously "+
                       "registered.");
    }

    /**
     * iMouseEventDispatcher implementation.
     *
     * @param event Incoming MouseEvent from Swing UI.
     */
    protected void dispatchMouseEvent(MouseEvent event) {
        for(iMouseEventDelegate m:mouseEventDelegates) {
            // Each delegate gets the event plus this dispatcher, in registration order.
            m.handleMouseEvent(event,this);
        }
    }


    /**
     * iKeyboardEventDispatcher implementation.
     *
     * @param event Incoming KeyEvent from Swing UI.
     */
    protected void dispatchKeyboardEvent(KeyEvent event) {
        for(iKeyboardEventDelegate d:keyboardEventDelegates) {
            d.handleKeyboardEvent(event);
        }
    }



    public Vec3 deprojectToGroundPlane(MouseEvent mouseEvent) {
        // Ground plane coefficients with only the Y entry set, for the plane y = 0 through the
        // origin.
        final double[] ground = new double[]{0.0,1.0,0.0,0.0};
        return deprojectToGroundPlane(mouseEvent,ground);
    }

    public double[] getPlaneVisibleAndPerpendicularToCamera() {
        final TrivialGLContext glc = this.glContext;
        glc.lockFocus();
        // The camera query runs while the context's focus is held. The other plane and
        // unprojection helpers use the same bracket.
        final double[] p = this.camera.getVisblePlanePerpendicularToCamera();
        glc.unlockFocus();
        return p;
    }

    public double[] getPlaneVisibleAndPerpendicularToCamera(float distAlongViewDirectionMax) {
        final TrivialGLContext glc = this.glContext;
        glc.lockFocus();
        // Same as the overload above, but passes a maximum distance along the view direction to
        // the camera.
        final double[] p = this.camera.getVisblePlanePerpendicularToCamera(distAlongViewDirectionMax);
        glc.unlockFocus();
        return p;
    }

    public Vec3 deprojectToGroundPlane(MouseEvent mouseEvent,double[] ground) {
        // Returns null when glContext is null, so callers must check the result before using it.
        if(this.glContext instanceof TrivialGLContext) {
            final TrivialGLContext glc = this.glContext;

            Vec2 mouseDownPosition = new Vec2(mouseEvent.getX(),mouseEvent.getY());
            // Mouse coordinates are converted relative to the GL view before being unprojected
            // onto the plane.
            mouseDownPosition = SwingWidgetUtils.convertPointFromView(mouseDownPosition,glc.getView());
            return deprojectToGroundPlane(mouseDownPosition,ground);
        } else {
            return null;
        }
    }

    public Vec3 deprojectToGroundPlane(Vec2 p,double[] ground) {
        final TrivialGLContext glc = this.glContext;
        glc.lockFocus();
        // The camera intersects the screen point with the given plane and returns the world
        // position of that hit.
        Vec3 worldMouseDownPosition = this.camera.unProject(p.x(),p.y(),ground);
        glc.unlockFocus();
        return worldMouseDownPosition;
    }


    public void addMenuItem(String subMenuName,
                            String itemName,
                            Object callBackTarget,
                            String callBackMethodName,
                            int    updateDivisor) {
            // Passes the menu request to the launcher, including the update divisor.
            this.launcher.addMenuItem(subMenuName,itemName,callBackTarget,callBackMethodName,updateDivisor);
    }

    public void addMenuItem(String subMenuName,
                            String itemName,
                            String shortcutKey,
                            Object callBackTarget,
                            String callBackMethodName,
                            int    updateDivisor) {
            this.launcher.addMenuItem(subMenuName,itemName,shortcutKey,
                               callBackTarget,callBackMethodName,updateDivisor);
    }

    /** get the interval of the main clock loop
     */
    public double getMainTimerInterval() {
        return this.launcher.getMainTimerInterval();
    }
  
    public void registerUpdateable(iUpdateable target) {
        // Unlike this controller's own registration, targets added here are not removed or
        // re-added on window close or expose.
        this.launcher.registerUpdateable(target);
    }

    public void deregisterUpdateable(iUpdateable target) {
        this.launcher.deregisterUpdateable(target);
    }

    /** get the window visible flag
	 */
	public boolean isWindowVisible() {
		return this.windowVisible;
	}

    /** register an updateable with the given update divisor
	 */
	public void registerUpdateable(iUpdateable target,int updateDivisor) {
		this.launcher.registerUpdateable(target, updateDivisor);
	}

    public iGLContext getContext() {
		return this.glContext;
	}

    public void mouseClicked(MouseEvent e)  {
        dispatchMouseEvent(e);
    }

    public void mousePressed(MouseEvent e)  {
         dispatchMouseEvent(e);
    }

    public void mouseReleased(MouseEvent e)  {
         dispatchMouseEvent(e);
    }

    public void mouseEntered(MouseEvent e)  {
         dispatchMouseEvent(e);
    }

    public void mouseExited(MouseEvent e)  {
        dispatchMouseEvent(e);
    }

    public void mouseDragged(MouseEvent e)  {
        dispatchMouseEvent(e);
    }

    /**
     * Plain moves are not dispatched, so mouse delegates see drags, clicks, presses, releases and
     * enter/exit, but not hover motion.
     */
    public void mouseMoved(MouseEvent e)  {
    }

    public void keyTyped(KeyEvent e)  {
        // All three key callbacks are relayed. Swing fires keyTyped only for keys that produce a
        // character, so delegates may see a press and release with or without a typed event
        // between them.
        dispatchKeyboardEvent(e);
    }

    public void keyPressed(KeyEvent e)  {
        dispatchKeyboardEvent(e);
    }

    public void keyReleased(KeyEvent e)  {
        dispatchKeyboardEvent(e);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector reclaims this controller, and only logs.
        Log.println(" GLController got finalized. This is almost never good");
    }
}
