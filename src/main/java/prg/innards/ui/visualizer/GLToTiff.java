/*
 * Captures the pixels of an OpenGL canvas or of a TrivialGLContext and writes them to a numbered
 * or time-stamped image file: PNG normally, JPEG when compressing. getDataForView does the read
 * with glReadPixels into a reused direct buffer. getDataForContext and the save methods add
 * sizing, locking and naming around that read, and getFilename picks a file name not yet in use.
 * The nested TiffSaverMenuItem is what addMenuItem registers: its menu commands save one picture
 * or start and stop a stream, and the launcher's calls to its update() write the stream frames.
 */
package prg.innards.ui.visualizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.graphics.gl.iGLContext;
import prg.innards.image.ImageTools;
import prg.innards.ui.swingwidgets.SwingInformationalDialog;
import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;

/**
 * Reads the pixels of a GL view or an iGLContext and saves them as an image
 * file (PNG, or JPEG when compressing).
 * 
 * <br>
 * <br>
 * Multiple writings go to numbered (or dated) files in the folder given by
 * GLToTiff.outputFolder, or in the current directory.
 */

public class GLToTiff
{

    /**
     * Where to get the picture from. Set via the constructor.
     */
    protected iGLContext glContext;
    /**
     * Direct pixel buffer kept across reads; it is replaced only when a larger view is read, and
     * otherwise reused with its limit trimmed to the current frame.
     */
    protected ByteBuffer buffer;

    protected boolean compress = false;

    /**
     * When true, getFilename stamps names with the current time instead of a running counter;
     * nothing shown here sets it.
     */
    protected boolean saveUsingDate = false;

    public GLToTiff()
    {
    };

    public GLToTiff(boolean compress)
    {
        this.compress = compress;
    }

    public GLToTiff(iGLContext context)
    {
        glContext = context;
    }

    /**
     * Call glReadPixels, reading an RGBA stream (length = 4*width*height) from
     * the given GL. Whether this can be done with the full specified view
     * depends on the graphics card, probably.
     * 
     * @param gl
     *            the GL to read from
     * @param width
     *            the width of the stream you want
     * @param height
     *            the height of the stream you want
     * @return a FrameBuffer wrapping the (reused) pixel buffer,
     *         width*height*4 bytes long
     */

    public FrameBuffer getDataForView(GL gl, int width, int height)
    {
        Log.println("width:"+width+", height:"+height+" its possible this will fail if these aren't multiples of 8??");
        // The length is four bytes per pixel, so a 640 by 480 view needs 1,228,800 bytes.
        int[] rgbData = new int[width * height * 4];

        // A new buffer is allocated only when the current one is missing or too small, in native
        // byte order for GL; otherwise the old buffer is reused with its limit set to this frame's
        // length.
        if (buffer == null || buffer.capacity() < rgbData.length)
            buffer = ByteBuffer.allocateDirect(rgbData.length).order(ByteOrder.nativeOrder());
        else
            buffer.limit(rgbData.length);

        // Packing settings are reset so rows come back tightly packed, starting at pixel 0 and row
        // 0; with 4-byte BGRA pixels, an alignment of 4 never adds row padding.
        gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 4);
        gl.glPixelStorei(GL.GL_PACK_SKIP_PIXELS, 0);
        gl.glPixelStorei(GL.GL_PACK_ROW_LENGTH, 0);
        gl.glPixelStorei(GL.GL_PACK_SKIP_ROWS, 0);

        // The read starts at the lower-left corner, so the first row in the buffer is the bottom
        // of the view, in BGRA byte order.
        gl.glReadPixels(0, 0, width, height, GL.GL_BGRA, GL.GL_UNSIGNED_BYTE, buffer);

