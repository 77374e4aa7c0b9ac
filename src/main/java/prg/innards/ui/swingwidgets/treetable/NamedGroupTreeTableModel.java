/*
 * Presents a tree of iNamedGroup data as a tree-table model by mirroring it with a parallel tree
 * of NamedGroupWrapper nodes. The table sees only wrappers, and each wrapper points at the data
 * object it stands for. The constructor wraps the data root and builds the whole mirror
 * recursively. Subclasses supply cell values through the abstract getValueAt that takes a data
 * node, which the wrapper-based getValueAt calls after unwrapping. After the data tree changes,
 * refreshModel or refreshModelStructureOnly re-syncs the mirror by position and fires Swing
 * tree-model events for added or removed children.
 */
package prg.innards.ui.swingwidgets.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import prg.innards.NamedGroup;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;

public abstract class NamedGroupTreeTableModel extends AbstractTreeTableModel {

    /**
     * A group node whose children are other wrappers and which holds the data object it mirrors;
     * its own name is the data's name plus " wrapper".
     */
    public static class NamedGroupWrapper extends NamedGroup
    {
        protected iNamedObject data;

        public NamedGroupWrapper(iNamedObject d)
        {
            super(d.getName() + " wrapper");
            data = d;
        }

        public iNamedObject getData()
        {
            return data;
        }

        public void setData(iNamedObject o)
        {
            data = o;
        }

    }

    protected iNamedGroup dataRoot;
    protected String[] columnNames;

    public NamedGroupTreeTableModel(iNamedGroup nodeRoot, String[] columns)
    {
        super(new NamedGroupWrapper(nodeRoot));

        dataRoot = nodeRoot;
        columnNames = columns;

        // root is the wrapper built by the super call above, so the cast holds; this fills it with
        // one wrapper per data child, all the way down.
        createDataWrapper(dataRoot, (NamedGroupWrapper) root);
    }

    protected void createDataWrapper(iNamedGroup dataRoot2,
            NamedGroupWrapper wrapperRoot2) {

        iNamedObject dataNode;
        NamedGroupWrapper wrapperNode;
        for (int i = 0; i < dataRoot2.getNumChildren(); i++) {
            dataNode = dataRoot2.getChild(i);
            wrapperNode = new NamedGroupWrapper(dataNode);
            wrapperRoot2.addChild(wrapperNode);

            // Only group data nodes are descended into; any other data node gets a wrapper with no
            // children.
            if (dataNode instanceof iNamedGroup)
                createDataWrapper((iNamedGroup) dataNode, wrapperNode);
        }

    }

    public Object getValueAt(Object nodeObj, int column)
    {
        NamedGroupWrapper node = (NamedGroupWrapper) nodeObj;
        return getValueAt(node.getData(), column);
    }

    abstract public Object getValueAt(iNamedObject dataNode, int column);

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public int getChildCount(Object parent)
    {

        // Non-group nodes count as leaves. refreshModelStructure also calls this with data nodes,
        // which is how a plain iNamedObject reports zero children.
        if (!(parent instanceof iNamedGroup))
            return 0;
        return ((iNamedGroup) parent).getNumChildren();
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        return ((iNamedGroup) parent).getChild(index);
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Column 0 reports TreeTableModel.class, which the tree-table uses to draw the tree itself
        // in that column; every other column is a string.
        if (column == 0)
            return TreeTableModel.class;
        return String.class;
    }

    public void refreshModel()
    {
        refreshModelStructureOnly();
        // The changed event names only the root path, and it comes after the structure pass has
        // fired its own insert and remove events.
        fireTreeNodesChanged(new TreeModelEvent(this, new TreePath(root)));
    }

    public void refreshModelStructureOnly()
    {
        refreshModelStructure(new TreePath(root), dataRoot, (NamedGroupWrapper) root, true);
    }

    protected void refreshModelStructure(TreePath path, iNamedObject dataNode,
            NamedGroupWrapper wrapperNode, boolean bFireEvents)
    {

        // Compute the common children between the two nodes

        int dataNodeChildCount = getChildCount(dataNode);
        int wrapperNodeChildCount = wrapperNode.getNumChildren();
        // Children are matched by index, not identity. With 5 data children and 3 wrappers,
        // positions 0 to 2 are re-pointed at their data and recursed into, and positions 3 and 4
        // get new wrappers.
        int childrenInCommon = Math.min(dataNodeChildCount, wrapperNodeChildCount);

        // update the wrappers of the children both nodes have in common

        for (int i = 0; i < childrenInCommon; i++) {
            iNamedObject dataChild = ((iNamedGroup) dataNode).getChild(i);
            NamedGroupWrapper wrapperChild = (NamedGroupWrapper) wrapperNode.getChild(i);
            wrapperChild.setData(dataChild);

            // Recursion into shared children always fires events, whatever bFireEvents is, because
            // those wrappers were already part of the shown tree.
            refreshModelStructure(path.pathByAddingChild(wrapperChild), dataChild, wrapperChild,
                    true);
        }

        // If the data node has more children than the wrapper, add the new ones
        if (dataNodeChildCount > childrenInCommon) {
            Object insertedNodes[] = new Object[dataNodeChildCount - childrenInCommon];
            int insertedNodeIndices[] = new int[insertedNodes.length];
            for (int i = childrenInCommon; i < dataNodeChildCount; i++) {
                iNamedObject dataChild = ((iNamedGroup) dataNode).getChild(i);
                NamedGroupWrapper wrapperChild = new NamedGroupWrapper(dataChild);
                wrapperNode.addChild(wrapperChild);
                insertedNodes[i - childrenInCommon] = wrapperChild;
                insertedNodeIndices[i - childrenInCommon] = i;

                // Events are turned off below a freshly inserted wrapper, because the insert event
                // for that wrapper already covers its whole subtree.
                refreshModelStructure(path.pathByAddingChild(wrapperChild), dataChild, wrapperChild,
                        false);

            }

            // One event covers all appended children, with indices running from childrenInCommon
            // up to the data child count minus one.
            if (bFireEvents)
                fireTreeNodesInserted(new TreeModelEvent(this, path, insertedNodeIndices,
                        insertedNodes));
        } else if (wrapperNodeChildCount > childrenInCommon) {
            // If the wrapper node has more children than the data node, remove
            // the extras

            iNamedObject removedNodes[] = new iNamedObject[wrapperNodeChildCount
                    - childrenInCommon];
            // Wrappers and indices are gathered first and removed afterwards, so the event reports
            // positions from before removal: with 4 wrappers and 2 data children it reports
            // indices 2 and 3.
            int removedNodeIndices[] = new int[removedNodes.length];

            for (int i = childrenInCommon; i < wrapperNodeChildCount; i++) {
                NamedGroupWrapper wrapperChild = (NamedGroupWrapper) wrapperNode.getChild(i);
                removedNodes[i - childrenInCommon] = wrapperChild;
                removedNodeIndices[i - childrenInCommon] = i;
            }

            // Removal is by object, not by index.
            for (iNamedObject nodeToRemove : removedNodes)
                wrapperNode.removeChild(nodeToRemove);

            if (bFireEvents)
                fireTreeNodesRemoved(new TreeModelEvent(this, path, removedNodeIndices,
                        removedNodes));

        }

    }



}
