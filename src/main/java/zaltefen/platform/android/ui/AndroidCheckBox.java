/*
 * Wraps the platform check box so it exposes its state as a Boolean value that can be read and
 * set. A user click passes the new checked state to an optional callback, which is looked up by
 * reflection on a target object and a method name. Setting the value in code passes it to the
 * callback only when notifyOnProgrammaticSet is enabled.
 */
package zaltefen.platform.android.ui;

import android.view.View;
import android.widget.CheckBox;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.ui.iCouldNotifyCallbacksOnProgrammaticSet;

public class AndroidCheckBox 
	extends CheckBox
	implements 
		iProvide<Boolean>,
		iAccept<Boolean>,
		View.OnClickListener,
		iCouldNotifyCallbacksOnProgrammaticSet
{

	protected iAccept<Boolean> callback = null;
	
	public AndroidCheckBox(String title, boolean initialValue)
	{
		this(title, initialValue, null, null);
	}
	
	public AndroidCheckBox(String title, boolean initialValue,
			Object callbackTarget, String callbackMethodName)
	{
		super(AndroidLaunchActivity.getActivity());
		setText(title);
	
		setChecked(initialValue);
		
		if(callbackTarget != null)
		{
			// Looks up a method on the target that takes a Boolean; a lookup that fails stops
			// construction with an exception instead of leaving a check box that cannot notify
			// anyone.
			callback = ReflectionHelper.getAcceptor(callbackTarget, 
					callbackMethodName, Boolean.class, false);

			if(callback == null)
				throw new IllegalArgumentException("Error making callback for target <" +
						callbackTarget + "> with method name <" + callbackMethodName + ">");
		}
		
		// The check box listens to its own clicks, so onClick runs after the platform has toggled
		// the checked state.
		setOnClickListener(this);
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

	@Override
	public void accept(Boolean newValue) {
		// setChecked does not fire the click listener, so callers hear about this change only
		// through the explicit onClick call below.
		setChecked(newValue);
		
		// if we're accepting a new value, run the callbacks
		if(notifyOnProgrammaticSet)
			onClick(this);
	}

	@Override
	public Boolean provide() {
		return isChecked();
	}

	@Override
	public void onClick(View v) {
		if(callback != null)
			callback.accept(isChecked());
	}


	public void setColor(int color) {
		setTextColor(color);
		
	}

	
	
}
