package prg.innards.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;

/**
 * Reads image files into FrameBuffers and writes FrameBuffers out as PNG or JPEG files. Readers
 * can be installed for a platform; the newest installed reader that can read a file wins, and
 * javax.imageio reads whatever none of them claims.
 */
public class ImageTools {

  /** Reads image files of the kinds it claims. */
  public interface iImageReader {
    boolean canRead(String filename);

    /**
     * @param fb the buffer to fill, which must have the image's size, or null for a new one
     * @return the filled buffer, or null when the image cannot be read into it
     */
    FrameBuffer read(FrameBuffer fb, String filename);
  }

  protected static final List<iImageReader> readers = new ArrayList<iImageReader>();

  public static void installImageReader(iImageReader reader) {
    readers.add(reader);
  }

  /**
   * @param fb the buffer to fill, which must have the image's size, or null for a new one
   * @return the image, or null when it cannot be read
   */
  public static FrameBuffer readImage(FrameBuffer fb, String filename) {
    for (int i = readers.size() - 1; i >= 0; i--) {
      if (readers.get(i).canRead(filename))
        return readers.get(i).read(fb, filename);
    }
    BufferedImage image;
    try {
      image = ImageIO.read(new File(filename));
    } catch (IOException e) {
      Log.println("ImageTools: cannot read <" + filename + ">: " + e);
      return null;
    }
    if (image == null) {
      Log.println("ImageTools: no reader for the format of <" + filename + ">");
      return null;
    }
    if (fb == null)
      fb = new FrameBuffer(image.getWidth(), image.getHeight());
    if (image.getWidth() != fb.w || image.getHeight() != fb.h) {
      Log.println("ImageTools: expected an image of size " + fb.w + " x " + fb.h + ", but <" + filename + "> is "
          + image.getWidth() + " x " + image.getHeight());
      return null;
    }
    for (int y = 0; y < fb.h; y++) {
      for (int x = 0; x < fb.w; x++) {
        int argb = image.getRGB(x, y);
        fb.data[y * fb.w + x] = FrameBuffer.colour(argb & 0xff, (argb >> 8) & 0xff, (argb >> 16) & 0xff, argb >>> 24);
      }
    }
    return fb;
  }

  /**
   * Writes the image to filename: JPEG when the name ends in .jpg or .jpeg (without alpha), PNG
   * otherwise. Nothing is written when there is no image.
   */
  public static void saveImage(FrameBuffer fb, String filename) {
    if (fb == null || fb.data == null) {
      Log.println("ImageTools: no image to save as <" + filename + ">");
      return;
    }
    String lower = filename.toLowerCase();
    boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    BufferedImage image = new BufferedImage(fb.w, fb.h, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < fb.h; y++) {
      for (int x = 0; x < fb.w; x++) {
        // FrameBuffer ints hold alpha, blue, green, red from the top byte down.
        int p = fb.data[y * fb.w + x];
        int argb = (p & 0xff000000) | ((p & 0xff) << 16) | (p & 0xff00) | ((p >> 16) & 0xff);
        image.setRGB(x, y, argb);
      }
    }
    try {
      if (!ImageIO.write(image, jpeg ? "jpg" : "png", new File(filename)))
        Log.println("ImageTools: no writer for <" + filename + ">");
    } catch (IOException e) {
      Log.println("ImageTools: cannot write <" + filename + ">: " + e);
    }
  }
}
