/*
 * Shows a Swing window with a tree of the context hierarchy under ContextTreeInternals.root on the
 * left, a key/value table for the selected context on the right, and an alerts label below. show()
 * builds the window on its first call. update() does nothing until the window exists and is
 * visible. Once it is, update() rescans the contexts for duplicate key names, posts them to the
 * label, refreshes the tree structure and reloads the selected context into the table. Selecting a
 * tree node only records currentContext, so the table changes on the next update().
 */
package prg.research.visualizer.context.tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import prg.innards.Key;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.iNamedObject;
import prg.innards.namespace.context.ContextTreeInternals;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingTable;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTree;
import prg.innards.ui.swingwidgets.treetable.NamedGroupTreeTableModel;

/**
 * Shows a live view of the working memory content: the context hierarchy and its key-value pairs.
 */
public class ContextTreeVisualizer implements iUpdateable{


	/**
	 * Registers one shared instance under "Visualizers" as "Working Memory", with "show" as the
	 * method the menu item invokes.
	 */
	public static void createAndAddToMenu() {
		Launcher.getLauncher().addMenuItem("Visualizers","Working Memory",
				new ContextTreeVisualizer(),"show",
				1);
	}



	/**
	 * Null until the first show(); update() checks it, so nothing is refreshed before the window
	 * exists.
	 */
	protected SwingWindow window = null;

	protected SwingTree contextHierarchyView;
	protected NamedGroupTreeTableModel contextHierarchyModel;

	protected SwingTable.ListTableModel<ContextTreeEntryWrapper> currentContextModel;
	protected List<ContextTreeEntryWrapper> currentContextKeyList = new ArrayList<ContextTreeEntryWrapper>();
	protected ContextTreeInternals.Bobj currentContext = null;

	protected SwingTextLabel alerts_label;


	public void show() {
		if (window == null) {
			window = new SwingWindow("Context Tree", true, SwingWindow.HIDE);
			window.setRemembersClosedness(false);
			setupWindow();

		} else {
			// Later calls reuse the existing window and models instead of building a second set.
			window.setVisible(true);
		}
	}

	/**
	 * Must run after window is assigned, because it adds views to it; it also creates
	 * alerts_label, which update() writes.
	 */
	protected void setupWindow() {

		// The commonly-accessed tree:

		contextHierarchyModel = new NamedGroupTreeTableModel(ContextTreeInternals.root, new String[]{"context"}) {
			// The model has a single "context" column, so every cell shows the node's name.
			public Object getValueAt(iNamedObject node, int column) {
				return node.getName();
			}
		};

		contextHierarchyView = new SwingTree(contextHierarchyModel,200,300);
		contextHierarchyView.getTreeTable().getTree().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] paths = e.getPaths();

