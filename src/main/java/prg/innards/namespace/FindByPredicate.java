package prg.innards.namespace;

import java.util.Vector;

import prg.innards.iNamedObject;

/**
 * Collects the nodes of a tree that pass the test is.
 */
public abstract class FindByPredicate
{
  public abstract boolean is(iNamedObject no);

  /**
   * @return every node of the tree under root (root included) for which is gives true, in
   *         depth-first order.
   */
  public Vector findAll(iNamedObject root)
  {
    final Vector found=new Vector();
    new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        if (is(node))
          found.add(node);
        return true;
      }
    }.applyAction(root);
    return found;
  }
}
