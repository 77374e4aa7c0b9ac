package prg.innards.appcore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import prg.innards.util.log.Log;
import prg.innards.util.log.LogConstants;

/**
 * Finds the program's files. One locator per platform is chosen at first use (Android on Dalvik or while the
 * Android activity runs, else by os.name) and built by name, so the desktop needs no Android classes. Relative resource
 * names are looked up in the entries of the "ResourceSearchPath" property (separated by ':'), in
 * order.
 */
public abstract class ResourceLocator
{
  public enum Platform
  {
    ANDROID, COMPUTER
  }

  /** The default defaults file, relative to the working directory. */
  protected String RELATIVE_PATH_TO_DEFAULT_DEFAULTS;
  /** The default defaults file, where the relative one is missing; may start with "~". */
  protected String ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS;

  private static ResourceLocator locator;
  private static Platform platform;

  protected static synchronized ResourceLocator getLocator()
  {
    if (locator==null)
    {
      String className;
      if ("Dalvik".equalsIgnoreCase(System.getProperty("java.vm.name"))||androidActivityRuns())
      {
        platform=Platform.ANDROID;
        className="prg.innards.appcore.android.AndroidSpecificResourceLocator";
      }
      else
      {
        platform=Platform.COMPUTER;
        String os=System.getProperty("os.name","").toLowerCase();
        className=os.startsWith("mac") ? "prg.innards.appcore.MacOSSpecificResourceLocator"
            : "prg.innards.appcore.LinuxSpecificResourceLocator";
      }
      try
      {
        locator=(ResourceLocator)Class.forName(className).getDeclaredConstructor().newInstance();
      }
      catch (Exception e)
      {
        throw new Error("ResourceLocator: could not make "+className,e);
      }
    }
    return locator;
  }

  /** Where Android runs in a desktop JVM (as under Robolectric), only the running activity tells. */
  private static boolean androidActivityRuns()
  {
    try
    {
      return Class.forName("zaltefen.platform.android.AndroidLaunchActivity").getMethod("getActivity").invoke(null)!=null;
    }
    catch (Throwable e)
    {
      return false;// no Android classes on the desktop
    }
  }

  public static Platform getPlatform()
  {
    getLocator();
    return platform;
  }

  /**
   * @return the absolute path of an existing resource, or null if it is found nowhere.
   */
  public static String getPathForResource(String name)
  {
    return getPathForResource(name,true);
  }

  /**
   * @param mustExist if false and the resource is not found, answers the path where it would be
   *          made: in the first search path entry.
   */
  public static String getPathForResource(String name,boolean mustExist)
  {
    ResourceLocator l=getLocator();
    if (name==null)
      return null;
    name=l.resolveEnv(name);
    if (new File(name).isAbsolute())
    {
      if (!mustExist||new File(name).exists())
        return name;
      return null;
    }
    List<String> searchPath=getSearchPath();
    for (String dir : searchPath)
    {
      File f=new File(dir,name);
      if (f.exists())
      {
        String path=f.getAbsoluteFile().toPath().normalize().toString();
        if (name.endsWith("/")&&!path.endsWith("/"))
          path+="/";
        Log.println("ResourceLocator: found "+name+" at "+path,LogConstants.RESOURCELOCATOR);
        return path;
      }
    }
    if (!mustExist)
    {
      String dir=searchPath.isEmpty() ? "." : searchPath.get(0);
      return new File(dir,name).getAbsoluteFile().toPath().normalize().toString();
    }
    Log.println("ResourceLocator: could not find "+name+" in "+searchPath,LogConstants.RESOURCELOCATOR);
    return null;
  }

  protected static List<String> getSearchPath()
  {
    return getPathSetting("ResourceSearchPath");
  }

  /**
   * @return the entries of a setting that lists folders separated by ':', with their environment
   *         resolved; empty if it is not set.
   */
  private static List<String> getPathSetting(String key)
  {
    List<String> entries=new ArrayList<String>();
    String s=InnardsDefaults.getProperty(key);
    if (s!=null)
    {
      StringTokenizer st=new StringTokenizer(s,":");
      while (st.hasMoreTokens())
      {
        String entry=st.nextToken().trim();
        if (entry.length()>0)
          entries.add(getLocator().resolveEnv(entry));
      }
    }
    return entries;
  }

  /**
   * @return the folders that may hold native libraries: those of the "NativeLibraryPath" setting
   *         (separated by ':'), the search path's "lib" and "natives" folders, then
   *         java.library.path.
   */
  public static String[] getPathToNativeLibFolder()
  {
    List<String> folders=getPathSetting("NativeLibraryPath");
    for (String dir : getSearchPath())
    {
      folders.add(new File(dir,"lib").getPath());
      folders.add(new File(dir,"natives").getPath());
    }
    for (String dir : System.getProperty("java.library.path","").split(File.pathSeparator))
    {
      if (dir.length()>0)
        folders.add(dir);
    }
    return folders.toArray(new String[0]);
  }

  /**
   * Loads a native library: a name with a library extension is looked up as a resource and loaded
   * from that path; a plain name goes to System.loadLibrary, and on Android one that is missing is
   * only logged.
   */
  public static void loadLibrary(String name)
  {
    ResourceLocator l=getLocator();
    if (l.hasLibraryExtension(name))
    {
      String path=getPathForResource(name);
      if (path==null)
        throw new UnsatisfiedLinkError("ResourceLocator: no library "+name);
      System.load(new File(path).getAbsolutePath());
    }
    else
    {
      try
      {
        System.loadLibrary(name);
      }
      catch (UnsatisfiedLinkError e)
      {
        // an Android app has only the libraries it packs; its serial devices go through USB
        if (getPlatform()!=Platform.ANDROID)
          throw e;
        Log.println("ResourceLocator: no library "+name+" on Android, going on without it");
      }
    }
  }

  /**
   * @return the default defaults file, or null if there is none.
   */
  public String getPathForDefaultDefaults()
  {
    if (RELATIVE_PATH_TO_DEFAULT_DEFAULTS!=null&&new File(RELATIVE_PATH_TO_DEFAULT_DEFAULTS).isFile())
      return RELATIVE_PATH_TO_DEFAULT_DEFAULTS;
    if (ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS!=null)
    {
      String abs=resolveEnv(ABSOLUTE_PATH_TO_DEFAULT_DEFAULTS);
      if (new File(abs).isFile())
        return abs;
    }
    return null;
  }

  public abstract String getPathForUserPreferencesDirectory();

  public abstract boolean hasLibraryExtension(String resourceName);

  /**
   * Expands a leading "~" to the user's home directory.
   */
  public String resolveEnv(String path)
  {
    if (path!=null&&path.startsWith("~"))
      return System.getProperty("user.home")+path.substring(1);
    return path;
  }
}
