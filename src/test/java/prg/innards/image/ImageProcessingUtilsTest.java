/*
 * Round-trips image buffers through OpenCV IplImage conversions and checks that size, depth,
 * colour model, channel count and pixel bytes survive. It also checks that an unsupported channel
 * count is refused with a fixed message.
 */
package prg.innards.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

import sj.opencv.Constants;
import sj.opencv.IplImage;

public class ImageProcessingUtilsTest
{
  /**
   * Fills n bytes with i*7 cut to a byte, so 37*7 = 259 stores 3. The flip sets position 0 and
   * limit n so the data reads from the start.
   */
  static ByteBuffer pixels(int n)
  {
    ByteBuffer data=ByteBuffer.allocate(n);
    for (int i=0;i<n;i++)
      data.put((byte)(i*7));
    data.flip();
    return data;
  }

  @Test
  public void anImageGoesToOpenCVAndBackUnchanged()
  {
    // 4 × 3 pixels × 4 channels × 2 bytes per SHORT = 96 bytes.
    ImageBuffer rgb=new ImageBuffer(4,3,ImageBuffer.Depth.SHORT,ImageBuffer.ColorModel.BGRA,pixels(4*3*4*2));
    IplImage ipl=ImageProcessingUtils.createIplImage(rgb);
    assertEquals(Constants.PixelDepth.IPL_DEPTH_16U,ipl.getPixelDepth());
    assertEquals(Constants.ColorModel.BGRA,ipl.getColorModel());
    ImageBuffer back=ImageProcessingUtils.createImageBuffer(ipl);
    assertEquals(4,back.getWidth());
    assertEquals(3,back.getHeight());
    assertEquals(ImageBuffer.Depth.SHORT,back.getDepth());
    assertEquals(ImageBuffer.ColorModel.BGRA,back.getColorModel());
    // ByteBuffer equality compares the remaining bytes, so this checks the pixel content.
    assertEquals(rgb.getImageData(),back.getImageData());

    // a buffer with a channel count alone comes back with that count and no model
    ImageBuffer two=new ImageBuffer(2,2,ImageBuffer.Depth.FLOAT,2,pixels(2*2*2*4));
    ipl=ImageProcessingUtils.createIplImage(two);
    assertEquals(Constants.ColorModel.GENERIC_2_CHANNEL,ipl.getColorModel());
    back=ImageProcessingUtils.createImageBuffer(ipl);
    assertNull(back.getColorModel());
    assertEquals(2,back.getNumberOfChannels());
    assertEquals(two.getImageData(),back.getImageData());
  }

  @Test
  public void aChannelCountWithNoOpenCVModelIsRefused()
  {
    try
    {
      // One BYTE pixel with five channels needs five bytes.
      ImageProcessingUtils.createIplImage(new ImageBuffer(1,1,ImageBuffer.Depth.BYTE,5,pixels(5)));
      fail("five channels have no OpenCV model");
    }
    catch (UnsupportedOperationException expected)
    {
      assertEquals("The color model of this image is not supported by OpenCV.",expected.getMessage());
    }
  }
}
