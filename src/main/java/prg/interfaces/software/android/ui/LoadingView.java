/*
 * Builds a horizontal layout holding one image view that shows a bitmap decoded from a file path,
 * scaled with center-crop to fill its parent, with a minimum size of SCREEN_WIDTH by
 * SCREEN_HEIGHT.
 */
package prg.interfaces.software.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zaltefen.platform.android.AndroidLaunchActivity;

public class LoadingView extends LinearLayout{

	
	public static final int SCREEN_WIDTH = 960;
	public static final int SCREEN_HEIGHT = 540;

	public LoadingView(String img){
		super(AndroidLaunchActivity.getActivity());
		this.setOrientation(LinearLayout.HORIZONTAL);

		
		// BitmapFactory.decodeFile returns null when the path cannot be decoded, and that result
		// goes to the drawable as it is.
		Bitmap bmp = BitmapFactory.decodeFile(img);
		Drawable d = new BitmapDrawable(getResources(), bmp);

		ImageView image = new ImageView(AndroidLaunchActivity.getActivity());
		LayoutParams vp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		image.setLayoutParams(vp);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setMinimumHeight(SCREEN_HEIGHT);
		image.setMinimumWidth(SCREEN_WIDTH);
		image.setImageDrawable(d);
		addView(image);
	}
	
	
	
}
