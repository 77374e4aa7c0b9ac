package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import prg.innards.ui.swingwidgets.treetable.TreeTableModel;

/**
 * A scroll view holding a tree-table: a table whose rows are the open rows of a tree, with the
 * tree drawn in the column whose class is TreeTableModel.class and the other columns filled from
 * the model's getValueAt. Selecting rows of the table selects the same rows of the tree, so
 * listeners on getTreeTable().getTree() see the selected nodes.
 */
public class SwingTree extends SwingScrollView
{
  protected TreeTable treeTable;

  public SwingTree(TreeTableModel model, int widthInPixels, int heightInPixels)
  {
    super(null, widthInPixels, heightInPixels);
    treeTable = new TreeTable(model);
    setViewportView(treeTable);
  }

  public TreeTable getTreeTable(){ return treeTable; }

  /**
   * The table. One JTree draws the tree column of every row, shifted up so that the row asked for
   * shows in the cell; clicks in that column are passed on to the tree so nodes open and close.
   */
  public static class TreeTable extends JTable
  {
    protected TreeTableModel treeTableModel;
    protected TreeColumnRenderer tree;

    public TreeTable(TreeTableModel model)
    {
      super();
      treeTableModel = model;
      tree = new TreeColumnRenderer(model);
      tree.setRootVisible(true);
      tree.setShowsRootHandles(true);
      tree.setRowHeight(getRowHeight());

      setModel(new TreeTableModelAdapter(model, tree));
      setDefaultRenderer(TreeTableModel.class, tree);
      setDefaultEditor(TreeTableModel.class, new TreeColumnEditor());
      setShowGrid(false);
      setIntercellSpacing(new Dimension(0, 0));

      getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          if (!e.getValueIsAdjusting())
            tree.setSelectionRows(getSelectedRows());
        }
      });
    }

    public JTree getTree(){ return tree; }

    //the column the tree is drawn in
    protected int treeColumn()
    {
      for (int c = 0; c < getColumnCount(); c++)
        if (getColumnClass(c) == TreeTableModel.class) return c;
      return -1;
    }

    /**
     * The tree, drawn as a table cell. Its bounds are the whole height of the table, so its rows
     * line up with the table's rows, and each cell paints it moved up to the cell's row.
     */
    protected class TreeColumnRenderer extends JTree implements TableCellRenderer
    {
      protected int visibleRow;

      public TreeColumnRenderer(TreeTableModel model)
      {
        super(model);
      }

      public void setBounds(int x, int y, int w, int h)
      {
        super.setBounds(x, 0, w, TreeTable.this.getHeight());
      }

      public void paint(Graphics g)
      {
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
      }

      /** The node's text is the model's value for it in the tree column.
       */
      public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
        int c = treeColumn();
        if (value != null && c >= 0)
        {
          Object v = treeTableModel.getValueAt(value, TreeTable.this.convertColumnIndexToModel(c));
          if (v != null) return v.toString();
        }
        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        visibleRow = row;
        return this;
      }
    }

    /**
     * Never edits: it hands the mouse event to the tree, moved into the tree's coordinates, and
     * says no.
     */
    protected class TreeColumnEditor extends AbstractCellEditor implements TableCellEditor
    {
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
      {
        return tree;
      }

      public Object getCellEditorValue()
      {
        return null;
      }

      public boolean isCellEditable(EventObject e)
      {
        if (e instanceof MouseEvent)
        {
          MouseEvent me = (MouseEvent)e;
          int c = treeColumn();
          if (c >= 0)
          {
            Rectangle cell = getCellRect(0, c, true);
            tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
          }
        }
        return false;
      }
    }
  }

  /**
   * The table's view of the tree: one row per open row of the tree. It tells the table to redraw
   * when a node opens or closes, and (later, on the event thread, once the tree has caught up)
   * when the model changes.
   */
  protected static class TreeTableModelAdapter extends AbstractTableModel
  {
    protected TreeTableModel model;
    protected JTree tree;

    public TreeTableModelAdapter(TreeTableModel model, JTree tree)
    {
      this.model = model;
      this.tree = tree;
      tree.addTreeExpansionListener(new TreeExpansionListener()
      {
        public void treeExpanded(TreeExpansionEvent e){ fireTableDataChanged(); }
        public void treeCollapsed(TreeExpansionEvent e){ fireTableDataChanged(); }
      });
      model.addTreeModelListener(new TreeModelListener()
      {
        public void treeNodesChanged(TreeModelEvent e){ delayedFireTableDataChanged(); }
        public void treeNodesInserted(TreeModelEvent e){ delayedFireTableDataChanged(); }
        public void treeNodesRemoved(TreeModelEvent e){ delayedFireTableDataChanged(); }
        public void treeStructureChanged(TreeModelEvent e){ delayedFireTableDataChanged(); }
      });
    }

    protected void delayedFireTableDataChanged()
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run(){ fireTableDataChanged(); }
      });
    }

    protected Object nodeForRow(int row)
    {
      TreePath p = tree.getPathForRow(row);
      return p == null ? null : p.getLastPathComponent();
    }

    public int getRowCount(){ return tree.getRowCount(); }

    public int getColumnCount(){ return model.getColumnCount(); }

    public String getColumnName(int column){ return model.getColumnName(column); }

    public Class<?> getColumnClass(int column){ return model.getColumnClass(column); }

    public Object getValueAt(int row, int column)
    {
      Object node = nodeForRow(row);
      return node == null ? null : model.getValueAt(node, column);
    }

    public boolean isCellEditable(int row, int column)
    {
      Object node = nodeForRow(row);
      return node != null && model.isCellEditable(node, column);
    }
  }
}
