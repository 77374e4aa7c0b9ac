package prg.innards.image;

import java.nio.ByteBuffer;

/**
 * Raw image pixels in a buffer: width by height pixels, row after row, each pixel the given number
 * of channels of the given depth. The color model names the channel order where it is known; a
 * buffer built from a channel count alone has none.
 */
public class ImageBuffer {

  /** The size of one channel of one pixel. */
  public enum Depth {
    BYTE, SHORT, FLOAT, DOUBLE
  }

  /** The order and meaning of the channels. */
  public enum ColorModel {
    RGB(3), BGR(3), RGBA(4), BGRA(4), GRAY(1);

    private final int channels;

    private ColorModel(int channels) {
      this.channels = channels;
    }

    public int getNumberOfChannels() {
      return channels;
    }
  }

  protected int width;
  protected int height;
  protected Depth depth;
  protected ColorModel colorModel;
  protected int channels;
  protected ByteBuffer imageData;

  public ImageBuffer(int width, int height, Depth depth, ColorModel colorModel, ByteBuffer imageData) {
    this(width, height, depth, colorModel.getNumberOfChannels(), imageData);
    this.colorModel = colorModel;
  }

  /**
   * An image whose channels have no named color model.
   */
  public ImageBuffer(int width, int height, Depth depth, int channels, ByteBuffer imageData) {
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.channels = channels;
    this.imageData = imageData;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Depth getDepth() {
    return depth;
  }

  /** @return the color model, or null when the image was built from a channel count. */
  public ColorModel getColorModel() {
    return colorModel;
  }

  public int getNumberOfChannels() {
    return channels;
  }

  /** @return the pixels themselves, not a copy. */
  public ByteBuffer getImageData() {
    return imageData;
  }
}
