/*
 * Asks DependencyAnalyzer for the dependencies of a real class and of a missing one, then checks
 * three results: a jdom jar is among the required jars, the loose class files include Date.class
 * as an existing file with none from the JDK runtime image, and the missing root is absent from
 * the class names.
 */
package zaltefen.util.devtools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DependencyAnalyzerTest
{
  @Test
  public void findsTheJarAndTheLooseClassFilesOfARoot()
  {
    DependencyAnalyzer da=new DependencyAnalyzer();
    da.setLookInsideJars(false);
    // a root that can't be found is skipped
    da.generateAllDependencies(Arrays.asList("prg.innards.util.XMLUtils","no.such.Missing"));

    List<String> jars=da.getRequiredJars();
    boolean jdom=false;
    for (String j : jars)
      jdom|=new File(j).getName().startsWith("jdom");
    assertTrue(jars.toString(),jdom);

    List<String> files=da.getRequiredIndividualClassFiles();
    // The path uses the platform separator so endsWith matches the listed file paths.
    String date="prg/research/sound/Date.class".replace('/',File.separatorChar);
    boolean found=false;
    for (String f : files)
    {
      // JDK classes are not loose files
      assertFalse(f,f.startsWith("jrt:"));
      found|=f.endsWith(date)&&new File(f).isFile();
    }
    assertTrue(files.toString(),found);
    assertFalse(da.getDependencyClassNames().contains("no.such.Missing"));
  }
}
