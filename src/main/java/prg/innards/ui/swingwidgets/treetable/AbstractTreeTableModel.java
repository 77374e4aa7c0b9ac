package prg.innards.ui.swingwidgets.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The parts of a TreeTableModel that do not depend on the nodes: the root, the listeners and the
 * events sent to them. Subclasses give the children and the column values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
  protected Object root;
  protected EventListenerList listenerList = new EventListenerList();

  public AbstractTreeTableModel(Object root)
  {
    this.root = root;
  }

  public Object getRoot()
  {
    return root;
  }

  public boolean isLeaf(Object node)
  {
    return getChildCount(node) == 0;
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    for (int i = 0; i < getChildCount(parent); i++)
    {
      if (getChild(parent, i).equals(child)) return i;
    }
    return -1;
  }

  //the tree does not edit its nodes
  public void valueForPathChanged(TreePath path, Object newValue)
  {
  }

  /**
   * Only the tree column counts as editable: that is how a click in it reaches the tree, which
   * opens and closes the nodes.
   */
  public boolean isCellEditable(Object node, int column)
  {
    return getColumnClass(column) == TreeTableModel.class;
  }

  public void addTreeModelListener(TreeModelListener l)
  {
    listenerList.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    listenerList.remove(TreeModelListener.class, l);
  }

  protected void fireTreeNodesChanged(TreeModelEvent e)
  {
    for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class))
      l.treeNodesChanged(e);
  }

  protected void fireTreeNodesInserted(TreeModelEvent e)
  {
    for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class))
      l.treeNodesInserted(e);
  }

  protected void fireTreeNodesRemoved(TreeModelEvent e)
  {
    for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class))
      l.treeNodesRemoved(e);
  }
}
