/*
 * Registers, at most once, an image reader backed by Android's BitmapFactory, and copies each
 * decoded bitmap pixel by pixel into FrameBuffer data.
 */
package prg.interfaces.software.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import prg.innards.image.ImageTools;
import prg.innards.util.FrameBuffer;

/**
 * Just connects the iImageReader interface to the Android.Bitmap native class.
 * Not at all super quick... might need looking into at some point
 * 
 *
 */
public class AndroidImageTools
{
	
	private static boolean installedImageReader=false; 
	static public void installImageReader()
	{
		if (!installedImageReader)
		{
			installedImageReader=true;
			ImageTools.installImageReader(new ImageTools.iImageReader()
			{
				@Override
				public boolean canRead(String filename)
				{
					// Accepts every file name; a file that cannot be decoded shows up only as a
					// null result from read.
					return true;
				}
				@Override
				public FrameBuffer read(FrameBuffer fb, String filename)
				{
					return AndroidImageTools.readImage(fb,filename);
				}
			});
		}
	}
	
	static public FrameBuffer readImage(FrameBuffer fb, String filename)
	{
		 Bitmap imageBitmap = BitmapFactory.decodeFile(filename);
		 if (null==imageBitmap)
		 {
			 System.err.println("AndroidImageTools: could not read image "+filename+".");
			 return null;
		 }
		 if (null==fb) fb = new FrameBuffer(imageBitmap.getWidth(), imageBitmap.getHeight());
		 
		 // A supplied buffer is used only if its size matches the image exactly; otherwise null is
		 // returned and the buffer is left unwritten.
		 if (imageBitmap.getWidth()!=fb.w || imageBitmap.getHeight()!=fb.h)
		 {
			 System.err.println("AndroidImageTools: expected image of size "+fb.w+" x "+fb.h+", but read "+imageBitmap.getWidth()+" x "+imageBitmap.getHeight()+".");
			 return null;
		 }

		 // Pixels are walked in row-major order: with width 4, index 9 reads x = 1, y = 2.
		 for (int i=0; i < imageBitmap.getWidth()*imageBitmap.getHeight(); i++)
		 {
			 int pixel = imageBitmap.getPixel(i%imageBitmap.getWidth(), i/imageBitmap.getWidth());
			 // getPixel packs a pixel as 0xAARRGGBB, so the bytes taken from lowest to highest are
			 // blue, green, red and alpha, and they go to colour in that order.
			 pixel = FrameBuffer.colour(pixel&0xff, (pixel>>8)&0xff, (pixel>>16)&0xff, (pixel>>24)&0xff);
			 fb.data[i] = pixel;
		 }
		
		 return fb;
	}
	
}
