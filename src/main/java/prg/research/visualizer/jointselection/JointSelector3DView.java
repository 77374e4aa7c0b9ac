package prg.research.visualizer.jointselection;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.graphics.gl.iGLContext;
import prg.innards.iNamedObject;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.provider.iObjectAcceptor;
import prg.innards.ui.MousePickManager;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.ModelDOF;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderingDOF;
import prg.research.rendering.SkeletonRenderer;

/**
 * JointSelector3DView.
 * 
 * This class provides a simple 3D interface for DOF selection. Clicking
 * on a component highlights it and returns a matching DOF; clicking the same
 * component again cycles through the other matching DOFs.
 * 
 * Meshes with a user color are drawn in that color, while the clicked meshes are white.
 * 
 * The interface for setting a listener is through
 * "setListener(Object target, String method, boolean all)", with a method taking
 * a single Object, or a List of all matches when "all" is set.
 */
public class JointSelector3DView extends SwingBox implements iMouseEventDelegate {

  protected boolean returnLogicalDOFS = true;
  protected boolean returnModelDOFS = false;
  protected boolean returnMotorRenderingDOFS = false;

	protected GLController myGLController;
	protected MousePickManager mousePickManager;

	protected DOFManager dofManager;

	protected float[] defaultColor = new float[]{0.5f, 0.5f, 0.5f, 1f};  
	protected float[] highlightedColor = new float[]{ 1f, 1f, 1f, 1f};  
	protected HashMap userColors = new HashMap();

	protected BasicGeometry root;

	protected Base.iTransform realiTransformRoot;

	protected boolean permissive = false;

	protected String name;

	/**
	 * Constructor.
	 * 
	 * @param name name
	 * @param creatureRoot X file root
	 * @param creatureDOFs DOFs
	 */
	public JointSelector3DView(String name, Base.iTransform creatureRoot, DOFManager creatureDOFs) {
    super(name);
    this.name = name;
    this.dofManager = creatureDOFs;
    this.realiTransformRoot = creatureRoot;

    // Create GLContext machinery.
    myGLController = new GLController();

    TrivialGLContext glContext = new TrivialGLContext((iGLContext.iHandlesDrawRequest) null);
    myGLController.suppressShow = true;
    glContext.getView().setPreferredSize(new Dimension(400, 200));
    super.addView(glContext.getView());

    myGLController.launchByAttaching(glContext);

    // program to draw the toplevel nodes in
    BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
    BasicProgram.SimpleVertexProgram shader = shaderLibrary.ambientWithFixedLight("unnamed vertex program");
    myGLController.getSceneList().addChild(shader);

    // it's simple if we just assume we're always
    // rendering the _entire_ .x skeleton
    root = SkeletonRenderer.createGeometry(creatureRoot);

    // The skeleton geometry hangs under the shader, so it is drawn with the fixed-light ambient
    // program.
    shader.addChild(root);

    // Create a user camera.
    MouseCamera myMouseCamera = new MouseCamera(myGLController, name + " camera");

    // Receive mouse events from the controller.
    myGLController.registerMouseEventDelegate(this);

    // Mouse pick manager.
    mousePickManager = new MousePickManager(myGLController);

    // Set the current colors all nicey 
    recolor();

	}

