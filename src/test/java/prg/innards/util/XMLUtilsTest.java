/*
 * Checks XMLUtils both ways: the output of its main self-test, and a round trip through class2XML
 * and XML2HashMap. The round-trip fields hold markup characters, a non-ASCII letter, a negative
 * int and a double array, plus null and an array holding a null.
 */
package prg.innards.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class XMLUtilsTest
{
  static class Sample
  {
    /**
     * The angle brackets and ampersand must be escaped in the XML and restored on reading.
     */
    String word="a <b> & café";
    int count=-7;
    double[] values={1.5,-2};
    Object nothing=null;
  }

  @Test
  public void selfTestPrintsTheXmlAndTheKeysReadBack()
  {
    PrintStream old=System.out;
    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    // Captures main's output; the finally block puts the real System.out back even if main throws.
    System.setOut(new PrintStream(bytes,true));
    try
    {
      XMLUtils.main(new String[0]);
    }
    finally
    {
      System.setOut(old);
    }
    String out=bytes.toString();
    assertTrue(out,out.contains("<intNum type=\"int\">11</intNum>"));
    // Everything after the closing TestClass tag is taken as whitespace-separated keys, compared
    // as a set so their order doesn't matter.
    String keys=out.substring(out.indexOf("</TestClass>"));
    assertEquals(new HashSet<String>(Arrays.asList("name","intNum","floatNum","foo","bar","floatArray")),
        new HashSet<String>(Arrays.asList(keys.substring("</TestClass>".length()).trim().split("\\s+"))));
  }

  @Test
  public void valuesSurviveTheRoundTrip()
  {
    HashMap<String,Object> map=XMLUtils.XML2HashMap(XMLUtils.class2XML(new Sample()));
    assertEquals("a <b> & café",map.get("word"));
    assertEquals(-7,map.get("count"));
    assertArrayEquals(new double[] {1.5,-2},(double[])map.get("values"),0);
    // A null field still appears as a key, mapped to null.
    assertTrue(map.containsKey("nothing"));
    assertNull(map.get("nothing"));
  }

  static class Names
  {
    String[] names={"arm",null};
  }

  @Test
  public void aNullInAStringArrayStillGivesXml()
  {
    String xml=XMLUtils.class2XML(new Names());
    assertTrue(xml,xml.contains("<v>arm</v>"));
    // Both entries come back, so the null keeps its place in the array.
    assertEquals(2,((String[])XMLUtils.XML2HashMap(xml).get("names")).length);
  }
}
