/*
 * Provides a text field where the user types a frames-per-second rate, and changes the
 * application's main timer to match. validate clamps each entry into the range fpsmin to fpsmax,
 * and valueEntered turns the accepted rate into an interval and sets a pending flag. Later, update
 * writes the interval to the timer.interval property, then rebuilds and restarts the main timer.
 * The field starts out showing the configured interval, or the running timer's interval, as a
 * rate.
 */
package prg.innards.ui.visualizer.transport;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.ui.swingwidgets.SwingTextField;
import prg.innards.util.log.Log;

public class FPSSelector
		extends SwingTextField
		implements iUpdateable
	{
	protected float fpsmin;		
	protected float fpsmax;

	SwingTextField fpsEntry;

	public FPSSelector(float min,float max)
		{
		super(6,SwingTextField.VALID_AFTER_EDITING,true);
		// Floors the minimum at 0.01 fps so that the 1/f in valueEntered stays finite.
		if (min<0.01) min=(float)0.01;
		fpsmin=min;
		fpsmax=max;

		double desiredInterval=InnardsDefaults.getDoubleProperty("timer.interval", 0.0);

		// no configured interval, fall back to the running timer's
		if (desiredInterval==0)
			{
			desiredInterval=Launcher.getLauncher().getMainTimerInterval();
			}

		// Shows the reciprocal of the interval, so an interval of 0.04 seconds displays as a rate
		// of about 25.
		setText(BaseMath.toDP(1.0/desiredInterval,1));
		setListener(this,"valueEntered");
		}

	protected String validate(String newText,String lastAcceptedText)
		{		
		try
			{
			float f=Float.parseFloat(newText);
			if (f>fpsmax) f=fpsmax;
			if (f<fpsmin) f=fpsmin;
			// Clamps rather than rejects, so entering 500 with a maximum of 60 is accepted as
			// 60.0.
			return ""+f;
			}
		catch (Exception ex)
			{
			Log.println("could not parse <"+newText+"> :"+ex);
			return lastAcceptedText;
			}
		}

	public void valueEntered(String sfps)
		{
		float f;
		try
			{
			f=Float.parseFloat(sfps);
			if (f>fpsmax)
				{
				f=fpsmax;
				Log.println("this can never happen, validate should prevent");
				}
			if (f<fpsmin)
				{
				f=fpsmin;
				Log.println("this can never happen, validate should prevent");
				}
			}
		catch (Exception ex)
			{
			Log.println("could not parse <"+sfps+"> :"+ex);
			Log.println("this can never happen, validate should prevent");
			return;
			}

		// Only records the change here; the timer is rebuilt in update, not from this listener
		// call.
		newInterval=1f/f;

		Log.println("changing interval to "+newInterval+" on next update");
		changeInterval=true;
		}

	boolean changeInterval=false;
	float newInterval=1/30f;

	public void update()
		{
		if (changeInterval)
			{
			changeInterval=false;
		
			Log.println("changing interval to "+newInterval+" NOW");
			InnardsDefaults.setProperty("timer.interval",""+newInterval);

			Launcher.getLauncher().constructMainTimer();
			Launcher.getLauncher().startMainTimer();
			}
		}
	}
