/*
 * Stand-in for sj.opencv.Constants of a Java OpenCV binding that no package registry serves: the
 * pixel depths and colour models that prg.innards.image.ImageProcessingUtils maps ImageBuffers onto.
 */
package sj.opencv;

public class Constants {

  /** The size of one channel of one pixel. */
  public enum PixelDepth {
    IPL_DEPTH_8U, IPL_DEPTH_16U, IPL_DEPTH_32F, IPL_DEPTH_64F
  }

  /** The order and meaning of the channels. */
  public enum ColorModel {
    RGB, BGR, RGBA, BGRA, GRAY, HSV, YCrCb, HLS, GENERIC_1_CHANNEL, GENERIC_2_CHANNEL, GENERIC_3_CHANNEL,
    GENERIC_4_CHANNEL
  }
}
