/*
 * Stand-in for sj.opencv.IplImage of a Java OpenCV binding that no package registry serves: an
 * image that holds its size, pixel depth, colour model and pixel data.
 */
package sj.opencv;

import java.nio.ByteBuffer;

public class IplImage {

  private final int width;
  private final int height;
  private final Constants.PixelDepth depth;
  private final Constants.ColorModel colorModel;
  private final ByteBuffer pixels;

  IplImage(int width, int height, Constants.PixelDepth depth, Constants.ColorModel colorModel, ByteBuffer pixels) {
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.colorModel = colorModel;
    this.pixels = pixels;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Constants.PixelDepth getPixelDepth() {
    return depth;
  }

  public Constants.ColorModel getColorModel() {
    return colorModel;
  }

  /** @return the pixels, row after row. */
  public ByteBuffer getByteBuffer() {
    return pixels;
  }
}
