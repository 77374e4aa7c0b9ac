/*
 * Converts images in both directions between the program's ImageBuffer and OpenCV's IplImage by
 * mapping each pixel depth and color model onto the other side's enum values. An
 * UnsupportedOperationException is thrown when a value has no counterpart. A third helper wraps a
 * buffer in a visualizer view. No method keeps state, so they can be called in any order.
 */
package prg.innards.image;

import prg.innards.ui.visualizer.imageview.ImageView;

import sj.opencv.Constants;
import sj.opencv.CxCore;
import sj.opencv.IplImage;

public class ImageProcessingUtils {

  /**
   * The depth is mapped first, then the color model. A buffer without a color model falls back to
   * a generic model chosen by channel count. For example, 3 channels gives GENERIC_3_CHANNEL,
   * while 5 channels leaves the model null and leads to the exception below.
   */
  public static IplImage createIplImage(ImageBuffer imageBuffer) {
    // 1: Convert the depth representations.
    Constants.PixelDepth depth = null;
    Constants.ColorModel colorModel = null;

    switch (imageBuffer.getDepth()) {
    case BYTE:
      depth = Constants.PixelDepth.IPL_DEPTH_8U;
      break;
    case SHORT:
      depth = Constants.PixelDepth.IPL_DEPTH_16U;
      break;
    case FLOAT:
      depth = Constants.PixelDepth.IPL_DEPTH_32F;
      break;
    case DOUBLE:
      depth = Constants.PixelDepth.IPL_DEPTH_64F;
      break;
    }
    // The null check is needed because switching on a null enum throws NullPointerException
    // instead of reaching the channel-count fallback.
    if (imageBuffer.getColorModel() != null) {
      switch (imageBuffer.getColorModel()) {
      case RGB:
        colorModel = Constants.ColorModel.RGB;
        break;
      case BGR:
        colorModel = Constants.ColorModel.BGR;
        break;
      case RGBA:
        colorModel = Constants.ColorModel.RGBA;
        break;
      case BGRA:
        colorModel = Constants.ColorModel.BGRA;
        break;
      case GRAY:
        colorModel = Constants.ColorModel.GRAY;
        break;
      }
    } else {
      switch (imageBuffer.getNumberOfChannels()) {
      case 1:
        colorModel = Constants.ColorModel.GENERIC_1_CHANNEL;
        break;
      case 2:
        colorModel = Constants.ColorModel.GENERIC_2_CHANNEL;
        break;
      case 3:
        colorModel = Constants.ColorModel.GENERIC_3_CHANNEL;
        break;
      case 4:
        colorModel = Constants.ColorModel.GENERIC_4_CHANNEL;
        break;
      }
    }
    // Both checks run only after both mappings, so an image with neither a supported depth nor a
    // supported model reports the depth error.
    if (depth == null) {
      throw new UnsupportedOperationException("The depth of this image is not supported by OpenCV.");
    }
    if (colorModel == null) {
      throw new UnsupportedOperationException("The color model of this image is not supported by OpenCV.");
    }

    // 2: After the image conversions are done, we should now be able to
    // build an IplImage based on the data given to us.
    IplImage iplImage = CxCore.createImage(imageBuffer.getWidth(), imageBuffer.getHeight(), depth, colorModel,
        imageBuffer.getImageData());

    return iplImage;
  }

  /**
   * HSV, YCrCb and HLS have no ImageBuffer color model, so they become plain 3-channel buffers and
   * lose their color meaning. Generic models map to their channel count.
   */
  public static ImageBuffer createImageBuffer(IplImage iplImage) {
    // 1: Convert the depth representations.
    ImageBuffer.Depth depth = null;
    ImageBuffer.ColorModel colorModel = null;
    int nChannels = 0;

    switch (iplImage.getPixelDepth()) {
    case IPL_DEPTH_8U:
      depth = ImageBuffer.Depth.BYTE;
      break;
    case IPL_DEPTH_16U:
      depth = ImageBuffer.Depth.SHORT;
      break;
    case IPL_DEPTH_32F:
      depth = ImageBuffer.Depth.FLOAT;
      break;
    case IPL_DEPTH_64F:
      depth = ImageBuffer.Depth.DOUBLE;
      break;
    }
    // There is no null guard here, so a null color model on the IplImage makes this switch throw
    // NullPointerException.
    switch (iplImage.getColorModel()) {
    case GRAY:
      colorModel = ImageBuffer.ColorModel.GRAY;
      break;
    case RGB:
      colorModel = ImageBuffer.ColorModel.RGB;
      break;
    case BGR:
      colorModel = ImageBuffer.ColorModel.BGR;
      break;
    case RGBA:
      colorModel = ImageBuffer.ColorModel.RGBA;
      break;
    case BGRA:
      colorModel = ImageBuffer.ColorModel.BGRA;
      break;
    case HSV:
      nChannels = 3;
      break;
    case YCrCb:
      nChannels = 3;
      break;
    case HLS:
      nChannels = 3;
      break;
    case GENERIC_1_CHANNEL:
      nChannels = 1;
      break;
    case GENERIC_2_CHANNEL:
      nChannels = 2;
      break;
    case GENERIC_3_CHANNEL:
      nChannels = 3;
      break;
    case GENERIC_4_CHANNEL:
      nChannels = 4;
      break;
    }
    if (depth == null) {
      throw new UnsupportedOperationException("The depth of this image is not supported by ImageBuffer.");
    }
    // Either a named color model or a nonzero channel count is enough. nChannels stays 0 only when
    // no case matched.
    if (colorModel == null && nChannels == 0) {
      throw new UnsupportedOperationException("The color model of this image is not supported by ImageBuffer.");
    }

    // 2: After the image conversions are done, we should now be able to
    // build an ImageBuffer based on the data given to us.
    ImageBuffer imageBuffer = null;
    // Exactly one of colorModel and nChannels carries the layout, and it decides which ImageBuffer
    // constructor is used.
    if (colorModel != null) {
      imageBuffer = new ImageBuffer(iplImage.getWidth(), iplImage.getHeight(), depth, colorModel, iplImage
          .getByteBuffer());
    } else {
      imageBuffer = new ImageBuffer(iplImage.getWidth(), iplImage.getHeight(), depth, nChannels, iplImage
          .getByteBuffer());
    }

    return imageBuffer;
  }

  public static ImageView createImageView(String name, ImageBuffer imageBuffer) {
    // 1: Create the ImageView instance.
    ImageView view = new ImageView(name, true);

    // 2: Set the image and the frame size.
    view.setImage(imageBuffer);
    // The frame is sized to the image's own width and height, so a 640x480 buffer gets a 640x480
    // frame.
    view.setFrameSize(imageBuffer.getWidth(), imageBuffer.getHeight());

    return view;
  }
}
