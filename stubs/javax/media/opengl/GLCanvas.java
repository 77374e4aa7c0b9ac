package javax.media.opengl;

import java.awt.Canvas;

/**
 * Stand-in for JOGL 1's javax.media.opengl.GLCanvas (the renderer is not rebuilt): a plain AWT
 * Canvas with a GLContext whose GL draws nothing. Windows show it as an empty area.
 */
public class GLCanvas extends Canvas
{
  private final GLContext context=new GLContext();

  public GLCanvas()
  {
  }

  public GLContext getContext()
  {
    return context;
  }

  public GL getGL()
  {
    return context.getGL();
  }

  /** Shows what has been drawn; the GL draws nothing, so there is nothing to show. */
  public void swapBuffers()
  {
  }
}
