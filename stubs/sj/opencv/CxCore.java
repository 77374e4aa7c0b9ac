/*
 * Stand-in for sj.opencv.CxCore of a Java OpenCV binding that no package registry serves: only
 * createImage, which builds an image holding a copy of the given pixels.
 */
package sj.opencv;

import java.nio.ByteBuffer;

public class CxCore {

  /** An image of the given size and format whose pixels are a copy of data's remaining bytes. */
  public static IplImage createImage(int width, int height, Constants.PixelDepth depth, Constants.ColorModel colorModel,
      ByteBuffer data) {
    ByteBuffer pixels = ByteBuffer.allocate(data.remaining());
    pixels.put(data.duplicate()).flip();
    return new IplImage(width, height, depth, colorModel, pixels);
  }
}
