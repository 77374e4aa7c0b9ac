/*
 * Gives macOS its default defaults locations, a per-user preferences folder under
 * ~/Library/Preferences, and the library extensions .jnilib and .dylib.
 */
package prg.innards.appcore;

import java.io.File;

/**
 * The desktop locator for macOS, and the base of the Linux and Android ones.
 */
public class MacOSSpecificResourceLocator extends ResourceLocator
{
  public MacOSSpecificResourceLocator()
  {
    // getPathForDefaultDefaults tries the relative file first; the absolute one is used only when
    // that file is missing, with its "~" expanded by resolveEnv.
    RELATIVE_PATH_TO_DEFAULT_DEFAULTS="./res/prefs/defaults-mac.txt";
    ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS="~/projects/r1d1_action/res/prefs/defaults-mac.txt";
  }

  @Override
  public String getPathForUserPreferencesDirectory()
  {
    // The folder name comes from the application.id system property when it is set.
    String applicationID=System.getProperty("application.id","edu.mit.media.robotic.r1d1");
    String path=System.getProperty("user.home")+"/Library/Preferences/"+applicationID+"/";
    File prefDir=new File(path);
    // These Errors are caught by InnardsDefaults.load, which then runs without user defaults.
    if (prefDir.exists()&&!prefDir.isDirectory())
      throw new Error("ResourceLocator: Error, user pref dir:"+path+" exists and is not a directory!!");
    if (!prefDir.exists()&&!prefDir.mkdirs())
      throw new Error("ResourceLocator: failed to make prefs dir \""+path+"\"");
    return path;
  }

  @Override
  public boolean hasLibraryExtension(String resourceName)
  {
    // A null name counts as having no library extension.
    return resourceName!=null&&(resourceName.endsWith(".jnilib")||resourceName.endsWith(".dylib"));
  }
}
