package prg.innards.appcore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import prg.innards.util.log.Log;
import prg.innards.util.log.LogConstants;

/**
 * The program's settings: string properties in three layers. A value given on the command line
 * (by the Launcher) wins over one the user has set (kept in the user preferences directory), which
 * wins over the platform's default defaults file. Typed getters answer the given default when a
 * key is missing or its value does not parse.
 * <p>
 * A defaults file holds one "key value" pair a line; blank lines and lines starting with '#' are
 * skipped.
 */
public class InnardsDefaults
{
  /** The file in the user preferences directory that keeps the values set by the program. */
  public static final String USER_DEFAULTS_FILE_NAME="user-defaults.txt";

  private static final Map<String,String> commandLine=new TreeMap<String,String>();
  private static Map<String,String> user;
  private static Map<String,String> defaults;
  private static String userFilePath;

  private static synchronized void load()
  {
    if (defaults!=null)
      return;
    defaults=new TreeMap<String,String>();
    user=new TreeMap<String,String>();
    String defaultsPath=ResourceLocator.getLocator().getPathForDefaultDefaults();
    if (defaultsPath!=null)
    {
      readFile(new File(defaultsPath),defaults);
      Log.println("InnardsDefaults: read defaults from "+defaultsPath,LogConstants.INNARDSDEFAULTS);
    }
    else
    {
      Log.println("InnardsDefaults: no default defaults file found");
    }
    try
    {
      userFilePath=ResourceLocator.getLocator().getPathForUserPreferencesDirectory()
          +File.separator+USER_DEFAULTS_FILE_NAME;
      readFile(new File(userFilePath),user);
    }
    catch (Error e)
    {
      Log.println("InnardsDefaults: no user defaults: "+e.getMessage());
      userFilePath=null;
    }
  }

  protected static void readFile(File f,Map<String,String> into)
  {
    if (!f.isFile())
      return;
    try (BufferedReader r=new BufferedReader(new FileReader(f)))
    {
      String line;
      while ((line=r.readLine())!=null)
      {
        line=line.trim();
        if (line.length()==0||line.startsWith("#"))
          continue;
        int split=indexOfWhitespace(line);
        if (split<0)
          into.put(line,"");
        else
          into.put(line.substring(0,split),line.substring(split).trim());
      }
    }
    catch (IOException e)
    {
      Log.println("InnardsDefaults: could not read "+f+": "+e);
    }
  }

  private static int indexOfWhitespace(String s)
  {
    for (int i=0;i<s.length();i++)
    {
      if (Character.isWhitespace(s.charAt(i)))
        return i;
    }
    return -1;
  }

  private static synchronized void saveUserDefaults()
  {
    if (userFilePath==null)
      return;
    try (PrintWriter w=new PrintWriter(new FileWriter(userFilePath)))
    {
      for (Map.Entry<String,String> e : user.entrySet())
      {
        w.println(e.getKey()+" "+e.getValue());
      }
    }
    catch (IOException e)
    {
      Log.println("InnardsDefaults: could not write "+userFilePath+": "+e);
    }
  }

  /**
   * A value from the command line; it stays for this run only.
   */
  public static synchronized void setCommandLineProperty(String key,String value)
  {
    commandLine.put(key,value);
  }

  public static synchronized String getProperty(String key)
  {
    if (commandLine.containsKey(key))
      return commandLine.get(key);
    load();
    if (user.containsKey(key))
      return user.get(key);
    return defaults.get(key);
  }

  public static String getProperty(String key,String defaultValue)
  {
    String v=getProperty(key);
    return v==null ? defaultValue : v;
  }

  public static int getIntProperty(String key,int defaultValue)
  {
    String v=getProperty(key);
    if (v==null)
      return defaultValue;
    try
    {
      return Integer.parseInt(v.trim());
    }
    catch (NumberFormatException e)
    {
      try
      {
        return (int)Double.parseDouble(v.trim());
      }
      catch (NumberFormatException e2)
      {
        return defaultValue;
      }
    }
  }

  public static double getDoubleProperty(String key,double defaultValue)
  {
    String v=getProperty(key);
    if (v==null)
      return defaultValue;
    try
    {
      return Double.parseDouble(v.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  public static boolean getBooleanProperty(String key,boolean defaultValue)
  {
    String v=getProperty(key);
    if (v==null)
      return defaultValue;
    v=v.trim();
    if (v.equalsIgnoreCase("true")||v.equals("1"))
      return true;
    if (v.equalsIgnoreCase("false")||v.equals("0"))
      return false;
    return defaultValue;
  }

  /**
   * @return the property as a directory path ending in "/", or null if it is not set.
   */
  public static String getDirProperty(String key)
  {
    return getDirProperty(key,null);
  }

  public static String getDirProperty(String key,String defaultValue)
  {
    String v=getProperty(key,defaultValue);
    if (v==null)
      return null;
    v=ResourceLocator.getLocator().resolveEnv(v);
    return v.endsWith("/") ? v : v+"/";
  }

  /**
   * Sets a value for this run and keeps it in the user defaults for later runs.
   */
  public static synchronized void setProperty(String key,String value)
  {
    load();
    commandLine.remove(key);
    user.put(key,value);
    saveUserDefaults();
  }

  public static void setIntProperty(String key,int value)
  {
    setProperty(key,Integer.toString(value));
  }

  public static void setDoubleProperty(String key,double value)
  {
    setProperty(key,Double.toString(value));
  }

  public static void setBooleanProperty(String key,boolean value)
  {
    setProperty(key,Boolean.toString(value));
  }

  /**
   * Removes a value set by the program or on the command line; the default defaults stay.
   */
  public static synchronized void removeProperty(String key)
  {
    load();
    commandLine.remove(key);
    if (user.remove(key)!=null)
      saveUserDefaults();
  }
}
