/*
 * Wraps the platform toggle button with separate on and off captions and an initial checked state.
 * Every click runs a callback built by reflection from a target, a method name and optional
 * arguments and argument types. The button does not take focus.
 */
package zaltefen.platform.android.ui;

import android.view.View;
import android.widget.ToggleButton;

import zaltefen.core.ReflectionHelper;
import zaltefen.platform.android.AndroidLaunchActivity;

public class AndroidToggleButton
	extends ToggleButton
	implements View.OnClickListener
{
	
	protected Runnable callback = null;
	
	public AndroidToggleButton(String stringOn, String stringOff,
			boolean beginState, Object target, String methodName)
	{
		this(stringOn, stringOff, beginState, target, methodName, null, null);
		
	}
	
	public AndroidToggleButton(String stringOn, String stringOff,
			boolean beginState,
			Object target, 
			String methodName,
			Object[] args,
			Class[] argTypes)
	{
		super(AndroidLaunchActivity.getActivity());
		setChecked(beginState);
		// Sets the caption for the starting state directly, because the on and off texts are
		// assigned only after setChecked has run.
		setText((beginState) ? stringOn : stringOff);
		setTextOn(stringOn);
		setTextOff(stringOff);
		
		callback = ReflectionHelper.getRunnable(target, methodName,
				args,
				argTypes
				);
		
		// Throwing here guarantees that onClick always has a callback to run.
		if(callback == null)
			throw new IllegalArgumentException("error creating callback for target <"
					+ target + ">, method name <" + methodName + ">");
		
		setOnClickListener(this);
		setFocusable(false);
	}
	
	@Override
	public void onClick(View v) {
		// The button has already toggled its checked state when this listener runs, so the
		// callback sees the new state.
		callback.run();
		
	}
}
