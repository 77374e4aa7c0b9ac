/*
 * Points user.home at a temporary folder, then checks that PreferenceFile saves to a .jsx file and
 * rereads it on request. A second instance must get the saved values back from a path containing a
 * space, and an empty file must give the defaults.
 */
package prg.innards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceFileTest
{
  @ClassRule
  public static TemporaryFolder tmp=new TemporaryFolder();
  static File dir;

  @BeforeClass
  public static void home()
  {
    dir=tmp.getRoot();
    // Set once for the class, so anything written under the home directory lands in the temporary
    // folder.
    System.setProperty("user.home",dir.getPath());
  }

  @Test
  public void savedValuesComeBackFromDiskInAPathWithASpace()
  {
    // The space in "my prefs" is part of what is tested; saving adds .jsx, giving my
    // prefs/arm.jsx.
    String name=new File(dir,"my prefs/arm").getPath();
    PreferenceFile pf=PreferenceFile.getPreferenceFile(name);
    pf.setFloat("gain","motors/arm",1.5f);
    pf.setInt("count",3);
    pf.setBoolean("on",true);
    pf.setString("label","elbow");
    pf.save();
    assertTrue(new File(dir,"my prefs/arm.jsx").exists());

    pf.setInt("count",4);
    // Reloading drops the unsaved 4 and reads back the saved 3.
    pf.reloadFromDisk();
    assertEquals(3,pf.getInt("count",0));

    // Opened by its full file name with a trailing slash, the same form the empty-file test uses.
    PreferenceFile again=new PreferenceFile(name+".jsx/",false);
    assertEquals(1.5f,again.getFloat("gain","motors/arm",0f),0);
    assertEquals(3,again.getInt("count",0));
    assertEquals(true,again.getBoolean("on",false));
    assertEquals("elbow",again.getString("label",""));
  }

  @Test
  public void anEmptyFileOnDiskGivesTheDefaults() throws Exception
  {
    File f=new File(dir,"empty.jsx");
    assertTrue(f.createNewFile());
    PreferenceFile pf=new PreferenceFile(f.getPath()+"/",false);
    assertEquals(2,pf.getInt("count",2));
  }
}
