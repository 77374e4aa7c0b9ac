/*
 * Pairs a one-column table of joint objects with a JointSelector3DView in a single SwingBox and
 * keeps their selections in step. When the 3D view reports a new selection set,
 * graphicalSelectionSetChanged fills the table with it, or with every joint if the set is empty,
 * and highlights the last clicked joint. When a row is picked, listSelectionChanged stores it and
 * passes it to the listener registered with setListener. The setReturn and setPermissive methods
 * only forward to the 3D view. TestController loads a DirectX model named by the "model" property,
 * builds a DOFManager for it and logs the names of picked joints.
 */
package prg.research.visualizer.jointselection;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.provider.iObjectAcceptor;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingTable;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.ModelDOF;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderingDOF;

/**
 * A list component and a 3d view of a creature's joints, sharing one selection.
 */
public class JointSelector extends SwingBox {

	JointSelector3DView jointSelector3DView;
	SwingTable cocoaList;
	SwingTable.ListTableModel<Object> tableModel;
	/**
	 * Backs tableModel, so table row i is listElements.get(i); it must be refreshed through
	 * tableModel after any change.
	 */
	ArrayList<Object> listElements = new ArrayList<Object>();
	iObjectAcceptor listener;
	/**
	 * Null when no row is selected.
	 */
	Object currentSelection;

