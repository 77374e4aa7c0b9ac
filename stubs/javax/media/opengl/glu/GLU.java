package javax.media.opengl.glu;

/**
 * Stand-in for JOGL 1's javax.media.opengl.glu.GLU (the renderer is not rebuilt). No file calls it
 * directly; prg.innards.graphics.gl.GLU extends it and does the projection maths itself.
 */
public class GLU
{
  public GLU()
  {
  }
}
