package prg.innards.appcore;

import java.io.File;
import java.util.regex.Pattern;

import prg.innards.util.log.Log;

public class LinuxSpecificResourceLocator extends MacOSSpecificResourceLocator {

  public LinuxSpecificResourceLocator() {
    // Path, relative to the root application package directory, to the defaults-file
    RELATIVE_PATH_TO_DEFAULT_DEFAULTS = "./res/prefs/" + "defaults-linux.txt";
    ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS = "~/projects/r1d1_action/res/prefs/defaults-linux.txt";
  }


  @Override
  public String getPathForUserPreferencesDirectory() {
    // application.id is a system property. If it does not exist,
    // then instead use r1d1 as a default app id:
    String applicationID = System.getProperty("application.id", "edu.mit.media.robotic.r1d1");
    // Make it a directory: (with homedir as a root path)
    String path = "~/" + applicationID + "/";
    // Replace "~" with user.home:
    Pattern pattern = Pattern.compile("~");
    // Replaces every "~", not just a leading one; e.g. "~/edu.mit.media.robotic.r1d1/" becomes
    // "/home/u/edu.mit.media.robotic.r1d1/" when user.home is "/home/u".
    String pathJavaString = pattern.matcher(path).replaceAll(System.getProperty("user.home"));
    File prefDir = new File(pathJavaString);

    if (prefDir.exists() && !prefDir.isDirectory()) {
      throw new Error("ResourceLocator: Error, user pref dir:" + pathJavaString
              + " exists and is not a directory!!");

    } else if (!prefDir.exists()) {
      Log.println("ResourceLocator: prefs dir: \"" + pathJavaString
              + " \" does not exist - making it.");
      // mkdir creates only the last level, so the home directory must already exist.
      boolean madeIt = prefDir.mkdir();
      // Failure throws Error rather than returning, since callers get no usable path.
      if (madeIt == false) {
        throw new Error("ResourceLocator: failed to make prefs dir \"" + pathJavaString + "\"");
      }
    }
    return pathJavaString;
  }


  /**
   *
   * @param resourceName Any path-to-resource String
   * @return a boolean, true, if the input resourceName is some library,
   *         (such as a .so jni lib).
   */
  @Override
  public boolean hasLibraryExtension(String resourceName) {
    // Null returns false; the ".so" match is case-sensitive.
    if (resourceName != null && resourceName.endsWith(".so")) {
      return true;
    } else {
      return false;
    }
  }


}
