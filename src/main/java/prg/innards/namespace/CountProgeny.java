package prg.innards.namespace;

import prg.innards.iNamedObject;

/**
 * Counts the nodes of a tree.
 */
public class CountProgeny
{
  /**
   * @return the number of nodes in the tree under root, root included.
   */
  public static int apply(iNamedObject root)
  {
    final int[] count=new int[1];
    new BaseTraversalAction()
    {
      @Override
      protected boolean actionImplementation(iNamedObject node)
      {
        count[0]++;
        return true;
      }
    }.applyAction(root);
    return count[0];
  }
}
