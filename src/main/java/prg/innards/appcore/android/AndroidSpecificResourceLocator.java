/*
 * Finds resource paths on Android. It reads the defaults file from the app assets, keeps a
 * matching copy in a writable directory and returns that copy's path. It also creates the user
 * preferences directory on external storage and expands the $EXT and $APP placeholders. The static
 * activity and assetManagerPath are fallbacks for when AndroidMainActivity.getActivity() returns
 * null, so unityActivity or setActivity must be called first in that case.
 */
package prg.innards.appcore.android;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import prg.innards.appcore.MacOSSpecificResourceLocator;

public class AndroidSpecificResourceLocator extends MacOSSpecificResourceLocator
{
	private static Activity activity;
	private static String assetManagerPath;

	// TODO: Just to figure out default params, yuck.
	public static void unityActivity(Activity currentActivity, String assetsPath)
	{
		activity=currentActivity;
		assetManagerPath=assetsPath;
	}

	public static void setActivity(Activity currentActivity)
	{
		activity=currentActivity;
	}

	public AndroidSpecificResourceLocator()
	{
		// The same name is used to open the asset and as the file name of the written copy.
		RELATIVE_PATH_TO_DEFAULT_DEFAULTS="defaults-android.txt";
		ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS="defaults-android.txt";
	}

	@Override
	public String getPathForDefaultDefaults()
	{
		AssetManager assetManager=null;
		InputStream assetStream=null;
		
		if (AndroidMainActivity.getActivity()==null)
			assetManager=activity.getAssets();		// TODO: Just to figure out default params, yuck.
		else
			assetManager=AndroidMainActivity.getActivity().getAssets();
		try
		{
			// Lists the asset root only for logging under the "R1D1" tag. A failure here is
			// printed and ignored.
			for (String fileName : assetManager.list("."))
			{
				Log.d("R1D1",fileName);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		List<String> defaultStrings=new ArrayList<String>();
		try
		{
			assetStream=assetManager.open(RELATIVE_PATH_TO_DEFAULT_DEFAULTS,AssetManager.ACCESS_BUFFER);
			if (assetStream==null)
			{
				return null;
			}

			BufferedReader assetReader=new BufferedReader(new InputStreamReader(assetStream));
			String s;
			while((s=assetReader.readLine())!=null)
			{
				// Each line is trimmed and blank lines are dropped. Both the comparison and the
				// copy use these trimmed lines.
				if (s.trim().length()>0)
				{
					defaultStrings.add(s.trim());
				}
			}
			assetReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		// An asset holding only blank lines gives null, just like a missing one.
		if (defaultStrings.size()==0)
		{
			return null;
		}

		// write out a copy to the files directory, unless an identical one is already there.

		String defaultsPath=null;
		// The directory is chosen in this order: the main activity's files directory, then
		// assetManagerPath, then the static activity's files directory.
		if (AndroidMainActivity.getActivity()!=null)
			defaultsPath=AndroidMainActivity.getActivity().getFilesDir().getAbsolutePath();
		else if (assetManagerPath!=null)
			defaultsPath=assetManagerPath;
		else
			defaultsPath=activity.getFilesDir().getAbsolutePath();
		defaultsPath+="/"+RELATIVE_PATH_TO_DEFAULT_DEFAULTS;
		File defaultsFile=new File(defaultsPath);
		boolean shouldWriteFile=false;
		if (defaultsFile.exists()==false)
		{
			shouldWriteFile=true;
		}
		else
		{
			List<String> currentStrings=new ArrayList<String>();
			try
			{
				BufferedReader currentFileReader=new BufferedReader(new FileReader(defaultsFile));
				String s;
				while((s=currentFileReader.readLine())!=null)
				{
					if (s.trim().length()>0)
					{
						currentStrings.add(s.trim());
					}
				}
				currentFileReader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Lines are compared in order, and any difference in count or content forces a
			// rewrite. An existing file that cannot be opened yields an empty list, which never
			// matches the non-empty defaults.
			if (currentStrings.size()==defaultStrings.size())
			{
				for (int i=0;i<currentStrings.size();i++)
				{
					if (!currentStrings.get(i).equals(defaultStrings.get(i)))
					{
						shouldWriteFile=true;
						break;
					}
				}
			}
			else
			{
				shouldWriteFile=true;
			}
		}
		if (shouldWriteFile)
		{
			try
			{
				// FileWriter truncates the old copy before the trimmed lines are written.
				PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter(defaultsFile)));
				for (String defaultString : defaultStrings)
				{
					writer.println(defaultString);
				}
				writer.flush();
				writer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		// The path is returned whether or not a write was needed.
		return defaultsPath;
	}

	@Override
	public String getPathForUserPreferencesDirectory()
	{
		// The application.id system property overrides the built-in identifier.
		String applicationID=System.getProperty("application.id","edu.mit.media.robotic.r1d1");
		String fullPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+applicationID+"/";

		File f=new File(fullPath);
		// Failures here throw Error, which a catch of Exception does not catch.
		if (f.exists()==true&&f.isDirectory()==false)
		{
			throw new Error("ResourceLocator: Error, user pref dir:"+fullPath+" exists and is not a directory!!");
		}
		if (!f.exists())
		{
			prg.innards.util.log.Log.println("ResourceLocator: prefs dir: \""+fullPath+" \" does not exist - making it.");
			// mkdir creates only the last path component, so the external storage root must
			// already exist.
			boolean madeIt=f.mkdir();
			if (!madeIt)
				throw new Error("ResourceLocator: failed to make prefs dir \""+fullPath+"\"");
		}

		return fullPath;
	}

	@Override
	public String resolveEnv(String path)
	{
		if (path==null)
		{
			return null;
		}
		// The dollar sign is escaped because replaceAll takes a regex. For example, "$EXT/robots"
		// becomes the external storage path followed by "/robots".
		if (path.contains("$EXT"))
			path=path.replaceAll("\\$EXT",Environment.getExternalStorageDirectory().getAbsolutePath());
		// Expanding $APP requires AndroidMainActivity.getActivity() to be non-null.
		if (path.contains("$APP"))
			path=path.replaceAll("\\$APP",AndroidMainActivity.getActivity().getFilesDir().getAbsolutePath());

		return path;
	}
}
