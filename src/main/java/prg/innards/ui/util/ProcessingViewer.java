package prg.innards.ui.util;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.SwingWindow;

import processing.core.PApplet;

/**
 * builds a simple processing viewer application. Automatically registers the
 * updateable that will do the drawing calls.
 * 
 * @see processing.core.PApplet
 * 
 */
public class ProcessingViewer implements iUpdateable
{
    private PApplet sketch;
    private SwingWindow window;
    private boolean skipDrawingIfHidden = false;
    
    public ProcessingViewer (PApplet processing_sketch) {
      this(processing_sketch, "Processing Window",false);
    }

    public ProcessingViewer(PApplet processing_sketch, boolean fullscreen) {
        this(processing_sketch, "Processing Window", fullscreen);
    }

    public ProcessingViewer(PApplet processing_sketch, String window_name) {
        this(processing_sketch, window_name, false);
    }

    public ProcessingViewer(PApplet processing_sketch, String window_name, boolean full_screen) {

        sketch = processing_sketch;
        window = new SwingWindow(window_name, true, full_screen);
        // Registering makes the launcher call update(), which is what drives drawing.
        Launcher.getLauncher().registerUpdateable(this);

        // the sketch fills the whole window
        sketch.init();
        window.addViewFullWidthAndStretchy(sketch);
    }
    
    public void setSkipDrawingIfHidden(boolean skipDrawingIfHidden) {
        this.skipDrawingIfHidden = skipDrawingIfHidden;
    }

    public SwingWindow getWindow() {
        return window;
    }

    public PApplet getSketch() {
        return sketch;
    }

    public void setFullScreen() {
        }

    /**
     * Runs each tick: applies a pending resize, sizes the window around the first two frames,
     * draws, and gives the sketch focus on the first frame.
     */
    public void update()
    {

        // if we're changing a frame size, the resize will be applied AFTER this
        // update() method, so we wait on the frame count

        if (sketch.resizeRequest)
        {
            System.out.println("Resizing renderer");
            sketch.resizeRenderer(sketch.resizeWidth, sketch.resizeHeight);

            // if we don't explictly do this, you overlap with the window border
            window.setSize(sketch.resizeWidth + 10, sketch.resizeHeight + 30);
            // Cleared so that a request is applied only once.
            sketch.resizeRequest = false;
        }

        // Frame 1 oversizes the window, then frame 2 fits it. A 640x480 sketch gives 740x580 and
        // then 650x510.
        if (sketch.frameCount == 1)
            window.setSize(sketch.width+100, sketch.height+100);
        if (sketch.frameCount == 2) // The 10, 30 is just window border
                                    // silliness, not necessarily ideal
            window.setSize(sketch.width + 10, sketch.height + 30);
        
        // Drawing is skipped only when skipping is enabled and the window is hidden.
        if (!skipDrawingIfHidden || window.isVisible())
            sketch.handleDraw();

        // in order for the keyboard to work, the sketch needs focus...
        if (sketch.frameCount == 1)
        {
            sketch.requestFocus();
        }
    }
}
