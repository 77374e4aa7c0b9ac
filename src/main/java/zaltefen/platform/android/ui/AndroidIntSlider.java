/*
 * Turns the float slider into a slider for whole numbers. Range bounds and values given to accept
 * are rounded, and provide rounds the stored value. The number field accepts signed digits only.
 * After each user drag, text edit or programmatic set, the field's text is rewritten as an
 * integer.
 */
package zaltefen.platform.android.ui;

import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class AndroidIntSlider extends AndroidSlider {

	public AndroidIntSlider(String title, int range1, int range2,
			int initialValue) {
		super(title, range1, range2, initialValue);
		
	}

	public AndroidIntSlider(String title, int range1, int range2,
			int initialValue, Object target, String methodName) {
		super(title, range1, range2, initialValue, target, methodName);
	}

	@Override
	protected TextView initValueTextView() {
		EditText textField = (EditText)super.initValueTextView();
		// Allows a sign but no decimal point, so typed values are whole numbers.
		textField.setKeyListener(new DigitsKeyListener(true, false));
		return textField;
	}
	
	@Override
	public void setRange(float range1, float range2)
	{
		// Rounds the bounds; for example, a range of 0.4 to 9.6 becomes 0 to 10.
		super.setRange(Math.round(range1), Math.round(range2));
	}
	
	@Override
	public Float provide()
	{
		// Dragging stores an unrounded value through the superclass, so rounding happens here; a
		// stored 2.6 is reported as 3.0.
		return (float)Math.round(super.provide());
	}
	
	@Override
	public void accept(Float newValue)
	{
		super.accept((float)Math.round(newValue));
		// now set the number appropriately
		numberView.setText((int)(float)provide() + "");
	}
	
	@Override
	public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
	{
		super.onProgressChanged(seekBar, progress, fromUser);
		// Only user drags reach the superclass update that writes float text, so only they need
		// the text rewritten.
		if(fromUser)
			numberView.setText((int)(float)provide() + "");
	}
	
	@Override
	protected void valueTextEdited(String newValue)
	{
		super.valueTextEdited(newValue);
		numberView.setText((int)(float)provide() + "");
	}
	
}
