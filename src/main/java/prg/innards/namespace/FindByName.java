package prg.innards.namespace;

import prg.innards.NamedObject;
import prg.innards.iNamedObject;

/**
 * Finds a node of a tree by its name.
 */
public class FindByName
{
  /**
   * @return the first node, in depth-first order from root (root included), whose name equals
   *         name; null if there is none.
   */
  public static NamedObject findFirst(final String name,iNamedObject root)
  {
    return (NamedObject)new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        return !name.equals(node.getName());
      }
    }.applyAction(root);
  }
}