  /**
   * Handles mouse events.
   * 
   * @param mouseEvent event
   * @param dispatcher dispatcher
   */
  public void handleMouseEvent(MouseEvent mouseEvent, iMouseEventDispatcher dispatcher) {

    // Standard code to figure out whether the mouse-click was meant
    // for the camera -- or whether I need to handle the mouse click myself.
    // You probably don't want to change this part...
    int commandKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    // When the platform's menu shortcut key (Command or Ctrl) is held, the event is left to the
    // camera. Only a plain left-button press picks.
    boolean cameraCommand = (mouseEvent.getModifiers() & commandKeyMask) != 0;
    if (!cameraCommand && mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {

      mousePickManager.handleClick(mouseEvent);
      List meshes = mousePickManager.getMeshesPicked();
      handleSelected(meshes);
    }
  }

  /**
   * A null color removes the entry, and the mesh falls back to the default gray. The view is
   * recolored at once.
   */
  public void setColor(String name, float[] color) {
    if (color == null) {
      userColors.remove(name);
    } else {
      userColors.put(name, color);
    }
    recolor();
  }


  /**
   * Recolor according to condition -- presumably now changes 
   * have been made to the colortable. 
   */
  protected void recolor() {

    new BaseTraversalAction() {

      protected boolean actionImplementation(iNamedObject n) {
        // The highlight wins over a user color, and a user color wins over the default. Geometry
        // keeps no record of a previous highlight, so every node is recolored on each pass.
        if (lastClickedMeshes != null && lastClickedMeshes.contains(n)) {
          BasicShaderLibrary.allVertexColor((Base.iGeometry) n, highlightedColor[0], highlightedColor[1], highlightedColor[2], highlightedColor[3]);
        } else {
          if (userColors.containsKey(n.getName())) {
            float[] userColor = (float[]) userColors.get(n.getName());
            BasicShaderLibrary.allVertexColor((Base.iGeometry) n, userColor[0], userColor[1], userColor[2], userColor[3]);
          } else if (n instanceof Base.iGeometry) {
            BasicShaderLibrary.allVertexColor((Base.iGeometry) n, defaultColor[0], defaultColor[1], defaultColor[2], defaultColor[3]);
          }
        }
        return true;
      }
    }.applyAction(root);
  }

  int whichToReturn = 0;

  protected List lastClickedMeshes;

	iObjectAcceptor listener;

  boolean sendAllMatchesToListener;

	/**
	 * handleSelected - recolor and show
	 * 
	 * @param meshes selected meshes
	 */
  protected void handleSelected(List meshes) {
    // The first click never counts as a repeat, because lastClickedMeshes is still null. Picking
    // the same set of meshes again, in any order, moves on to the next match.
    if (sameElements(meshes, lastClickedMeshes)) {
      whichToReturn++;
    } else {
      whichToReturn = 0;
    }

    // This must be assigned before recolor(), which reads lastClickedMeshes to decide what to
    // highlight.
    lastClickedMeshes = meshes;
    recolor();
    // Without a listener the highlight and counter still update, so getLastClicked and
    // getLastClickedSingle keep working.
    if (listener != null) {

      List l = getDOFsFromMeshes(meshes);
      if (sendAllMatchesToListener) {
        listener.set(l);
      } else {
        // In single mode, an empty result is sent as null. In all-matches mode, the list is sent
        // even when it is empty.
        if (l == null || l.size() == 0) {
          listener.set(null);
        } else {
        	// The counter only grows, and the modulo keeps it in range. For example, with 3
        	// matches and whichToReturn at 4, index 1 is sent.
        	listener.set(l.get(whichToReturn % l.size()));
        }
      }
    }
  }

  /**
   * Test whether two lists have identical elements (order doesn't matter)
   * 
   * @param l1 One list
   * @param l2 The other list
   * @return whether both lists have the same elements.
   */
  private boolean sameElements(List l1, List l2) {
    // Lists are compared as sets, so duplicates are ignored: [a, a] equals [a]. Two empty lists
    // compare equal, so clicking empty space twice also advances the counter.
    if (l1 == null || l2 == null) {
      return false;
    }

    Iterator ii = l1.iterator();
    while (ii.hasNext()) {
      if (!l2.contains(ii.next())) {
        return false;
      }
    }

    ii = l2.iterator();
    while (ii.hasNext()) {
      if (!l1.contains(ii.next())) {
        return false;
      }
    }
    return true;

  }

  /**
   * getLastClicked.
   * 
   * @return value
   */
  public List getLastClicked() {

    // This returns null until the first click.
    if (lastClickedMeshes == null) {
      return null;
    }
    List r = getDOFsFromMeshes(lastClickedMeshes);
    return r;
  }

  /**
   * getLastClickedSingle.
   * 
   * @return value
   */
  public Object getLastClickedSingle() {

    if (lastClickedMeshes == null || lastClickedMeshes.size() == 0) {
      return null;
    }
    List r = getDOFsFromMeshes(lastClickedMeshes);
    if (r == null || r.size() == 0) {
      return null;
    } else {
      // This uses the same index as the last listener call, so it returns the DOF that was last
      // sent.
      return r.get(whichToReturn % r.size());
    }
  }

  public List getALL() {
    List dofs = new LinkedList();
    if (returnLogicalDOFS) {
      dofs.addAll(dofManager.getLogicalDOFs().values());
    }
    
    if (returnModelDOFS) {
      // This adds one model DOF per logical DOF key, looked up by the same name.
      Iterator ii = dofManager.getLogicalDOFs().keySet().iterator();
      while (ii.hasNext()) {
        String s = (String) ii.next();
        dofs.add(dofManager.getModelDOF(s));
      }
    }
    if (returnMotorRenderingDOFS) {
      dofs.addAll(dofManager.getRenderingDOFs());
    }
    return dofs;
  }

	/**
	 * getDOFsFromMeshes.
	 * 
	 * @param meshes meshes
	 * @return DOFs
	 */
  protected List getDOFsFromMeshes(List meshes) {
    // The cycle order follows this list. For each mesh it holds logical DOFs, then model DOFs,
    // then rendering DOFs, in pick order.
    List dofs = new LinkedList();
    Iterator meshesIterator = meshes.iterator();
    
    while (meshesIterator.hasNext()) {
      // Every picked object, and every parent found by name, is cast to BasicMesh.
      BasicGeometry.BasicMesh bm = (BasicGeometry.BasicMesh) meshesIterator.next();

      if (returnLogicalDOFS) {
        addRelevantLogicalDOFs(dofs, bm);
      }

      if (returnModelDOFS) {
        addRelevantModelDOFs(dofs, bm);
      }

      if (returnMotorRenderingDOFS) {
        addRelevantMotorDOFs(dofs, bm);
      }

      // Overly permissive: also collect the DOFs of parents reached
      // through joints without translation.
      if (permissive) {
        // The transform is found by the mesh's name, so a mesh and its joint must share a name. If
        // nothing is found, the permissive walk is skipped for this mesh.
        Base.iTransform it = (Base.iTransform) FindByName.findFirst(bm.getName(), realiTransformRoot);

        while (it != null) {
          // make a dummy vector to probe for translation
          Vec3 v = new Vec3();
          it.getCurrentTranslation(v);
          // A joint whose current translation is shorter than 0.2 counts as untranslated, so the
          // walk climbs to its parent and adds the parent mesh's DOFs. The walk stops at the first
          // translated joint or at a parent that is not a transform.
          if (v.mag() < 0.2f) { // overly permissive, yes...
            if (it.getParent() instanceof Base.iTransform) {
              it = (Base.iTransform) (it.getParent());
            } else {
              it = null;
              break;
            }
            BasicGeometry.BasicMesh bmp = (BasicGeometry.BasicMesh) FindByName.findFirst(it.getName(), root);
            if (bmp != null) {
              // Parents that were picked directly are skipped, because the outer loop already
              // collects their DOFs.
              if (!meshes.contains(bmp)) {
                if (returnLogicalDOFS) {
                  addRelevantLogicalDOFs(dofs, bmp);
                }
                if (returnModelDOFS) {
                  addRelevantModelDOFs(dofs, bmp);
                }
                if (returnMotorRenderingDOFS) {
                  addRelevantMotorDOFs(dofs, bmp);
                }
              }
            }
          } else {
            it = null;
            break;
          }
        }
      }
    }

    Log.println("found:" + dofs.size());
    return dofs;

  }
  
  /**
   * addRelevantModelDOFs.
   * 
   * @param addToMe add to this List
   * @param m mesh
   */
  protected void addRelevantModelDOFs(List addToMe, BasicGeometry.BasicMesh m) {
    
    String meshName = m.getName();
    ModelDOF md = dofManager.getModelDOF(meshName);
    if (md != null && !addToMe.contains(md)) {
      addToMe.add(md);
    }
  }
  /**
   * addRelevantLogicalDOFs.
   * 
   * @param addToMe add to this List
   * @param m mesh
   */
  protected void addRelevantLogicalDOFs(List addToMe, BasicGeometry.BasicMesh m) {
  	
  	String meshName = m.getName();
  	HashMap lds = dofManager.getLogicalDOFs();
  	Iterator ii = lds.values().iterator();
  	while (ii.hasNext()) {
  		LogicalDOF ld = (LogicalDOF) ii.next();
  		boolean relevant = false;
  		// A logical DOF is relevant if the mesh is its primary DOF
  		// or one of its other DOFs.
  		if (!ld.getPrimaryDOF().getName().equals(meshName)) {
  			for (int i = 0; i < ld.getNumberOfOtherDofs(); i++) {
  				if (ld.getOtherDOF(i).getName().equals(meshName)) {
  					relevant = true;
  				}
  			} 
  		} else {
  			relevant = true;
  		}		

      // The contains check keeps a DOF shared by several meshes from being listed, and cycled
      // through, more than once.
      if (relevant && !addToMe.contains(ld)) {
  			addToMe.add(ld);
  		}
  	}
  }
  protected void addRelevantMotorDOFs(List addToMe, BasicGeometry.BasicMesh m) {
  	String meshName = m.getName();
    Iterator rr = dofManager.getRenderingDOFs().iterator();
    while (rr.hasNext()) {
    	MotorRenderingDOF mrd = (MotorRenderingDOF) rr.next();
    	Iterator ll = mrd.getLogicalDOFs().iterator();
    	boolean relevant = false;
    	while (ll.hasNext()) {
    		LogicalDOF ld = (LogicalDOF) ll.next();
    		// A rendering DOF is relevant if any of its logical DOFs uses the mesh, either as its
    		// primary DOF or as one of its other DOFs.
    		if (ld.getPrimaryDOF().getName().equals(meshName)) {
    			relevant = true;
    			break;
    		} else {
    			for (int i = 0; i < ld.getNumberOfOtherDofs() ; i++) {
    				if (ld.getOtherDOF(i).getName().equals(meshName)) {
    					relevant = true;
    					break;
    				}
          }
        }
    	}
      if (relevant && !addToMe.contains(mrd)) {
        addToMe.add(mrd);
      }
    }
  }


  /**
   * setReturnLogicalDOFS.
   * 
   * @param b whether to return Logical DOFS
   */
  public void setReturnLogicalDOFS (boolean b) {
    this.returnLogicalDOFS = b;
  }

  /**
   * setReturnModelDOFS.
   * 
   * @param b whether to return Model DOFS
   */
  public void setReturnModelDOFS (boolean b) {
    this.returnModelDOFS = b;
  }


  /**
   * setReturnMotorRenderingDOFS.
   * 
   * @param b whether to return Motor Rendering DOFS
   */
  public void setReturnMotorRenderingDOFS (boolean b) {
    this.returnMotorRenderingDOFS = b;
  }


	public void setListener(Object listenerTarget, String methodName, boolean all) {
    // With all set, the target method must accept a List; otherwise it must accept an Object. If
    // no matching method is found, an IllegalArgumentException is thrown.
    this.sendAllMatchesToListener = all;
    if (all) {
  		listener = ReflectionTools.getObjectAcceptor(listenerTarget, methodName, List.class, true);
    } else {
      listener = ReflectionTools.getObjectAcceptor(listenerTarget, methodName, Object.class, true);
    }
		if (listener == null) {
			throw new IllegalArgumentException("Error setting listener for JointSelector3DView!");
		}
	}

  /**
   * setPermissive.
   * 
   * Whether we return the parent mesh or child meshes.
   * Default is false, so we only return our meshes.
   * Setting permissive to true causes us to return the
   * parent mesh as well (if child has 0 translation).
   * 
   * @param b value
   */
  public void setPermissive(boolean b) {
    permissive = b;
  }

  /**
   * TestController.
   */
	public static class TestController extends GLController {
		JointSelector3DView js;
    public TestController() { }
    public void setup() {
      BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();

      String geomString = InnardsDefaults.getProperty("model",null);

      // The test needs a "model" property naming an .x file and exits with status 1 without one.
      if (geomString == null) {
         Log.println("Error specify a model (-model blah.x)"); System.exit(1);
      }

      BasicGeometry geometry = new BasicGeometry("model geometry");
      BasicHierarchy hierarchy = new BasicHierarchy("model hierarchy");
      DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry, getSceneList()));
      xReader.loadFile(geomString);
      getSceneList().addChild(geometry);
      getSceneList().addChild(hierarchy);

      ((TrivialGLContext) super.getContext()).show();
      super.update();
      
      AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance(geomString, hierarchy);
      dofConfig.fixenateModel(hierarchy);
      DOFManager dofManager = dofConfig.createDOFManager(hierarchy);
      
      js = new JointSelector3DView("test joint selector", hierarchy.getRoot(), dofManager);
      SwingWindow win = new SwingWindow("Test jointselector");
      win.addView(js);
      js.setListener(this,"jointClicked",false);
        
      // The test turns on all three DOF kinds and permissive mode, so a click can cycle through
      // many matches.
      js.setReturnLogicalDOFS(true);
      js.setReturnModelDOFS(true);
      js.setReturnMotorRenderingDOFS(true);

      js.setPermissive(true);
    }
    public void jointClicked(Object o) {
    	if (o instanceof ModelDOF) {
    		Log.println("ModelDOF:"+((ModelDOF) o).getName());
    	}
    	if (o instanceof LogicalDOF) {
    		Log.println("LogicalDOF:"+((LogicalDOF) o).getName());
    	}
    	if (o instanceof MotorRenderingDOF) {
    		Log.println("MotorRenderingDOF:"+((MotorRenderingDOF) o).getName());
    	}
    }
    public void jointsClicked(List l) {
      Iterator ii = l.iterator();
      while (ii.hasNext()) {
        Object o = ii.next();
        if (o instanceof ModelDOF) {
          Log.println("ModelDOF:"+((ModelDOF) o).getName());
        }
        if (o instanceof LogicalDOF) {
          Log.println("LogicalDOF:"+((LogicalDOF) o).getName());
        }
        if (o instanceof MotorRenderingDOF) {
          Log.println("MotorRenderingDOF:"+((MotorRenderingDOF) o).getName());
        }
      }
    }
	}
}
