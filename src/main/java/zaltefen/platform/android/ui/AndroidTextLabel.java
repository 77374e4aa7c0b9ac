/*
 * A plain text view that keeps the string it displays, so the text can be read and replaced as a
 * value. The text colour defaults to white unless a colour is given.
 */
package zaltefen.platform.android.ui;

import android.graphics.Color;
import android.widget.TextView;

import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;

public class AndroidTextLabel
	extends TextView
	implements 
		iAccept<String>,
		iProvide<String>
{
	protected String value;
	public AndroidTextLabel(String value)
	{
		this(value, Color.WHITE);
	}
	
	public AndroidTextLabel(String value, int color)
	{
		super(AndroidLaunchActivity.getActivity());
		this.value = value;
		setText(value);
		setTextColor(color);
	}
	
	@Override
	public String provide()
	{
		return value;
	}

	@Override
	public void accept(String newValue) {
		// The stored string and the displayed text are updated together, so provide returns the
		// last value given here or to the constructor.
		value = newValue;
		setText(newValue);
	}
}
