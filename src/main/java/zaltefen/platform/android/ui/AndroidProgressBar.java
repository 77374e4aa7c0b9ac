/*
 * Shows a float value on a horizontal bar, with an optional title before the bar and an optional
 * number after it. accept maps the value from the min to max range onto the bar's fixed integer
 * scale and clamps the result. The subclass hooks initProgressBar and initValueTextView are called
 * during construction, and setRange then accept run after them, so the bar reflects the initial
 * value inside its range.
 */
package zaltefen.platform.android.ui;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;

public class AndroidProgressBar 
	extends AndroidLayoutView 
	implements 
		iAccept<Float>,
		iProvide<Float> {
	
	
	/**
	 * Every float range is mapped onto 0 to 5000 bar steps.
	 */
	protected static final int RESOLUTION = 5000;
	protected float value, min, max;
	protected ProgressBar progressBar;
	protected TextView titleView = null, numberView = null;
	
	public AndroidProgressBar(String title,
			float min,
			float max,
			float initialValue,
			boolean showNumber)
	{
		super();
		
		if(title != null)
		{
			titleView = new TextView(AndroidLaunchActivity.getActivity());
			titleView.setText(title);
			addToRight(titleView);
		}
		
		progressBar = initProgressBar();
		addToRight(progressBar);
		
		if(showNumber)
		{
			numberView = initValueTextView();
			
			addToRight(numberView);
		}
		
		// setRange itself calls accept with the still-default value; the next line then sets the
		// real initial value.
		setRange(min, max);
		accept(initialValue);
	}
	
	protected ProgressBar initProgressBar()
	{
		ProgressBar bar = new ProgressBar(AndroidLaunchActivity.getActivity(), 
				null, android.R.attr.progressBarStyleHorizontal);
		
		bar.setMax(RESOLUTION);
		
		bar.setIndeterminate(false);
		bar.setLayoutParams(new LinearLayout.LayoutParams(170, 20));
		bar.setPadding(10, 2, 10, 2);
		return bar;
	}
	
	
	protected TextView initValueTextView() 
	{
		return new TextView(AndroidLaunchActivity.getActivity());
	}

	@Override
	public Float provide() {
		return value;
	}

	@Override
	public void accept(Float newValue) {
		
		value = newValue;
		// Maps the value linearly onto bar steps; with min 0 and max 10, a value of 2.5 becomes
		// 1250. If min equals max, the quotient is NaN or infinite: Math.round gives 0 for NaN,
		// and the clamps below catch the infinite case.
		int pbarValue = Math.round((value - min) / (max - min) * (RESOLUTION));
		if(pbarValue < 0)
			pbarValue = 0;
		if(pbarValue > RESOLUTION)
			pbarValue = RESOLUTION;
		
		progressBar.setProgress(pbarValue);
		

		// numberView exists only when showNumber was true.
		if(numberView != null)
			numberView.setText(value + "");
	}

	public void setRange(float range1, float range2) {
		min = range1;
		max = range2;
		// Re-applies the current value so the bar position matches the new range.
		this.accept(value);
	}

	public void setColor(int color) {
		if(titleView != null)
			titleView.setTextColor(color);
		
	}
}
