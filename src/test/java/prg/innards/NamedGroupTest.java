/*
 * Checks that NamedGroup keeps child order through add, insert and remove, and keeps a child's
 * parent links when it belongs to two groups. It also checks that the children list can be walked
 * while the group changes. names joins the children's names in order, so an order check is a
 * single string comparison.
 */
package prg.innards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NamedGroupTest
{
  private static String names(iNamedGroup g)
  {
    String s="";
    for (iNamedObject c : g.getChildrenList())
      s+=c.getName();
    return s;
  }

  @Test
  public void addInsertAndRemoveKeepTheParentLinks()
  {
    NamedGroup root=new NamedGroup("root");
    NamedObject a=new NamedObject("a");
    NamedObject c=new NamedObject("c");
    root.addChild(a);
    root.addChild(c);
    NamedObject b=new NamedObject("b");
    // Inserting at index 1 puts b between a and c.
    root.insertChildAt(b,1);
    assertEquals("abc",names(root));
    assertEquals(1,root.getIndexOfChild(b));
    assertSame(root,b.getParent());

    // a node may sit in two groups; leaving one leaves the other as its parent
    NamedGroup other=new NamedGroup("other");
    other.addChild(b);
    // getParent gives the group b was most recently added to.
    assertSame(other,b.getParent());
    assertSame(b,other.removeChild(b));
    assertSame(root,b.getParent());
    assertEquals(Arrays.asList(root),b.getParents());

    assertSame(b,root.removeChild(b));
    assertNull(b.getParent());
    assertEquals("ac",names(root));
    // Removing a child the group no longer holds returns null.
    assertNull(root.removeChild(b));
  }

  @Test
  public void sortOrdersChildrenByNameAndAWalkSurvivesChanges()
  {
    NamedGroup g=new NamedGroup("g");
    for (String n : new String[] {"delta","alpha","charlie","bravo"})
      g.addChild(new NamedObject(n));
    List<iNamedObject> before=g.getChildrenList();
    int walked=0;
    for (iNamedObject c : before)
    {
      // removing during a walk over the list must not disturb the walk
      g.removeChild(c);
      // Each remove and add moves the child to the end; a count of 4 shows each original child was
      // visited exactly once.
      walked++;
      g.addChild(c);
    }
    assertEquals(4,walked);
    g.sortChildrenAlphabetically();
    assertEquals("alphabravocharliedelta",names(g));
    // Sorting reorders the children without changing their parent.
    assertSame(g,g.getChild(0).getParent());
  }
}
