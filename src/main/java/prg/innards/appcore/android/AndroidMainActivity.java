/*
 * Builds a launcher command line from a chosen executable and its arguments, then hands it to a
 * new AndroidLauncher. Passes each new intent to listeners that registered for it.
 */
package prg.innards.appcore.android;

import android.content.Intent;
import android.os.Environment;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prg.innards.util.log.Log;
import prg.interfaces.software.android.ui.LoadingView;

public class AndroidMainActivity extends AndroidLaunchActivity
{
	@Override
	protected void internalExecutableSelected(String className, String[] args)
	{
		AndroidLauncher launcher=new AndroidLauncher(this);
		saveNewIpAddress(ipAddress.getText().toString());

		// create full array.
		String[] commandLineArgs=new String[2+args.length];
		// For example, className "a.B" with args ["-x","1"] becomes
		// ["-launchable.class","a.B","-x","1"].
		commandLineArgs[0]="-launchable.class";
		commandLineArgs[1]=className;
		for (int i=0;i<args.length;i++)
		{
			commandLineArgs[2+i]=args[i];
		}
		launcher.doMain(commandLineArgs);
	}

	private void setLoadingScreen()
	{
		Log.println("Setting loading screen");
		LoadingView lv=new LoadingView(new File(Environment.getExternalStorageDirectory(),"contentroot/robots/dragonBot/images/loading.png").getPath());
		setMainView(lv);
		getMainView().invalidate();
	}

	public interface IntentListener
	{
		void handleNewIntent();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent lets listeners that call getIntent see the new intent
		// instead of the one that started the activity.
		setIntent(intent);
		System.out.println("Got intent, sending to: " + intentListeners.size());
		for (IntentListener listener : intentListeners)
		{
			listener.handleNewIntent();
		}
	}
	
	/**
	 * Listeners are kept in registration order, duplicates are allowed, and nothing removes them.
	 */
	List<IntentListener> intentListeners=new ArrayList<IntentListener>();
	public void registerForNewIntents(IntentListener listener)
	{
		intentListeners.add(listener);
		System.out.println("Register for intent added, num listeners: " + intentListeners.size());
	}
}
