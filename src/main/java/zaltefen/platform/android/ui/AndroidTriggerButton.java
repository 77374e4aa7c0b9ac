/*
 * Turns a method of a caller object into the click action of an Android button that is built on
 * the launch activity. The method is looked up once, when the button is made, and kept as a
 * Runnable.
 */
package zaltefen.platform.android.ui;

import android.view.View;
import android.widget.Button;

import zaltefen.core.ReflectionHelper;
import zaltefen.platform.android.AndroidLaunchActivity;

/**
 * \brief  An android button connected to a trigger action.
 *
 *
 */

//=============================================================================
// Class Declarations
//=============================================================================

    /// For launching objects, triggering methods
public class AndroidTriggerButton extends Button implements android.view.View.OnClickListener
{
    protected Runnable callback = null;

	public AndroidTriggerButton(String text, Object caller, String methodName) {
		// Passes null for both args and argClasses, so the reflection helper decides how a method
		// with no given arguments is found.
		this(text, caller, methodName, null, null);
	}

    public AndroidTriggerButton(
            String text,
            Object caller,
            String methodName,
            Object[] args,
            Class[] argClasses)
    {
        super(AndroidLaunchActivity.getActivity());

        setText(text);

        // The target is resolved once here. A null result stops construction with an exception, so
        // a bad name fails when the button is made rather than on the first click.
        callback =  ReflectionHelper.getRunnable(caller, methodName, args, argClasses);
        if (callback == null) {
            throw new IllegalArgumentException("error creating callback for target <" + caller + ">, method name <" + methodName + ">");
        }

        // TextView.setHeight takes pixels, so the button is a fixed 55 pixels tall whatever the
        // screen density.
        setHeight(55);
        setOnClickListener(this);
        setFocusable(false);
    }

    /**
     * Each click runs the stored Runnable on the thread that delivers click events.
     */
    public void onClick(View v) {
        callback.run();
    }
}
