package prg.innards.graphics.gl;

import java.awt.Dimension;

/**
 * A GL drawing surface and the callbacks it makes to whoever draws into it.
 */
public interface iGLContext {

    /**
     * Draws the surface now: the draw handler's draw() runs before this returns.
     */
    void display();

    /**
     * Draws into the surface when asked to.
     */
    public interface iHandlesDrawRequest {
        void draw();
    }

    /**
     * Told the new size of the surface whenever it changes.
     */
    public interface iHandlesFrameChange {
        void frameChanged(Dimension size);
    }

    /**
     * Told when the window holding the surface is closed or hidden.
     */
    public interface iHandlesWindowClose {
        void windowClosed(Object window);
    }

    /**
     * Told when the window holding the surface is shown again.
     */
    public interface iHandlesWindowExpose {
        void windowExposed(Object window);
    }
}
