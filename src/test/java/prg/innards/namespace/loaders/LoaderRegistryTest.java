/*
 * Checks that LoaderRegistry picks a loader by file suffix, ignoring case. A later registration
 * for a suffix replaces the earlier one, and a file with no registered suffix throws
 * UnknownFileFormatException.
 */
package prg.innards.namespace.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LoaderRegistryTest
{
  /**
   * Each loader returns its own name joined to the filename, so the result shows which loader ran.
   */
  static LoaderRegistry.Loader named(final String name)
  {
    return new LoaderRegistry.Loader()
    {
      @Override
      public Object load(String filename)
      {
        return name+":"+filename;
      }
    };
  }

  @Test
  public void theSuffixChoosesTheLoaderAndTheLastRegistrationWins() throws Exception
  {
    LoaderRegistry.registerLoader(named("first"),".tst");
    LoaderRegistry.registerLoader(named("image"),new String[] {".tsa",".tsb"});
    LoaderRegistry.registerLoader(named("second"),".tst");
    assertEquals("second:anims/nod.tst",LoaderRegistry.load("anims/nod.tst"));
    assertEquals("image:face.TSB",LoaderRegistry.load("face.TSB"));
    try
    {
      LoaderRegistry.load("notes.txt");
      fail("loaded a file no loader is registered for");
    }
    catch (LoaderRegistry.UnknownFileFormatException expected)
    {
    }
  }
}
