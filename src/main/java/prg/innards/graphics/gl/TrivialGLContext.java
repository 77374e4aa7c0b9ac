package prg.innards.graphics.gl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLCanvas;

import prg.innards.ui.SwingWindow;
import prg.innards.util.log.Log;

/**
 * The desktop GL context: a GL view (a GLCanvas) and the window that holds it. display() draws
 * through the draw handler at once; the view's size changes go to the frame-change handler, and
 * the holding window being hidden or disposed of, and shown again, go to the close and expose
 * handlers. Whoever builds the context puts the view into a window (GLController puts it into a
 * SwingWindow); the context follows the view if it is moved to another window.
 */
public class TrivialGLContext implements iGLContext {

    protected GLCanvas view;
    protected iHandlesDrawRequest drawHandler;
    protected iHandlesFrameChange frameChangeHandler;
    protected iHandlesWindowClose windowCloseHandler;
    protected iHandlesWindowExpose windowExposeHandler;
    /**
     * The window the close and expose listeners are attached to: the frame that holds the view.
     */
    protected Frame watchedWindow;
    /**
     * lockFocus() calls not yet matched by unlockFocus(); the view's context is released when
     * this drops back to 0.
     */
    protected int focusDepth = 0;

    protected final ComponentAdapter windowVisibilityListener = new ComponentAdapter() {
        public void componentHidden(ComponentEvent e) {
            if (windowCloseHandler != null) windowCloseHandler.windowClosed(e.getComponent());
        }

        public void componentShown(ComponentEvent e) {
            if (windowExposeHandler != null) windowExposeHandler.windowExposed(e.getComponent());
        }
    };

    protected final WindowAdapter windowDisposalListener = new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
            if (windowCloseHandler != null) windowCloseHandler.windowClosed(e.getWindow());
        }
    };

    public TrivialGLContext(iHandlesDrawRequest drawHandler) {
        this.drawHandler = drawHandler;
        this.view = new GLCanvas();
        // A canvas has no size of its own; this is what the window packs it to.
        view.setPreferredSize(new Dimension(640, 480));
        view.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (frameChangeHandler != null) frameChangeHandler.frameChanged(view.getSize());
            }
        });
        view.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) watchWindow(getWindow());
            }
        });
    }

    public TrivialGLContext handlesDrawRequest(iHandlesDrawRequest h) {
        drawHandler = h;
        return this;
    }

    public TrivialGLContext handlesFrameChange(iHandlesFrameChange h) {
        frameChangeHandler = h;
        return this;
    }

    public TrivialGLContext handlesWindowClose(iHandlesWindowClose h) {
        windowCloseHandler = h;
        return this;
    }

    public TrivialGLContext handlesWindowExpose(iHandlesWindowExpose h) {
        windowExposeHandler = h;
        return this;
    }

    public GLCanvas getView() {
        return view;
    }

    /**
     * @return the frame that holds the view, or null while the view is in none.
     */
    public Frame getWindow() {
        Component c = view;
        while (c != null && !(c instanceof Frame)) c = c.getParent();
        return (Frame)c;
    }

    /**
     * Moves the close and expose listeners to the window that now holds the view.
     */
    protected void watchWindow(Frame w) {
        if (w == watchedWindow) return;
        if (watchedWindow != null) {
            watchedWindow.removeComponentListener(windowVisibilityListener);
            watchedWindow.removeWindowListener(windowDisposalListener);
        }
        watchedWindow = w;
        if (w != null) {
            w.addComponentListener(windowVisibilityListener);
            w.addWindowListener(windowDisposalListener);
        }
    }

    /**
     * Shows the window holding the view.
     */
    public void show() {
        Frame w = getWindow();
        if (w == null) {
            Log.println("TrivialGLContext: the GL view is in no window yet, so there is nothing to show");
            return;
        }
        if (w instanceof SwingWindow) {
            ((SwingWindow)w).showWindow();
        } else {
            w.setVisible(true);
            w.toFront();
        }
    }

    /**
     * Shows the window holding the view over the whole main screen.
     */
    public void showFullMainScrren() {
        Frame w = getWindow();
        if (w == null) {
            Log.println("TrivialGLContext: the GL view is in no window yet, so there is nothing to show");
            return;
        }
        GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(w);
        w.setVisible(true);
    }

    /**
     * Runs the draw handler's draw() now, with the view's context current.
     */
    public void display() {
        if (drawHandler == null) return;
        lockFocus();
        try {
            drawHandler.draw();
        } finally {
            unlockFocus();
        }
    }

    /**
     * Pushes what has been drawn to the view.
     */
    public void flushBuffer() {
        lockFocus();
        try {
            GL.getCurrentGL().glFlush();
            view.swapBuffers();
        } finally {
            unlockFocus();
        }
    }

    /**
     * Makes the view's GL context current on this thread. Calls nest; each must be matched by
     * unlockFocus().
     */
    public void lockFocus() {
        if (focusDepth++ == 0) view.getContext().makeCurrent();
    }

    public void unlockFocus() {
        if (focusDepth > 0 && --focusDepth == 0) view.getContext().release();
    }
}
