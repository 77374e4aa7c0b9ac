package prg.innards.namespace.loaders;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads files through the loader registered for their suffix (such as ".iy" or ".png"). A suffix
 * registered again is served by the loader registered last.
 */
public class LoaderRegistry
{
  public interface Loader
  {
    public Object load(String filename) throws FileNotFoundException, IOException, UnknownFileFormatException;
  }

  public static class UnknownFileFormatException extends Exception
  {
    private static final long serialVersionUID=1L;

    public UnknownFileFormatException(String message)
    {
      super(message);
    }
  }

  private static final Map<String,Loader> loaders=new LinkedHashMap<String,Loader>();

  public static void registerLoader(Loader l,String ext)
  {
    synchronized (loaders)
    {
      loaders.put(ext.toLowerCase(Locale.ROOT),l);
    }
  }

  public static void registerLoader(Loader l,String[] exts)
  {
    for (String ext : exts)
    {
      registerLoader(l,ext);
    }
  }

  /**
   * Loads path with the loader of the longest registered suffix it ends with (case is ignored).
   *
   * @throws UnknownFileFormatException if no registered suffix fits path
   */
  public static Object load(String path) throws IOException, UnknownFileFormatException
  {
    if (path==null)
      throw new FileNotFoundException("LoaderRegistry: no file given");
    String lower=path.toLowerCase(Locale.ROOT);
    Loader loader=null;
    int suffixLength=-1;
    synchronized (loaders)
    {
      for (Map.Entry<String,Loader> e : loaders.entrySet())
      {
        if (lower.endsWith(e.getKey())&&e.getKey().length()>suffixLength)
        {
          loader=e.getValue();
          suffixLength=e.getKey().length();
        }
      }
    }
    if (loader==null)
      throw new UnknownFileFormatException("LoaderRegistry: no loader for <"+path+">");
    return loader.load(path);
  }
}
