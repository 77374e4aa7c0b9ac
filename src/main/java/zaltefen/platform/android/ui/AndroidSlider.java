/*
 * Makes the progress bar draggable and editable, using a SeekBar and an editable number field.
 * Drags and typed numbers are converted back into the min to max range, clamped, stored through
 * the superclass and passed to an optional reflective Float callback. Values set in code through
 * accept reach the callback only when notifyOnProgrammaticSet is true.
 */
package zaltefen.platform.android.ui;

import android.text.method.DigitsKeyListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;
import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.ui.iCouldNotifyCallbacksOnProgrammaticSet;

public class AndroidSlider extends AndroidProgressBar implements
		SeekBar.OnSeekBarChangeListener,
		iCouldNotifyCallbacksOnProgrammaticSet {
	
	protected iAccept<Float> callback = null;
	

	public AndroidSlider(String title, float range1, float range2,
			float initialValue) {
		this(title, range1, range2, initialValue, null, null);
	}
	
	public AndroidSlider(String title, float range1, float range2,
			float initialValue, Object target, String callbackMethodName) {
		// The superclass constructor calls this class's overrides, including accept, before this
		// class's fields are set. callback is assigned only afterwards, so the initial value never
		// reaches it.
		super(title, range1, range2, initialValue, true);
		
		if(target != null)
		{
			callback = ReflectionHelper.getAcceptor(target, 
					callbackMethodName, Float.class, false);

			if(callback == null)
				throw new IllegalArgumentException("Error making callback for target <" +
						target + "> with method name <" + callbackMethodName + ">");
		}
		
	}

	@Override
	protected ProgressBar initProgressBar() 
	{
		SeekBar slider = new SeekBar(AndroidLaunchActivity.getActivity());
		slider.setMax(RESOLUTION);
		slider.setLayoutParams(new LinearLayout.LayoutParams(170, 30));
		slider.setPadding(10, 2, 10, 2);
		slider.setOnSeekBarChangeListener(this);
		return slider;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		if(fromUser)
		{
			// Converts bar steps back to the range; with min 0 and max 10, progress 2500 gives
			// 5.0.
			float value = (float) progress / RESOLUTION * (max-min) + min;
			if(value < min)
				value = min;
			if(value > max)
				value = max;
			
			// Calls the superclass accept directly, so a drag notifies the callback exactly once,
			// regardless of notifyOnProgrammaticSet.
			super.accept(value);
			if(callback != null)
			{
				callback.accept(this.provide());
			}
			
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	protected TextView initValueTextView() {
		// The field is given this object and the method name of valueTextEdited as its callback.
		// Its key listener allows a sign and a decimal point.
		AndroidTextField textField = new AndroidTextField("", this, "valueTextEdited");
		textField.setKeyListener(new DigitsKeyListener(true, true));
		return textField;
	}
	
	/**
	 * Parses typed text and clamps it into range: with max 10, typing "15" stores 10. Text that
	 * cannot be parsed keeps the current value, which is still re-applied and passed to the
	 * callback.
	 */
	protected void valueTextEdited(String newValueText) {
		float value = provide();
		
		try { 
			float newValue = Float.parseFloat(newValueText);
			if(newValue < min)
				newValue = min;
			if(newValue > max)
				newValue = max;
			
			value = newValue;
		}
		catch(NumberFormatException e) {
			e.printStackTrace();
			// don't change the value if we can't process.
		}
			
		super.accept(value);
		if(callback != null)
			callback.accept(this.provide());
	}

	protected boolean notifyOnProgrammaticSet = false;
	@Override
	public boolean willNotifyCallbacksOnProgrammaticSet() {
		return notifyOnProgrammaticSet;
	}
	@Override
	public void setNotifyCallbacksOnProgrammaticSet(boolean shouldNotify) {
		notifyOnProgrammaticSet = shouldNotify;
	}

	/**
	 * Used for changes made in code; the callback runs only when notifications for such changes
	 * are enabled.
	 */
	@Override
	public void accept(Float newValue) {
		super.accept(newValue);
		
		if(notifyOnProgrammaticSet && callback != null)
			callback.accept(provide());
	}

	public void setEnabled(boolean enabled) {
		progressBar.setEnabled(enabled);
		// numberView is always present here because this class's constructor always asks the
		// superclass to show the number.
		numberView.setEnabled(enabled);
	}
}
