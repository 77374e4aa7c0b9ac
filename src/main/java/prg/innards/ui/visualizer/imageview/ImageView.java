package prg.innards.ui.visualizer.imageview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.swing.JPanel;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.basic.AdvancedTextures;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.graphics.geometry.Plane;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.QTVideo;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.image.ImageBuffer;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;
import prg.innards.util.FrameBuffer;

/**
 * A convenience class to view a variety of image objects.
 */
public class ImageView extends JPanel implements SwingWindow.IncompatibleWithScrollBars {
    Plane plane;
    BasicTextures.BaseTexture texture = null;
    BasicGeometry geometry;
    /**
     * Root list order is Standard, then Clear (only when enabled), then the camera. Content goes
     * in the separate sceneList created at the end.
     */
    GLController glc = new GLController() {
        protected void buildDefaultSceneList() {

            // Read defaults for background color, alpha, and clearing/do not clearing.
            double r = InnardsDefaults.getDoubleProperty("background.red", 0.3d);
            double g = InnardsDefaults.getDoubleProperty("background.green", 0.3d);
            double b = InnardsDefaults.getDoubleProperty("background.blue", 0.8d);
            double a = InnardsDefaults.getDoubleProperty("background.alpha", 0.0d);

            // Clearing is on only when the property is exactly 1. Any other integer turns it off.
            boolean doClear = InnardsDefaults.getIntProperty("background.clear",1)==1;

            // The camera frame of -1..1 on both axes matches the plane corners at ±1 set in the
            // constructor, so the image fills the view.
            camera = new Camera2D();
            ( (Camera2D)camera ).setFrame(-1,1,-1,1);
            // A TrivialGLContext handles frame changes for us; otherwise give the camera a default frame.
            if (glContext instanceof TrivialGLContext) {
                glContext.handlesFrameChange(this);
            } else
                frameChanged(new Dimension(512, 512)); // Default image given to camera.
            rootSceneList = new BasicSceneList("camera ,clear, standard");
            rootSceneList.addChild(new BasicUtilities.Standard());
            if (doClear) {
                clear = new BasicUtilities.Clear(new Vec3(r, g, b), (float) a);
                rootSceneList.addChild(clear);
            }
            rootSceneList.addChild(camera);
            // Set the initial scene list.
            sceneList = new BasicSceneList("initial scene list");
        }
    };

    /**
     * Creates the view, either in its own window or as a panel holding the GL canvas.
     */
    public ImageView(String name, boolean inAWindow) {
        // This is set before launch() so it is already in place when the controller starts.
        if (!inAWindow) {
            glc.suppressShow = true;
        }
        glc.launch();

        ((TrivialGLContext) glc.getContext()).getWindow().setTitle(name);

        // The hierarchy is sceneList > program > geometry > plane > texture. setImage swaps only
        // the plane's children.
        final BasicProgram.SimpleVertexProgram program = new BasicShaderLibrary().ndcWithVertexColor(1, 1, 1, 1);
        geometry = new BasicGeometry();

        glc.getSceneList().addChild(program);
        program.addChild(geometry);

        // The initial 360x240 texture size holds until the first setImage.
        plane = new Plane(geometry, "image plane", new BasicUtilities.Position(new Vec3(0, 0, 0)), 2.1f, 2.1f)
                .texture(360, 240);
        float size = 1.0f;
        // These corners replace the plane's vertices and span exactly the camera frame of -1..1.
        plane.vertex()
                .put(new float[]{-size, size, 0})
                .put(new float[]{-size, -size, 0})
                .put(new float[]{size, size, 0})
                .put(new float[]{size, -size, 0});
        geometry.addChild(plane);
        // All vertices are set to white and fully opaque.
        BasicShaderLibrary.allVertexColor(plane, 1, 1, 1, 1);

        // When embedded, the GL canvas is moved into this panel and its original window is closed.
        // SwingWindow needs closeDisregardingMode; other frames are disposed.
        if (!inAWindow) {
            Frame w = ((TrivialGLContext) glc.getContext()).getWindow();
            GLCanvas glView = ((TrivialGLContext) glc.getContext()).getView();
            glView.setMinimumSize(new Dimension(30, 30));

            this.setLayout(new BorderLayout());
            add(glView, BorderLayout.CENTER);

            if (w instanceof SwingWindow) {
                ( (SwingWindow)w).closeDisregardingMode();
            } else {
                w.dispose();
            }
        }
    }


    public void update() {
        glc.update();
    }


    public ImageView setImage(ImageBuffer img) {
        // Old textures are removed before the new one is added, so the plane always holds at most
        // one texture child.
        plane.removeAllChildren();
        plane.texture(img.getWidth(), img.getHeight());
        BasicTextures.ImageBufferTexture imgTexture = new BasicTextures.ImageBufferTexture(img);
        plane.addChild(imgTexture);
        texture = imgTexture;
        imgTexture.gl_texture_mag_filter(GL.GL_LINEAR);
        imgTexture.gl_texture_min_filter(GL.GL_LINEAR);
        // display() runs at once, so the new image appears without waiting for the GL loop.
        glc.getContext().display();

        return this;
    }

    public ImageView setImage(FrameBuffer buffer) {
        plane.removeAllChildren();
        plane.texture(buffer.w, buffer.h);
        BasicTextures.FrameBufferTexture frameBufferTexture = new BasicTextures.FrameBufferTexture("ImageView texture", buffer.w, buffer.h, buffer.data);
        plane.addChild(frameBufferTexture);
        texture = frameBufferTexture;
        frameBufferTexture.gl_texture_mag_filter(GL.GL_LINEAR);
        frameBufferTexture.gl_texture_min_filter(GL.GL_LINEAR);
        glc.getContext().display();

        return this;
    }

