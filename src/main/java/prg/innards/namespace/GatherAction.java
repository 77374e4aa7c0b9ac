package prg.innards.namespace;

import java.util.Vector;

import prg.innards.iNamedObject;

/**
 * Lets apply add what it wants of each node of a tree to one shared Vector.
 */
public abstract class GatherAction
{
  public abstract void apply(iNamedObject node,Vector stack);

  /**
   * Calls apply on every node of the tree under root (root included), in depth-first order.
   *
   * @return the Vector apply added to.
   */
  public Vector gather(iNamedObject root)
  {
    final Vector stack=new Vector();
    new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        apply(node,stack);
        return true;
      }
    }.applyAction(root);
    return stack;
  }
}