	/**
	 * Creates a selector listing the joints of the given creature next to a 3D view of them.
	 */
	public JointSelector(String title,Base.iTransform creatureRoot,DOFManager dofManager) {

		super(title);


		jointSelector3DView = new JointSelector3DView("3D View",creatureRoot,dofManager);
		// The 3D view is wired to graphicalSelectionSetChanged by method name, so renaming that
		// method breaks the link.
		jointSelector3DView.setListener(this,"graphicalSelectionSetChanged",true);

		// do the list:

		tableModel = new SwingTable.ListTableModel<Object>(listElements,new String[]{"joints"}) {
			protected Object getValueAt(Object rowData, int columnIndex) {
				// Unrecognised objects show an empty cell, since nameFromObject then returns null.
				return nameFromObject(rowData);
			}
		};

		// The list takes the 3D view's preferred height, and its preferred, maximum and minimum
		// sizes are all set equal so it stays fixed beside the view.
		int viewHeight = (int)Math.round(jointSelector3DView.getPreferredSize().getHeight());
		int listWidth = 200;

		cocoaList = new SwingTable(tableModel, listWidth, viewHeight);
		cocoaList.setPreferredSize(new Dimension(listWidth, viewHeight));
	    cocoaList.setMaximumSize(new Dimension(listWidth, viewHeight));
	    cocoaList.setMinimumSize(new Dimension(listWidth, viewHeight));

		// by default, this list will allow multiple selection; need to change it to just one
		cocoaList.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Reacts only once adjusting ends; with single selection the array has zero or one
		// entries, and zero reports null. Selection changes made by graphicalSelectionSetChanged
		// arrive here as well, so they also reach the listener.
		cocoaList.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		     public void valueChanged(ListSelectionEvent e) {
		    	if (!e.getValueIsAdjusting()) {
		 			int[] selected = cocoaList.getTable().getSelectedRows();
					if (selected.length == 1)
						listSelectionChanged(listElements.get(selected[0]));
					else
						listSelectionChanged(null);
		    	}
		     }
		});



		// Now glue them up in this window

		super.addView(cocoaList);
		super.addViewToRight(jointSelector3DView);

	}


	/**
	 * Replaces the list contents, then reselects the 3D view's last single click, or clears the
	 * selection if there is none.
	 */
	public void graphicalSelectionSetChanged(List<Object> newSet) {
		// A null or empty set falls back to the full list from getALL().
		if ((newSet == null) || (newSet.size() == 0))
			newSet = jointSelector3DView.getALL();
		listElements.clear();
		listElements.addAll(newSet);
		tableModel.refreshModel();
		Object o = jointSelector3DView.getLastClickedSingle();
		if (o != null) {
			int i = listElements.indexOf(o);
			cocoaList.getTable().getSelectionModel().setSelectionInterval(i,i);
		} else {
			cocoaList.getTable().clearSelection();
		}
	}

	/**
	 * Handles three DOF types; any other object is logged and yields null.
	 */
	protected String nameFromObject(Object o) {
		String name = null;
		if (o instanceof ModelDOF)
			name = ((ModelDOF)o).getName();
		else if (o instanceof MotorRenderingDOF)
			name = ((MotorRenderingDOF)o).getName();
		else if (o instanceof LogicalDOF)
			name = ((LogicalDOF)o).getName();
		else
			Log.println("JointSelector Error: object " + o + " is not of expected type");
		return name;
	}

	/**
	 * The listener is optional; when it is set, it receives null whenever the selection is
	 * cleared.
	 */
	public void listSelectionChanged(Object selection) {
		currentSelection = selection;
		if (listener != null)
			listener.set(selection);
	}


	/**
	 * Returns the current selection.  Warning; always returns null if multiple are selected
	 */
	public Object getSelected() {
		return currentSelection;
	}

	/**
	 * Looks up a method taking Object by reflection and replaces any earlier listener; a bad name
	 * throws here rather than when a joint is picked.
	 */
	public void setListener(Object target,String methodName) {
		listener = ReflectionTools.getObjectAcceptor(target,methodName,Object.class,true);
		if (listener == null)
			throw new IllegalArgumentException("JointSelector Error: cannot find method "+methodName+" with args Object in target:"+target);
	}



	/**
	 * Sets whether the listener instance will be given the logical DOF for the joint chosen.
	 * @param returnLogicalDOFS
	 */
	public void setReturnLogicalDOFS(boolean returnLogicalDOFS) {
		jointSelector3DView.setReturnLogicalDOFS(returnLogicalDOFS);
	}

	/**
	 * Sets whether the listener instance will be given the Model DOF for the joint chosen.
	 * @param returnModelDOFS
	 */
	public void setReturnModelDOFS(boolean returnModelDOFS) {
		jointSelector3DView.setReturnModelDOFS(returnModelDOFS);
	}

	/**
	 * Sets whether the listener instance will be given the MotorRendering DOF for the joints chosen.
	 * @param returnMotorRenderingDOFS
	 */
	public void setReturnMotorRenderingDOFS(boolean returnMotorRenderingDOFS) {
		jointSelector3DView.setReturnMotorRenderingDOFS(returnMotorRenderingDOFS);
	}

	/**
	 * Forwards to the 3D view, which decides what permissive means.
	 */
	public void setPermissive(boolean permissive) {
		jointSelector3DView.setPermissive(permissive);
	}




	/**
	 * Stand-alone GL harness: setup() loads the model, configures DOFs and opens a selector window
	 * whose picks go to jointClicked.
	 */
	public static class TestController extends GLController {

		JointSelector js;

		public void setup() {

			BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();


			String geomString = InnardsDefaults.getProperty("model",null);
			// Without a "model" property there is nothing to load, so the process exits with
			// status 1.
			if (geomString==null) {
				Log.println("Error specify a model (-model blah.x)");
				System.exit(1);
			}


			BasicGeometry geometry = new BasicGeometry("model geometry");
			BasicHierarchy hierarchy = new BasicHierarchy("model hierarchy");

			// Skinned meshes are created through a factory given the geometry and the scene list.
			DirectXReader xReader = new DirectXReader(hierarchy,geometry,shaderLibrary,new BasicSkinning.Factory(geometry,getSceneList()));
			xReader.loadFile(geomString);

			getSceneList().addChild(geometry);
			getSceneList().addChild(hierarchy);

			((TrivialGLContext)super.getContext()).show();
			super.update();

			// fixenateModel runs on the hierarchy before createDOFManager builds the manager from
			// that same hierarchy.
			AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance(geomString,hierarchy);
			dofConfig.fixenateModel(hierarchy);
			DOFManager dofManager = dofConfig.createDOFManager(hierarchy);

			js = new JointSelector("test joint selector",hierarchy.getRoot(),dofManager);
			SwingWindow win = new SwingWindow("Test jointselector");
			win.addView(js);
			// jointClicked gets whatever listSelectionChanged passes, including null, which
			// matches none of its type checks.
			js.setListener(this,"jointClicked");
			js.setReturnLogicalDOFS(false);
			js.setReturnModelDOFS(false);
			// Only MotorRendering DOFs are requested from the 3D view.
			js.setReturnMotorRenderingDOFS(true);
			js.setPermissive(true);
		}

		/**
		 * The checks are separate ifs, not else-if, so an object of more than one listed type is
		 * logged once per type.
		 */
		public void jointClicked(Object o) {

			if (o instanceof ModelDOF)
				Log.println("ModelDOF:"+((ModelDOF)o).getName());
			if (o instanceof LogicalDOF)
				Log.println("LogicalDOF:"+((LogicalDOF)o).getName());
			if (o instanceof MotorRenderingDOF)
				Log.println("MotorRenderingDOF:"+((MotorRenderingDOF)o).getName());

		}

	}



}
