/*
 * Stand-in for processing.core.PApplet of Processing 1.x, whose applet API (an AWT component with
 * init, handleDraw and the resize fields) no served Processing release has any more. It holds only
 * the members prg.innards.ui.util.ProcessingViewer calls, plus the setup/draw pair and the pixels
 * array a sketch works with: an AWT component whose handleDraw runs the sketch on its own pixel
 * surface, one frame per call, and shows the result.
 */
package processing.core;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class PApplet extends Canvas {

  /** The size of the drawing surface. */
  public int width = 100;
  public int height = 100;
  /** The number of frames drawn so far. */
  public int frameCount;
  /** The surface, one ARGB int per pixel, row after row; draw() writes into it. */
  public int[] pixels;

  /** A size the sketch asks for, applied by whoever drives the drawing through resizeRenderer. */
  public boolean resizeRequest;
  public int resizeWidth;
  public int resizeHeight;

  private BufferedImage surface;

  /** Makes the drawing surface; the sketch's first frame runs setup(). */
  public void init() {
    resizeRenderer(width, height);
  }

  /** Runs once, before the first draw(). */
  public void setup() {
  }

  /** Draws one frame into pixels. */
  public void draw() {
  }

  /** Draws one frame: setup() first on the first one, then draw(), then shows the surface. */
  public void handleDraw() {
    if (frameCount == 0) {
      setup();
    }
    draw();
    frameCount++;
    surface.setRGB(0, 0, width, height, pixels, 0, width);
    repaint();
  }

  /** Gives the surface a new size; its pixels start cleared. */
  public void resizeRenderer(int newWidth, int newHeight) {
    width = newWidth;
    height = newHeight;
    pixels = new int[width * height];
    surface = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    setPreferredSize(new Dimension(width, height));
  }

  @Override
  public void paint(Graphics g) {
    g.drawImage(surface, 0, 0, null);
  }
}
