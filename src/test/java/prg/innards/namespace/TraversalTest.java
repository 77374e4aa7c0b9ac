/*
 * Runs the namespace traversal helpers on a small tree of named groups and objects. A
 * BaseTraversalAction subclass records each node its hooks see, and the find, count and predicate
 * helpers are checked against the same tree. The second test shows that when traverseThisNode
 * returns false, the node is still acted on but its children are skipped, and that a null root
 * does nothing.
 */
package prg.innards.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.NamedGroup;
import prg.innards.NamedObject;
import prg.innards.iNamedObject;

public class TraversalTest
{
  /** root(a(a1,a2),b) */
  static NamedGroup tree()
  {
    NamedGroup root=new NamedGroup("root");
    NamedGroup a=new NamedGroup("a");
    a.addChild(new NamedObject("a1"));
    a.addChild(new NamedObject("a2"));
    root.addChild(a);
    root.addChild(new NamedGroup("b"));
    return root;
  }

  /**
   * Joins the names of the given nodes with single spaces; each element must be an iNamedObject or
   * the cast throws.
   */
  static String names(List<?> nodes)
  {
    StringBuilder sb=new StringBuilder();
    for (Object o : nodes)
      sb.append(((iNamedObject)o).getName()).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void walksDepthFirstFromTheRootAndFinds()
  {
    NamedGroup root=tree();
    final List<iNamedObject> pushed=new ArrayList<iNamedObject>();
    final List<iNamedObject> acted=new ArrayList<iNamedObject>();
    new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        acted.add(node);
        return true;
      }

      @Override
      protected void pushAction(NamedObject node)
      {
        pushed.add(node);
      }
    }.applyAction(root);
    // This is pre-order, depth first: each group is acted on before its children, and the children
    // come in the order they were added.
    assertEquals("root a a1 a2 b",names(acted));
    // pushAction is called for the same nodes, in the same order, as actionImplementation.
    assertEquals(acted,pushed);

    assertSame(root,FindByName.findFirst("root",root));
    assertEquals("a2",FindByName.findFirst("a2",root).getName());
    assertNull(FindByName.findFirst("c",root));
    // The count is five (root, a, a1, a2 and b), so it includes the root itself.
    assertEquals(5,CountProgeny.apply(root));
    assertEquals("root a b",names(new FindByPredicate()
    {
      @Override
      public boolean is(iNamedObject no)
      {
        return no instanceof NamedGroup;
      }
    }.findAll(root)));
  }

  @Test
  public void aNodeThatIsNotTraversedKeepsItsChildrenOutAndNullIsNoTree()
  {
    final List<iNamedObject> acted=new ArrayList<iNamedObject>();
    BaseTraversalAction skipA=new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        acted.add(node);
        return true;
      }

      @Override
      protected boolean traverseThisNode(iNamedObject node)
      {
        return !node.getName().equals("a");
      }
    };
    skipA.applyAction(tree());
    assertEquals("root a b",names(acted));
    // With a null root, acted stays at the three entries from the previous traversal.
    skipA.applyAction(null);
    assertEquals(3,acted.size());
  }
}
