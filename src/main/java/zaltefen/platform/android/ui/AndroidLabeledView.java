/*
 * Puts a text label, padded 6 pixels on its right, into this layout, then adds the given view to
 * the right of it. It keeps a reference to that view so callers can reach the wrapped control
 * through getContainedView.
 */
package zaltefen.platform.android.ui;

import android.view.View;

public class AndroidLabeledView extends AndroidLayoutView {

	protected View containedView;
	
	public AndroidLabeledView(String title, View containedView)
	{
		super();
		
		this.containedView = containedView;

		AndroidTextLabel label = new AndroidTextLabel(title);
		label.setPadding(0, 0, 6, 0);
		add(label);
		addToRight(this.containedView);
	}
	
	public View getContainedView()
	{
		return containedView;
	}
	
}