        FrameBuffer fb = new FrameBuffer(width, height, buffer);
        return fb;
    }

    /**
     * calculate the height/width and buffer, and convert into a FrameBuffer
     * 
     * Only works if the context is a TrivialGLContext; otherwise returns null.
     * 
     * @return the pixels of the context's view, or null
     */
    public FrameBuffer getDataForContext()
    {
        // Only a TrivialGLContext exposes a view to take the size from; any other context,
        // including null, logs a line and yields null.
        if (glContext instanceof TrivialGLContext)
        {

            int width = ((TrivialGLContext) glContext).getView().getWidth();
            int height = ((TrivialGLContext) glContext).getView().getHeight();

            // the context is locked while the pixels are read
            ((TrivialGLContext) glContext).lockFocus();

            // Focus is held while the pixels are read, so the current GL belongs to this context;
            // the lock is released before returning.
            prg.innards.graphics.gl.GL gl = prg.innards.graphics.gl.GL.getCurrentGL();
            FrameBuffer fb = getDataForView(gl, width, height);
            ((TrivialGLContext) glContext).unlockFocus();
            return fb;
        }
        else
        {
            Log.println("Do not know how to find height/width of " + glContext);
            return null;
        }
    }

    public void save(String filename)
    {
        // The pixels are read before the name is picked, and a null name gets a fresh one from
        // getFilename.
        FrameBuffer data = getDataForContext();
        if (filename == null)
            filename = getFilename();

        ImageTools.saveImage(data, filename);
    }

    
    public void save(String filename, FrameBuffer data)
    {
        if (filename == null)
            filename = getFilename();
        boolean writeSuccess = false;
        ImageTools.saveImage(data, filename);
        
        Log.println("wrote <" + filename + ">");
        
    }
    
    
    

    /**
     * A convenience to add menu items that save the top GL view as an image.
     */
    public static TiffSaverMenuItem addMenuItem()
    {
        return addMenuItem(false);
    }

    public static TiffSaverMenuItem addMenuItem(boolean compress)
    {
        return addMenuItem(compress, null);
    }

    public static TiffSaverMenuItem addMenuItem(boolean compress, GLController saveMe)
    {

        GLCanvas canvas = null;
        // With a controller given, its context is cast to TrivialGLContext and its canvas is fixed
        // into the menu item; without one, the item looks for a GL view in the active window each
        // time it is used.
        if (saveMe != null)
            canvas = ((TrivialGLContext) saveMe.getContext()).getView();

        TiffSaverMenuItem tsmi = new TiffSaverMenuItem(compress, canvas);

        // This only sets the menu labels; the file extension comes from GLToTiff's own compress
        // flag, which gives .jpg or .png.
        String filetype = compress ? "jpg" : "Tiff";

        if (saveMe == null)
        {
            // Each entry passes tsmi together with a string that matches the name of one of the
            // TiffSaverMenuItem methods below.
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save Top GL", "Save Top As " + filetype + "..." }, null,
                    tsmi, "saveAsTiff", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save Top GL", "Start Top saving " + filetype + " Stream" }, null,
                    tsmi, "startSavingAsTiff", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save Top GL", "Start Top saving (1 Sec interval) " + filetype + " Stream" }, null,
                    tsmi, "startSavingAsTiff1Sec", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save Top GL", "Stop Top saving " + filetype + " Stream" }, null,
                    tsmi, "stopTiffStream", 0);

        } else {
            // Items for a given controller go under a submenu named after its window title, so
            // each controller gets its own set.
            String windowName = ((TrivialGLContext) saveMe.getContext()).getWindow().getTitle();
            
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save \""+windowName+"\"", "Save " + windowName + " As " + filetype + "..." }, null,
                    tsmi, "saveAsTiff", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save \""+windowName+"\"", "Start saving " + filetype + " Stream from " + windowName }, null,
                    tsmi, "startSavingAsTiff", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers", "Save \""+windowName+"\"", "Start saving (1 Sec interval) from " + windowName+" as" + filetype + " Stream" }, null,
                    tsmi, "startSavingAsTiff1Sec", 0);
    
            Launcher.getLauncher().addMenuItem(
                    new String[]
                    { "Visualizers","Save \""+windowName+"\"",  "Stop saving " + filetype + " Stream from " + windowName }, null,
                    tsmi, "stopTiffStream", 0);
            
        }

        
        // Registering the item lets the launcher call its update(), which is the only place stream
        // frames are written.
        Launcher.getLauncher().registerUpdateable(tsmi);
        return tsmi;
    }

    /**
     * Counter for numbered names; it only grows, so names already handed out in this run are not
     * tried again.
     */
    int lastWritten = 0;

    /**
     * Returns the path of a file that does not exist yet in the output folder.
     * Not thread safe.
     */
    public String getFilename()
    {
        String base = "SavedTiff";
        // The folder comes from the GLToTiff.outputFolder property. If the property is unset, or
        // names something that is not a directory, the current directory is used, and the second
        // case also logs a line.
        String dir = InnardsDefaults.getDirProperty("GLToTiff.outputFolder", null);
        File d = null;
        if (dir != null)
        {
            d = new File(dir);
            if (!d.isDirectory())
                Log.println("Cannot find directory \"" + dir + "\" specified in GLToTiff.outputFolder, using \".\"");
        }

        if (d == null || !d.isDirectory())
            d = new File(".");

        File f = null;
        if (saveUsingDate)
        {
            Calendar cal = GregorianCalendar.getInstance();

            // The month gets 1 added because Calendar months count from 0.
            String dateString = cal.get(GregorianCalendar.YEAR) + "_"
                    + (cal.get(GregorianCalendar.MONTH) + 1) + "_"
                    + cal.get(GregorianCalendar.DATE) + "_"
                    + cal.get(GregorianCalendar.HOUR_OF_DAY) + "_"
                    + cal.get(GregorianCalendar.MINUTE) + "_"
                    + cal.get(GregorianCalendar.SECOND) + "_"
                    + cal.get(GregorianCalendar.MILLISECOND);

            int numIdentical = 0;
            // If the name clashes within the same millisecond, a suffix _1, _2 and so on is added
            // until the name is free.
            while (f == null || f.exists())
            {
                f = new File(d, base
                        + "_"
                        + dateString
                        + (numIdentical == 0 ? "" : "_" + numIdentical)
                        + (compress ? ".jpg" : ".png"));
                numIdentical++;
            }
        }
        else
        {
            // For example, with lastWritten at 0 and SavedTiff0.png already present,
            // SavedTiff1.png is returned and lastWritten ends at 2.
            while (f == null || f.exists())
                f = new File(d, base + (lastWritten++) + (compress ? ".jpg" : ".png"));

        }

        return f.getAbsolutePath();
    }

    /**
     * Menu target for saving a GL canvas: either the one fixed at construction or the first one
     * found in the active window.
     */
    public static class TiffSaverMenuItem implements iUpdateable
    {
        GLToTiff gl2Tiff;
        FrameBuffer data;
        boolean compress;

        GLCanvas paramView; // the view to save, if one was given
        /**
         * Non-null only while a stream runs; update() saves from it, and stopTiffStream clears it.
         */
        protected GLCanvas cachedViewForStream; // for stream opt

        long lastTimeImageWasSaved;

        public TiffSaverMenuItem(boolean compress, GLCanvas paramCanvas)
        {
            this.compress = compress;

            if (paramCanvas != null)
                paramView = paramCanvas;
        }

        protected Frame getActiveFrame()
        {
            Frame activeFrame = null;

            // Returns the first active frame, or null if none is active; in that case
            // findTheGLView returns null and the user gets an error dialog.
            for (Frame frame : Frame.getFrames())
                if (frame.isActive())
                {
                    activeFrame = frame;
                    break;
                }
            return activeFrame;
        }

        public void saveAsTiff()
        {

            GLCanvas view;
            if (paramView == null)
            {
                // try to do something
                Frame activeFrame = getActiveFrame();
                view = findTheGLView(activeFrame);
            }
            else
                view = paramView;

            // now null means no GL view

            if (view == null)
            {
                new SwingInformationalDialog("Error", "Main Window does not have a GL View");
                return;
            }
            if (gl2Tiff == null)
                gl2Tiff = new GLToTiff(compress);

            // The canvas's context is made current around the read and released afterwards, so the
            // pixels come from this canvas.
            view.getContext().makeCurrent();
            GL gl = view.getGL();
            data = gl2Tiff.getDataForView(gl, view.getWidth(), view.getHeight());
            view.getContext().release();
            gl2Tiff.save(gl2Tiff.getFilename(), data);

        }

        public void startSavingAsTiff1Sec() {
            startSavingAsTiff(1000);
        }
        public void startSavingAsTiff() {
            startSavingAsTiff(0);
        }

        /**
         * Any previous stream is stopped first, and the converter is created before a view is
         * cached, so update() never sees a cached view without a converter.
         */
        public void startSavingAsTiff(long minTimeBetweenPicsMS) {
            timeBetweenImagesMS = minTimeBetweenPicsMS;
            stopTiffStream();
            if (gl2Tiff == null)
                gl2Tiff = new GLToTiff(compress);

            if (paramView == null)
            {
                // try to do something
                Frame activeFrame = getActiveFrame();
                GLCanvas view = findTheGLView(activeFrame);

                // If no GL view is found, a dialog is shown and the stream stays stopped.
                if (view == null)
                    new SwingInformationalDialog("Error", "Main Window does not have a GL View");
                else
                    cachedViewForStream = view;
            }
            else
                cachedViewForStream = paramView;

        }

        
        long  timeBetweenImagesMS = 0;
        public void update()
        {
            long curTime = System.currentTimeMillis();
            
            // lastTimeImageWasSaved starts at 0, so the first update after a start saves at once.
            // After that the gap must exceed the interval: with 1000 ms and a save at time t, the
            // next save comes at t+1001 or later. With 0, any update at least 1 ms after the last
            // save writes a frame.
            if (cachedViewForStream != null && curTime - lastTimeImageWasSaved > timeBetweenImagesMS )
            {
                cachedViewForStream.getContext().makeCurrent();
                GL gl = cachedViewForStream.getGL();
                data = gl2Tiff.getDataForView(gl, cachedViewForStream.getWidth(),
                        cachedViewForStream.getHeight());
                cachedViewForStream.getContext().release();
                gl2Tiff.save(gl2Tiff.getFilename(), data);
                
                lastTimeImageWasSaved = curTime;
            }

        }

        public void stopTiffStream()
        {
            cachedViewForStream = null;
        }

        
        public GLCanvas findTheGLView(Component c)
        {
            // Depth-first search through the component tree that returns the first GLCanvas met in
            // child order, or null if there is none.
            if (c == null)
                return null;

            if (c instanceof GLCanvas)
                return (GLCanvas) c;

            else if (c instanceof Container)
                for (Component comp : ((Container) c).getComponents())
                {
                    GLCanvas canvas;
                    if ((canvas = findTheGLView(comp)) != null)
                        return canvas;
                }
            return null;

        }
    }

}
