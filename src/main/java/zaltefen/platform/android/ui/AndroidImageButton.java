/*
 * Makes an image button from a bitmap file, optionally sized by a width and height. A click runs a
 * callback built by reflection from a target, a method name and optional arguments and argument
 * types. Construction throws if that callback cannot be built, so onClick can run it without
 * checking for null.
 */
package zaltefen.platform.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zaltefen.core.ReflectionHelper;
import zaltefen.platform.android.AndroidLaunchActivity;

public class AndroidImageButton
	extends ImageButton
	implements View.OnClickListener
{
	
	protected Runnable callback = null;
	public AndroidImageButton(String imageLocation,
			Object target, 
			String methodName)
	{
		// Passing 0 for the width keeps the button's default layout and skips scaling.
		this(imageLocation, 0, 0, target, methodName, null, null);
	}
	
	public AndroidImageButton(String imageLocation, int width, int height,
			Object target, 
			String methodName)
	{
		this(imageLocation, width, height, target, methodName, null, null);
	}
	
	public AndroidImageButton(String imageLocation, 
							int width,	int height,
							Object target, 
							String methodName,
							Object[] args,
							Class[] argTypes)
	{
		super(AndroidLaunchActivity.getActivity());
		
		// set up image
		Bitmap image = BitmapFactory.decodeFile(imageLocation);
		setImageBitmap(image);
		// A width of 0 means no explicit size; with any other width the image is scaled to fit
		// inside a box of width by height.
		if(width != 0)
		{
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
		
		callback = ReflectionHelper.getRunnable(target, methodName,
				args,
				argTypes
				);
		
		// Failing here guarantees that callback is non-null whenever onClick runs.
		if(callback == null)
			throw new IllegalArgumentException("error creating callback for target <"
					+ target + ">, method name <" + methodName + ">");
		
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		callback.run();
	}
}
