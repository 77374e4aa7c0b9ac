/*
 * Runs face detection on camera preview frames pushed in through acceptFrame, but only on every
 * updateFramerate-th frame. Each processed frame's grey bytes are expanded to opaque pixels,
 * wrapped in a bitmap and searched with the platform FaceDetector. Results are stored as FaceData
 * in latestFaces under the object's lock, and latestFaces() reads them under the same lock. Once
 * getImageView has created the preview view, the same pixel buffer also gets a red box drawn
 * around each face and is shown in that view.
 */
package zaltefen.platform.android.sensory;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.platform.android.hardware.AndroidCamera;

public class PreviewFaceDetector implements AndroidCamera.CameraDataListener {

	/**
	 * Sets only the layout size of the preview view made in getImageView; detection itself uses
	 * each frame's own width and height.
	 */
	public static final int FACE_DETECT_WIDTH = 320;
	public static final int FACE_DETECT_HEIGHT = 240;
	/**
	 * Sizes the result array and caps how many faces the detector reports for one frame.
	 */
	public static final int MAX_FACES = 2;
	/**
	 * Created on the first processed frame with that frame's dimensions, then reused for every
	 * later frame.
	 */
	FaceDetector fd;
	
	FaceData[] latestFaces;
	
	/// framerate divisor for updates -- set to 1 to update every frame
	private int updateFramerate;
	/**
	 * Counts frames since the last detection; detection runs when it reaches updateFramerate, so a
	 * value of 3 processes frames 3, 6, 9 and so on.
	 */
	private int frameCtr;
	private int defaultNumPix = 320*240;
	

	public PreviewFaceDetector(int updateFramerate) {
		this.updateFramerate = updateFramerate;
		frameCtr = 0;
	}
	
	public PreviewFaceDetector() {
		this(1);
	}
	
	public static class FaceData
	{
	    float x;
	    float y;
	    float confidence;
	    float eyeDist;
	    float normalizedX;
	    float normalizedY;
	    
	    public FaceData(float x,
	    						float y,
	    						float confidence,
	    						float eyeDist,
	    						float normalizedX,
	    						float normalizedY)
	    {
	    	this.x = x;
	    	this.y = y;
	    	this.confidence = confidence;
	    	this.eyeDist = eyeDist;
	    	this.normalizedX = normalizedX;
	    	this.normalizedY = normalizedY;
	    	
	    }
	    
	    public float getX() { return x; }
	    public float getY() { return y; }
	    public float getNormalizedX() { return normalizedX; }
	    public float getNormalizedY() { return normalizedY; }
	    public float getConfidence() { return confidence; }
	    public float getEyeDist() { return eyeDist; }
	}
	
	/**
	 * Reused pixel buffer of 320*240 ints; a processed frame with another pixel count gets a
	 * freshly allocated array.
	 */
	int[] colorData = new int[defaultNumPix];

	
	@Override
	public void acceptFrame(byte[] data, int width, int height) {
	
		frameCtr++;
		if(frameCtr == updateFramerate)
		{
			frameCtr = 0;
		
			Bitmap.Config conf = Bitmap.Config.RGB_565; // see other conf types
		
			int numPix = width*height;
			if(numPix != defaultNumPix)
				colorData = new int[numPix];
			
			// Only the first width*height bytes are read, each as an unsigned 8-bit grey level
			// copied into red, green and blue with full alpha; for example byte 0x80 becomes
			// 0xff808080.
			for(int i = 0; i < numPix; i++)
			{
				byte greyVal = data[i];
				colorData[i] = 0xff000000 | (greyVal & 0xff) << 16 | 
						(greyVal & 0xff) << 8 | (greyVal & 0xff);
			}
	
			// The platform FaceDetector only accepts RGB_565 bitmaps, which is why this config is
			// used.
			Bitmap bitmap = Bitmap.createBitmap(colorData, width, height, conf);
			
			// check that we haven't already created a face detector
			if(fd == null) {
				fd = new FaceDetector(width, height, MAX_FACES);
			}
	
			// now search for faces
			FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
			int numFound = fd.findFaces(bitmap, faces);
			
			PointF p = new PointF();
			
			// The lock is shared with latestFaces(), so a reader waits until the new array has
			// been completely filled.
			synchronized(this)
			{
				latestFaces = new FaceData[numFound];
				for(int i = 0; i < numFound; i++) {
					faces[i].getMidPoint(p);
					
					// The normalised coordinates run from -1 at the left or top edge to 1 at the
					// right or bottom; with width 320, a midpoint at x = 240 gives (240 - 160) /
					// 160 = 0.5.
					latestFaces[i] = new FaceData(p.x, p.y, 
						faces[i].confidence(), faces[i].eyesDistance(),
						(p.x - width/2)/(width/2),
						(p.y - height/2)/(height/2)
						);
				}
			}
			
			// Marking is skipped until getImageView has been called.
			if(imageView != null)
			{
				for(int i = 0; i < numFound; i++)
				{
					// Draws straight into colorData, which the next processed frame overwrites
					// with fresh grey pixels.
					markFace(colorData,
							latestFaces[i].x,
							latestFaces[i].y, 
							latestFaces[i].eyeDist, 
							width, height);
					
				}
				// now create a new bitmap from modified pixels
				Bitmap marked = Bitmap.createBitmap(colorData,  width, height, conf);

				imageView.setImageBitmap(marked);
			}
		}

	}
	
	/**
	 * Outlines a red square with side eyeDist, centred on the face midpoint and clamped to the
	 * image; for x = 100 and eyeDist = 40, the columns run from 80 to 120.
	 */
	private void markFace(int[] pix, float x, float y, float eyeDist, int width, int height)
	{
		int left = (int) Math.max(0, x - eyeDist/2);
		int right = (int) Math.min(width - 1, x + eyeDist/2);
		int top = (int) Math.max(0, y - eyeDist/2);
		int bottom = (int) Math.min(height - 1, y + eyeDist/2);

		for(int xp = left; xp < right; xp++)
		{
			// top 
			pix[xp + top*width] = 0xffff0000;
			// bottom
			pix[xp + bottom*width] = 0xffff0000;
		}
		
		for(int yp = top; yp < bottom; yp++)
		{
			// left
			pix[left + yp*width] = 0xffff0000;
			// right
			pix[right + yp*width] = 0xffff0000;
		}
	}

	/// UI Controls for face detection demo
	private ImageView imageView;

	

	/**
	 * Returns null before the first processed frame and an empty array when the last processed
	 * frame had no faces.
	 */
	public synchronized FaceData[] latestFaces()
	{
		return latestFaces;
	}

	/// UI Controls
	public ImageView getImageView() {
		if(imageView == null)
		{
			imageView = new ImageView(AndroidLaunchActivity.getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(FACE_DETECT_WIDTH, FACE_DETECT_HEIGHT));
		}
		return imageView;
	}
	
	/**
	 * Resetting the counter means the next detection happens after exactly the new number of
	 * frames.
	 */
	public void setFramerate(int framerate)
	{
		this.updateFramerate = framerate;
		frameCtr = 0;
	}
}
