/*
 * Runs AndroidProjectSetup in its own JVM against a temporary skeleton folder and a roots XML
 * file, then checks its results. The tool is expected to write each Launchable text as one line of
 * assets/launchables, remove the jar already in libs, and build libs/prebuilt.jar holding the
 * classes of the roots and of the -include class. Output and errors go to a file whose text is put
 * into assertion messages.
 */
package zaltefen.util.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AndroidProjectSetupTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  @Test
  public void fillsTheSkeletonAndWritesTheLaunchables() throws Exception
  {
    File tmp=folder.getRoot();
    File skeleton=new File(tmp,"skeleton");
    new File(skeleton,"libs").mkdirs();
    new File(skeleton,"assets").mkdirs();
    new File(skeleton,"libs/old.jar").createNewFile();
    // Each Launchable holds a class name, optionally followed by arguments; the whole text becomes
    // one line of the launchables file.
    File roots=new File(tmp,"roots.xml");
    try (PrintWriter w=new PrintWriter(roots,"UTF-8"))
    {
      w.println("<Roots><Launchable>prg.innards.util.XMLUtils -x 1</Launchable>"
          +"<Launchable>prg.innards.Clock</Launchable></Roots>");
    }
    // The tool ends with System.exit, so it runs in its own JVM. Its class path lacks jdom, so
    // classes that XMLUtils refers to are missing there, as Android classes are on a desktop.
    StringBuilder cp=new StringBuilder();
    // Every class path entry is kept except files whose names start with "jdom".
    for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
      if (!new File(e).getName().startsWith("jdom"))
        cp.append(cp.length()>0 ? File.pathSeparator : "").append(e);
    List<String> cmd=new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"),"bin/java").getPath(),"-cp",cp.toString(),
        AndroidProjectSetup.class.getName(),"-nopause","-quick","-create_jar","-skeleton",skeleton.getPath(),
        "-java_roots",roots.getPath(),"-include","prg.innards.util.FrameBuffer"));
    // Errors are merged into the output so one file shows everything the tool printed.
    Process p=new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp,"out.txt")).start();
    // waitFor answers false if the tool is still running after 60 seconds.
    assertTrue(p.waitFor(60,TimeUnit.SECONDS));
    String out=new String(Files.readAllBytes(new File(tmp,"out.txt").toPath()),StandardCharsets.UTF_8);
    assertEquals(out,0,p.exitValue());

    // Lines keep the order of the roots file, arguments included.
    assertEquals(Arrays.asList("prg.innards.util.XMLUtils -x 1","prg.innards.Clock"),
        Files.readAllLines(new File(skeleton,"assets/launchables").toPath()));
    assertTrue(!new File(skeleton,"libs/old.jar").exists());
    // the tool waits for jar, so the jar is complete when the tool ends
    File jar=new File(skeleton,"libs/prebuilt.jar");
    try (ZipFile z=new ZipFile(jar))
    {
      assertTrue("a complete libs/prebuilt.jar; output:\n"+out,
          z.getEntry("prg/innards/util/FrameBuffer.class")!=null&&z.getEntry("prg/innards/Clock.class")!=null);
    }
  }
}
