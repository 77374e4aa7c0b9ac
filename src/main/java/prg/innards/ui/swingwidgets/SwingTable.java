package prg.innards.ui.swingwidgets;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A scroll view whose viewport shows a JTable over the given model, with rows 18 pixels high.
 */
public class SwingTable extends SwingScrollView
{
  protected JTable table;

  public SwingTable(TableModel dataModel, int widthInPixels, int heightInPixels)
  {
    // The view is null until the table exists, and is then installed as the viewport view.
    super(null, widthInPixels, heightInPixels);

    table=new JTable(dataModel);
    table.setRowHeight(18);
    setViewportView(table);
  }

  public JTable getTable(){ return table; }

  public void setColumnWidth(int columnIndex, int widthInPixels)
  {
    // columnIndex counts columns in the table's column model; an out-of-range index throws.
    table.getColumnModel().getColumn(columnIndex).setPreferredWidth(widthInPixels);
  }

  /** Allows a simpler way to write a TableModel for a particular task.
   */
  public abstract static class SimpleTableModel extends AbstractTableModel
  {
    protected String[] columnNames;

    /** Pass the list of names to be used as the column headings.
     */
    public SimpleTableModel(String[] columnNames)
    {
      // The array is kept as passed, not copied; a null array makes getColumnCount throw.
      this.columnNames=columnNames;
    }

    /** This is always delegated to the array of column names passed in the constructor
     */
    public int getColumnCount()
    {
      return columnNames.length;
    }

    /** This is always based on the array of column names passed to the constructor.
     */
    public String getColumnName(int column){ return columnNames[column]; }

    /** Must be implemented by implementors of SimpleTableModel
     */
    public abstract int getRowCount();

    /** Must be implemented by implementors of SimpleTableModel
     */
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    /** Requests the listener re-get all row count and values by firing a TableDataChanged event.
     */
    public void refreshModel(){ fireTableDataChanged(); }
  }

  /** similar to a List version of the SimpleTableModel. Automates the process of most of the iteration through a list.
   */
  public abstract static class ListTableModel<T> extends SimpleTableModel
  {
    protected List<T> dataList;

    public ListTableModel(List<T> dataList, String[] columnNames)
    {
      super(columnNames);
      // The list is kept by reference, so changes to it appear in the table after refreshModel.
      this.dataList=dataList;
    }

    /** Delegates to the size of the list
     */
    public int getRowCount(){ return dataList.size(); }

    /** Calls getValueAt(T, int) with the current row's object and the column index.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      return getValueAt(dataList.get(rowIndex), columnIndex);
    }

    protected abstract Object getValueAt(T rowItem, int columnIndex);
  }
}
