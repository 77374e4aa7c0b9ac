package prg.innards.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import prg.innards.util.log.Log;

/**
 * File helpers.
 */
public class FileUtil
{
  /**
   * @return the whole text of the file, read as UTF-8, or "" if it can't be read (the error is
   *         logged).
   */
  public static String getTextFileContents(File file)
  {
    try
    {
      return FileUtils.readFileToString(file,StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      Log.println("FileUtil: could not read "+file+": "+e);
      return "";
    }
  }
}
