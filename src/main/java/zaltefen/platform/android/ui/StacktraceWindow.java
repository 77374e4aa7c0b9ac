/*
 * Shows a throwable's full stack trace as text in a window that always becomes the main view, with
 * a Quit button that ends the process with status 1.
 */
package zaltefen.platform.android.ui;

import android.widget.TextView;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Android view for stacktraces.
 */
public class StacktraceWindow extends AndroidWindow
{
	protected TextView stacktraceView = new TextView(AndroidLaunchActivity.getActivity());

	public StacktraceWindow(String windowName) {
		super(windowName, true);

        stacktraceView.setText("exceptions are fun!");
		addView(stacktraceView);

        // The button finds quitSelected by its name, so that method must keep this exact name and
        // stay public.
        addView(new AndroidTriggerButton("Quit", this, "quitSelected"));
	}

    public void quitSelected()
    {
        System.exit(1);
    }

    public void setThrowable(Throwable throwable)
	{
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace is printed into an in-memory string, then replaces the placeholder text.
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        stacktraceView.setText(writer.toString());
	}
}
