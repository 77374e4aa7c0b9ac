package prg.innards.ui.swingwidgets.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes each have a row of column values. The column whose class is
 * TreeTableModel.class is drawn as the tree itself.
 */
public interface TreeTableModel extends TreeModel
{
  public int getColumnCount();

  public String getColumnName(int column);

  public Class<?> getColumnClass(int column);

  public Object getValueAt(Object node, int column);

  public boolean isCellEditable(Object node, int column);
}
