package zaltefen.platform.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import zaltefen.platform.android.AndroidLaunchActivity;

/**
 * A vertical stack of rows: add starts a new row below the others, addToRight appends to the row
 * made last (with no row yet it makes one). A plain addView starts a row too, so that views added
 * to its right sit beside it.
 */
public class AndroidLayoutView extends LinearLayout
{
	public AndroidLayoutView()
	{
		super(AndroidLaunchActivity.getActivity());
		setOrientation(VERTICAL);
	}

	public void add(View v)
	{
		addView(v);
	}

	@Override
	public void addView(View v)
	{
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.addView(v);
		// full width, as high as its views: a surface view in a row gets the room that is left
		super.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addToRight(View v)
	{
		if (getChildCount() == 0)
			addView(v);
		else
			((LinearLayout)getChildAt(getChildCount() - 1)).addView(v);
	}

	/** @return whether the view was found; a row left empty goes as well */
	public boolean remove(View v)
	{
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout row = (LinearLayout)getChildAt(i);
			if (row.indexOfChild(v) >= 0) {
				row.removeView(v);
				if (row.getChildCount() == 0)
					removeView(row);
				return true;
			}
		}
		return false;
	}
}
