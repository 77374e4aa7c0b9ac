package prg.interfaces.software.android.ui;

import android.view.View;
import android.widget.Button;

import zaltefen.platform.android.AndroidLaunchActivity;

import prg.innards.provider.iBooleanProvider;

/**
 * 
 * This is a button that "transmits" boolean impulses: events. This is good for hooking up to
 * callback-type things. 
 *
 */
@SuppressWarnings("serial")
public class AndroidBooleanImpulseButton extends Button implements iBooleanProvider, View.OnClickListener {
	
	protected boolean wasPressed = false;

	public AndroidBooleanImpulseButton(String title) {
		super(AndroidLaunchActivity.getActivity());
        setText(title);
        this.setOnClickListener(this);
    }
    
	@Override
    public void onClick(View view) {
		// Several clicks between two polls collapse into a single true.
		wasPressed = true;
    }

    /**
     * Each click of the button generates one truth for one call of this guy. 
     * {@inheritDoc} 
     */
	public boolean provideBoolean() {
		// Read and clear, so each click is reported to exactly one caller.
		boolean value = wasPressed;
		wasPressed = false;
		return value;
	}
}
