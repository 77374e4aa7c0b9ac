package prg.innards.util;

import java.nio.ByteBuffer;

/**
 * An image in memory: w by h pixels, one int a pixel in data, row by row from the top row. The
 * pixels are packed with colour(b,g,r,a) (blue passed first, as the image readers do), so each
 * int's bytes in little-endian memory are red, green, blue, alpha: the layout an RGBA texture
 * upload of the int array takes.
 */
public class FrameBuffer
{
  public int w;
  public int h;
  public int[] data;

  public FrameBuffer(int w,int h)
  {
    this.w=w;
    this.h=h;
    this.data=new int[w*h];
  }

  /**
   * Takes pixels as glReadPixels gives them with GL_BGRA and GL_UNSIGNED_BYTE: four bytes a pixel
   * (blue, green, red, alpha), the bottom row first. The bytes are read from index 0 of the buffer;
   * its position is left alone.
   */
  public FrameBuffer(int w,int h,ByteBuffer bgra)
  {
    this(w,h);
    for (int y=0;y<h;y++)
    {
      int from=(h-1-y)*w*4;
      for (int x=0;x<w;x++)
      {
        int i=from+x*4;
        data[y*w+x]=colour(bgra.get(i)&0xff,bgra.get(i+1)&0xff,bgra.get(i+2)&0xff,bgra.get(i+3)&0xff);
      }
    }
  }

  /**
   * Packs four 8-bit values into one int: a in the top byte, then r, g and b.
   */
  public static int colour(int r,int g,int b,int a)
  {
    return ((a&0xff)<<24)|((r&0xff)<<16)|((g&0xff)<<8)|(b&0xff);
  }
}