    /**
     * Install an "existing" (meaning it is already set up) texture in the view.
     *
     * @param w width in pixels in texture.
     * @param h height in pixels in texture.
     * @return the view on which this was called, fluid interface style.
     */
    public ImageView setImage(BasicTextures.BaseTexture frameBufferTexture, int w, int h) {
        return setImage(frameBufferTexture, w, h, 1.0f, false, false);
    }

    /**
     * Install an "existing" (meaning it is already set up) texture in the view.
     *
     * @param w width in pixels in texture.
     * @param h height in pixels in texture.
     * @param mirrored set this to true to get a mirrored display of the image
     * @return the view on which this was called, fluid interface style.
     */
    public ImageView setImage(BasicTextures.BaseTexture frameBufferTexture, int w, int h, float par, boolean mirrored) {
        return setImage(frameBufferTexture, w, h, par, mirrored, false);
    }

    /**
     * Install an "existing" (meaning it is already set up) texture in the view.
     *
     * @param w width in pixels in texture.
     * @param h height in pixels in texture.
     * @param mirrored set this to true to get a mirrored display of the image
     * @return the view on which this was called, fluid interface style.
     */
    public ImageView setImage(BasicTextures.BaseTexture frameBufferTexture, int w, int h, float par, boolean mirrored, boolean upsideDown) {
        // The four flag combinations map to four texture-coordinate layouts, all sized w by h.
        if (mirrored) {
            if (upsideDown) {
                plane.textureMirroredUpsidedown(w, h);
            } else {
                plane.textureMirrored(w, h);
            }
        } else {
            if (upsideDown) {
                plane.textureUpsideDown(w, h);
            } else {
                plane.texture(w, h);
            }
        }
        // The texture coordinates are set first, then the texture is swapped, then the filters are
        // set and the view is redrawn.
        plane.removeAllChildren();
        plane.addChild(frameBufferTexture);
        texture = frameBufferTexture;
        frameBufferTexture.gl_texture_mag_filter(GL.GL_LINEAR);
        frameBufferTexture.gl_texture_min_filter(GL.GL_LINEAR);
        glc.getContext().display();
        return this;
    }

    public BasicTextures.BaseTexture getTexture()
    {
        // Returns null until one of the setImage or setMovie methods has run.
        return this.texture;
    }

    public Plane getPlane()
    {
        return this.plane;
    }

    /**
     * Display the specified movie in this ImageView.
     *
     * After running this method, the movie is installed in the view, and you should
     * let the program provide time to the GL loop to make it display.
     *
     * @param fileName the name of the movie to display.
     * @return the QTVideo object that was opened.
     */
    public QTVideo setMovie(String fileName) {
        return setMovie(fileName, 1.0f, false);
    }

    public QTVideo setMovie(AdvancedTextures.FastQTVideoTexture movieTexture) {
        QTVideo movie = movieTexture.getVideo();
        // This uses a pixel aspect of 1 and no mirroring.
        setImage(movieTexture, movie.getWidth(), movie.getHeight(), 1.0f, false);
        return movie;
    }

    public QTVideo setMovie(AdvancedTextures.FastQTVideoTexture movieTexture, float par, boolean mirror, boolean upsideDown) {
        QTVideo movie = movieTexture.getVideo();
        setImage(movieTexture, movie.getWidth(), movie.getHeight(), par, mirror, upsideDown);
        return movie;
    }

    public QTVideo setMovie(String fileName, float par, boolean mirror) {
        AdvancedTextures.FastQTVideoTexture movieTexture = new AdvancedTextures.FastQTVideoTexture(fileName);
        QTVideo movie = movieTexture.getVideo();
        setImage(movieTexture, movie.getWidth(), movie.getHeight(), par, mirror);
        return movie;
    }

    public QTVideo setMovie(String fileName, float par, boolean mirror, boolean upsideDown) {
        AdvancedTextures.FastQTVideoTexture movieTexture = new AdvancedTextures.FastQTVideoTexture(fileName);
        QTVideo movie = movieTexture.getVideo();

        setImage(movieTexture, movie.getWidth(), movie.getHeight(), par, mirror, upsideDown);
        return movie;
    }


    /**
     * Display the specified image in this ImageView.
     *
     * After running this method, the image is installed in the view, and you should
     * let the program provide time to the GL loop to make it display.
     *
     * @param imageName the name of the image to display.
     * @return this view, fluid interface style
     */
    public ImageView setImage(String imageName) {
        BasicTextures.TextureFromQTImage qtt = BasicTextures.TextureFromQTImage.getTexture(imageName);
        // The size is taken from the loaded image's pixel dimensions.
        setImage(qtt, qtt.getImage().pixelsWide(), qtt.getImage().pixelsHigh(), 1.0f, false);
        return this;
    }

    public GLController getGLController() {
        return glc;
    }

    /**
     * Refresh the display current texture's data.
     * <p/>
     * Implemented for ImageBufferTexture only.
     */
     public void refresh() {
        // Only an ImageBufferTexture is marked dirty. For any other texture this does nothing.
        if (texture instanceof BasicTextures.ImageBufferTexture) {
            ((BasicTextures.ImageBufferTexture) texture).dirty();
        }
    }


    /**
     * Set the size of the underlying frame to the specified width and height.
     *
     * After running this, you may want to call the display() method of the GLController corresponding
     * to this view.
     *
     * @param width the desired width in pixels.
     * @param height the desired height in pixels.
     */
    public void setFrameSize(int width, int height) {
        ((TrivialGLContext)getGLController().getContext()).getWindow().setSize(width,height);
    }

}