				// Only paths added to the selection set currentContext, so deselecting keeps the
				// previous context; if several are added in one event, the last one wins.
				for (int i = 0; i < paths.length; i++)
					if (e.isAddedPath(i))
						currentContext = (ContextTreeInternals.Bobj) ((NamedGroupTreeTableModel.NamedGroupWrapper) paths[i].getLastPathComponent()).getData();

			}
		});

		// the context table of the current selected context:

		currentContextModel = new SwingTable.ListTableModel<ContextTreeEntryWrapper>(currentContextKeyList, new String[]{"key", "value"}) {
			protected Object getValueAt(ContextTreeEntryWrapper rowData, int columnIndex) {
				// Column 1 reads the map at draw time through lookup(), so the value follows map
				// changes even between row rebuilds.
				if (columnIndex == 0)
					return rowData.getMaintainedKey();
				else
					return rowData.lookup();
			}
		};
		// Width 400 equals the two column widths, 150 + 250.
		SwingTable currentContextView = new SwingTable(currentContextModel, 400, 300);
		currentContextView.setColumnWidth(0, 150);
		currentContextView.setColumnWidth(1, 250);


		// Compile the sections together:

		JSplitPane splitPane = new NoScrollSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, contextHierarchyView, currentContextView);

		window.addViewFullWidthAndStretchy(splitPane);

		// alerts panel:
		alerts_label = new SwingTextLabel(" ");
		window.addView(alerts_label);

	}

	/**
	 * Cleared and refilled on each visible update(); it holds only duplicate-key messages.
	 */
	public ArrayList<String> errors = new ArrayList<String>();

	/**
	 * Walks the context and all its descendants depth-first. Keys must be String or Key, since
	 * anything else is cast to Key. Two keys collide when their text matches, e.g. String "pos"
	 * and a Key printing "pos"; three such keys give two errors.
	 */
	private void checkChildrenForErrors(ContextTreeInternals.Bobj context) {

		ArrayList<String> key_names = new ArrayList<String>();

		Iterator key_iter = context.getMap().keySet().iterator();
		while (key_iter.hasNext()) {
			Object keyObject = key_iter.next();
			if (keyObject == null)
				continue;

			String key_name;
			if (keyObject.getClass().equals(String.class))
				key_name = (String) keyObject;
			else
				key_name = ((Key) keyObject).toString();
			boolean found = false;
			Iterator<String> iter2 = key_names.iterator();
			while (iter2.hasNext()) {
				String s = iter2.next();
				// The scan does not stop at the first match; found only ever turns true.
				if (s.equals(key_name))
					found = true;
			}
			if (!found) {
				key_names.add(key_name);
			} else {
				errors.add("Duplicate key name \"" + key_name + "\" found in context \"" + context.getName() + "\"");
			}
		}

		for (iNamedObject child : context.getChildrenList()) {
			// Every child is assumed to be a Bobj.
			checkChildrenForErrors((ContextTreeInternals.Bobj) child);
		}

	}

	public void update() {

		if (window == null || !window.isVisible())
			return;

		errors.clear();

		// Starts at the root's first child, so the root's own keys and any further children are
		// not checked; the root must have at least one child.
		checkChildrenForErrors((ContextTreeInternals.Bobj) ContextTreeInternals.root.getChild(0));


		// refresh alerts
		String alert = "";
		for (String error: errors)
			alert +=error+"\n";

		// An empty list restores the single space the label was created with.
		if (alert.length()==0)
			alerts_label.setText(" ");
		else
			alerts_label.setText(alert);


		// refresh context tree

		contextHierarchyModel.refreshModelStructureOnly();
		// Re-expands the first row after each structural refresh.
		contextHierarchyView.getTreeTable().getTree().expandRow(0);




		// refresh current context
		if (currentContext != null)
			refreshCurrentContextModel();
	}


	/**
	 * Rebuilds the rows from scratch: one wrapper per map key, sorted by key text ignoring case,
	 * e.g. "b", "A", "c" become A, b, c; then tells the table to reload.
	 */
	protected void refreshCurrentContextModel() {

		currentContextKeyList.clear();
		Map map = currentContext.getMap();
		Iterator entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			Object key = entry.getKey();
			currentContextKeyList.add(new ContextTreeEntryWrapper(currentContext, key));
		}
		Collections.sort(currentContextKeyList);
		currentContextModel.refreshModel();

	}



	/**
	 * Wrapper for a context entry that handles display of both String and Key keys.
	 */
	protected class ContextTreeEntryWrapper implements Comparable{
		/**
		 * Holds the container and key rather than the value, so lookup() always reads the current
		 * entry.
		 */
		ContextTreeInternals.Bobj container;
		Object key;

		public ContextTreeEntryWrapper(ContextTreeInternals.Bobj container, Object key) {
			this.container = container;
			this.key = key;
		}

		public ContextTreeInternals.Bobj getContainer() {
			return container;
		}

		public Object getMaintainedKey() {
			return key;
		}

		public Object lookup() {
			return container.getMap().get(key);
		}

		/**
		 * Keys differing only in case compare equal; Collections.sort is stable, so such rows keep
		 * their map iteration order.
		 */
		public int compareTo(Object other) {
			return key.toString().compareToIgnoreCase(((ContextTreeEntryWrapper)other).key.toString());
		}
	}

	/**
	 * A split pane subclass that signals SwingWindow to leave it
	 * statically-sized; if not so, the scrollpane will screw
	 * up the jsplitpane's divider location every time its
	 * visibility changes
	 */
	protected static class NoScrollSplitPane extends JSplitPane implements SwingWindow.IncompatibleWithScrollBars {

		/**
		 * Passes everything straight to JSplitPane; the marker interface is what changes
		 * SwingWindow's handling.
		 */
		public NoScrollSplitPane(int newOrientation,boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent) {
			super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
		}

	}

}
