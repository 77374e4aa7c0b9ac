/*
 * Starts an application on Android with the same startup sequence as the desktop launcher, except
 * that there is no headless option and an AndroidMenuManager is always created. The launch is
 * posted with Activity.runOnUiThread, which does not wait when called from another thread. The
 * main timer is a self-rescheduling Runnable posted to a main-looper Handler. handlerRunnable
 * holds the one live instance, is guarded by this object's lock, and is set by constructMainTimer
 * before startMainTimer posts it. Stack traces are shown in a StacktraceWindow, and shutdown keeps
 * the process alive while that window is wanted.
 */
package prg.innards.appcore.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import zaltefen.platform.android.ui.StacktraceWindow;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.UpdatingLauncher;
import prg.innards.util.SynchronizedBoolean;

public class AndroidLauncher extends UpdatingLauncher
{
	protected Activity mainActivity;
	protected Handler handler;
	protected Runnable handlerRunnable;
	protected StacktraceWindow stacktraceWindow = null;
	/**
	 * Set when a stack trace is shown. shutdown reads it to decide between exiting and staying
	 * open.
	 */
	protected SynchronizedBoolean stacktraceWindowShouldExist = new SynchronizedBoolean(false);

	protected AndroidLauncher(Activity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	public void doMain(String[] args)
	{
		try
		{
			parseCommandLineIntoDefaults(args);
			setLoggingPreferencesFromArgs();
			if (InnardsDefaults.getIntProperty("asserts",-1)==1)
			{
				// note: -ve is undefined, which doesn't force asserts on or off.
				Launcher.class.getClassLoader().setDefaultAssertionStatus(true);
			}

			new AndroidMenuManager();

			doLaunch();
		}
		catch (Throwable t)
		{
			 t.printStackTrace();
			 System.err.println("Launcher reports that an error occured while "
													+ "initializing in the main() method.");
			 System.err.println(" the error was a throwable of type <" + t
								 + "> <" + t.getClass() + ">");
			 System.exit(1);
		}
	}

	@Override
	protected void invokeLaunchOnUIThread() throws Throwable
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				launchable.launch();
			}
		});
	}

	@Override
	public void startMainTimer()
	{
		// Runs the first update at once. After that, the runnable reschedules itself.
		handler.postDelayed(handlerRunnable,0);
	}

	@Override
	protected void stopMainTimer()
	{
		handler.removeCallbacks(handlerRunnable);
	}

	@Override
	public double getMainTimerInterval()
	{
		// The interval is recomputed from the defaults on every call, not read back from the
		// handler.
		double interval=InnardsDefaults.getDoubleProperty("timer.interval",0);
		if (interval==0)
		{
			// default to 60 frames per second.
			final double FPS=60.0;
			interval=1/FPS;
		}
		return interval;
	}

	@Override
	public void constructMainTimer()
	{
		if (handler==null)
		{
			// make the timer run ON the UI thread.
			handler=new Handler(Looper.getMainLooper());
		}
		// For example, 1/60 s gives 17 ms.
		final int intervalMillis=(int)Math.round(getMainTimerInterval()*1000);

		// try to remove the old runnable we are replacing
		if (handlerRunnable!=null)
			handler.removeCallbacks(handlerRunnable);

		Runnable r=new Runnable()
		{
			long lastUpdate=0;

			@Override
			public void run()
			{
				long curTimeBefore=System.currentTimeMillis();
				update();
				long curTimeAfter=System.currentTimeMillis();
				// The time spent in update is subtracted from the wait. With a 17 ms interval, a 5
				// ms update waits 12 ms, and a 20 ms update waits 0 ms.
				long delay=intervalMillis-(curTimeAfter-curTimeBefore);
				if (delay<0)
				{
					delay=0;
				}
				Runnable currentlyActiveRunner=null;
				synchronized (AndroidLauncher.this)
				{
					currentlyActiveRunner=handlerRunnable;
				}

				lastUpdate=curTimeBefore;

				// only the currently active runnable reschedules itself
				if (!mainTimerOffline.get() && currentlyActiveRunner==this)
				{
					// Removing pending posts first keeps at most one copy queued, even if
					// startMainTimer also posted it.
					handler.removeCallbacks(handlerRunnable); // try to kill them, if possible.
					handler.postDelayed(handlerRunnable,delay);
				}
			}
		};

		// publish the new runnable; any older one stops rescheduling itself
		synchronized (this)
		{
			handlerRunnable=r;
		}
	}

	@Override
	protected void internalPutStackTraceOnClipboard(final Throwable tr)
	{
		// show the stacktrace in a window on the UI thread
		mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (stacktraceWindow==null)
				{
					stacktraceWindow=new StacktraceWindow("Stacktrace Window");
				}
				stacktraceWindow.setThrowable(tr);
				stacktraceWindow.show();
			}
		});
		// The flag is set at once on the calling thread, before the window is built on the UI
		// thread.
		stacktraceWindowShouldExist.set(true);
	}

	@Override
	public void shutdown()
	{
		// mainTimerOffline is set under updateLock, and every runnable checks it before reposting,
		// so the update loop stops.
		synchronized (updateLock)
		{
			mainTimerOffline.set(true);
			if (!stacktraceWindowShouldExist.get())
			{
				// The process exits only when no stack trace window has been requested.
				System.exit(0);
			}
			else
			{
				// keep the stacktrace visible instead of exiting
				paused.addAll(updateables);
				mainActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						stacktraceWindow.show();
					}
				});
			}
		}
	}

}
