package prg.innards.namespace;

import prg.innards.NamedObject;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;

/**
 * Walks a tree of named objects depth first, each node before its children and the children in
 * index order, starting with the root itself. At each node it calls pushAction and then
 * actionImplementation, and then descends into the node's children if traverseThisNode allows.
 * A walk from null does nothing.
 */
public abstract class BaseTraversalAction
{
  /**
   * Walks the tree under root (root included).
   *
   * @return the node whose actionImplementation returned false, which ends the walk; null if the
   *         walk went through the whole tree.
   */
  public Object applyAction(iNamedObject root)
  {
    if (root==null)
      return null;
    return traverse(root);
  }

  private iNamedObject traverse(iNamedObject node)
  {
    pushAction(node);
    if (!actionImplementation(node))
      return node;
    if (node instanceof iNamedGroup&&traverseThisNode(node))
    {
      iNamedGroup group=(iNamedGroup)node;
      for (int i=0;i<group.getNumChildren();i++)
      {
        iNamedObject stoppedAt=traverse(group.getChild(i));
        if (stoppedAt!=null)
          return stoppedAt;
      }
    }
    return null;
  }

  /**
   * Does the work at node.
   *
   * @return true to go on with the walk, false to end it here.
   */
  protected abstract boolean actionImplementation(iNamedObject node);

  /**
   * Called at each node before actionImplementation. By default it hands a NamedObject on to
   * pushAction(NamedObject).
   */
  protected void pushAction(iNamedObject node)
  {
    if (node instanceof NamedObject)
      pushAction((NamedObject)node);
  }

  /**
   * Called at each node that is a NamedObject, unless pushAction(iNamedObject) is overridden.
   * Does nothing by default.
   */
  protected void pushAction(NamedObject node)
  {
  }

  /**
   * @return whether to descend into node's children; true by default.
   */
  protected boolean traverseThisNode(iNamedObject node)
  {
    return true;
  }
}
