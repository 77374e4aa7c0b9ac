/*
 * Finds which scene geometry lies under a screen point using OpenGL selection mode. findGeom
 * renders the controller's scene list into a select buffer through a pick matrix and parses the
 * hit records for the closest hit and every hit name. It then unprojects the closest depth to an
 * object-space point and maps the name to a mesh, then up to its nearest BasicGeometry ancestor.
 * The getters read what the last findGeom left behind, so they belong after it and are overwritten
 * by the next pick.
 */
package prg.innards.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import prg.innards.NamedObject;
import prg.innards.graphics.ModelPool;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.GLU;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.iNamedObject;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.ui.swingwidgets.SwingWidgetUtils;

public class MousePickManager { 
     private boolean activated = false;
     private GLController glController; 
     private double x, y;
     private int hits = 0; 
     private Vec3 hitLoc;
     private NamedObject meshPicked;
     private BasicGeometry geometryPicked; 
     /**
      * Holds the first name of each hit record from the latest pick as Integers; it is cleared at
      * the start of findGeom.
      */
     private LinkedList allNames = new LinkedList();
     private GLU glu = new GLU();
     
    public MousePickManager(GLController glController)
    { 
        this.glController = glController; 
    } 

    private IntBuffer viewPort = IntBuffer.allocate(4); 
    private int buffsize = 512;
    /**
     * OpenGL writes selection output into a direct buffer in native byte order; 512 ints bound how
     * many hit records one pick can hold.
     */
    private IntBuffer selectBuffer = 
            ByteBuffer.allocateDirect(4 * buffsize).order(ByteOrder.nativeOrder()).asIntBuffer();    
    private DoubleBuffer objPos = DoubleBuffer.allocate(3);    
    private DoubleBuffer mvmatrix = DoubleBuffer.allocate( 4 * 4);
    private DoubleBuffer projmatrix = DoubleBuffer.allocate( 4 * 4);
    
    public boolean handleClick( MouseEvent mouseClick) { 
    	Point mouseLoc = mouseClick.getPoint();
    	mouseLoc = SwingWidgetUtils.convertPointFromView(mouseLoc, ((TrivialGLContext)glController.getContext()).getView());
       // Picks a 5 by 5 pixel region around the converted click point.
       return findGeom( mouseLoc.getX(), mouseLoc.getY(), 5, 5);
    }


	// xscreen and yscreen are the pick location; xdfXA and ydfXA are the
	// width and height of the pick region
    public boolean findGeom(double xscreen,double yscreen,double xdfXA, double ydfXA)
	{
    	allNames.clear();
    	activated = true;

	// pick region is at least 2 in each direction
	xdfXA = Math.max( xdfXA,2);
	// Sizes below 2 are raised to 2, so a request of width 0 still picks a small area.
	ydfXA = Math.max( ydfXA,2);
	TrivialGLContext context = ((TrivialGLContext)glController.getContext());
	// The context stays locked for all GL work below and is released before the hit check,
	// including when nothing was hit.
	context.lockFocus();
	GL gl = GL.getCurrentGL();
        BasicContextIDManager.setCurrentContextFor(glController.getContext());

	gl.glGetIntegerv(GL.GL_VIEWPORT, viewPort);
	
	// Setup selection array
	gl.glSelectBuffer(buffsize, selectBuffer);
	gl.glRenderMode(GL.GL_SELECT);

	// Draw in selection mode with the name stack
      gl.glInitNames(); // initialize name stack
      // glLoadName fails on an empty name stack, so a dummy entry is pushed first.
      gl.glPushName(-1); // push a dummy name
      glController.getRootSceneList().update();
	
     // Apply picking matrix
	gl.glMatrixMode(GL.GL_PROJECTION);	
	// The projection is saved, reset to the pick region, then combined with the camera projection;
	// it is popped after traversal so that normal rendering is unaffected.
	gl.glPushMatrix();
	gl.glLoadIdentity();
	glu.gluPickMatrix(xscreen, yscreen, xdfXA,ydfXA , viewPort);


	// Apply projection
	BasicCamera theCamera = glController.getCamera();
	theCamera.pushProjection(gl);
	
	gl.glMatrixMode(GL.GL_MODELVIEW);		

	BasicSceneList theSceneList = glController.getSceneList();	
	gl.glDisable( 34336);

    // Geometry and ModelPool nodes draw themselves through update(); traverseThisNode stops
    // descent into them, so their children are not drawn a second time.
    new BaseTraversalAction() {
        protected boolean actionImplementation(iNamedObject node) {
            if (node instanceof BasicGeometry) ((BasicGeometry)node).update();
            if (node instanceof ModelPool) ((ModelPool)node).update();
            return true;
        }

        protected boolean traverseThisNode(iNamedObject node) {
            return !(node instanceof BasicGeometry) &&
               !(node instanceof ModelPool);
        }
    }.applyAction(theSceneList);

    // UnApply projection
	gl.glMatrixMode(GL.GL_PROJECTION);
	gl.glPopMatrix();

	gl.glMatrixMode(GL.GL_MODELVIEW);
	
	gl.glFlush();
	// Leaving selection mode returns the hit count, which is negative if the buffer overflowed;
	// the check below treats that like no hit.
	hits = gl.glRenderMode(GL.GL_RENDER);

	int nameOfClosest = -1;
	if (hits > 0) {
		// Depths are normalized to 0..1, so 1 is the farthest possible start.
		double minZ = 1;
	
		int offset = 0;
		// A record holds a name count, a min depth, a max depth, then the names, so it spans
		// count+3 ints: i adds one and offset adds count+2. With two one-name records, the first
		// starts at 0 with its name at 3, and the second starts at 1+3=4 with its name at 7.
		for (int i = 0; i < hits; ++i) {
			// hit record: name count, min depth, max depth, names
			int curNumNames = selectBuffer.get(i+offset);
			int idepth = selectBuffer.get(i+offset+1);
			// OpenGL scales hit depths so that the far value is 2^32-1; dividing by it gives a
			// depth in 0..1, comparable with minZ and usable by gluUnProject.
			double depth = (float)BaseMath.longify(idepth)/(float)(Math.pow(2,32)-1);
			// Only a strictly smaller depth wins, so on ties the earliest record is kept.
			if( depth < minZ ) { nameOfClosest = selectBuffer.get(i+offset+3); minZ = depth; }

			allNames.add( selectBuffer.get( i + offset + 3));
		
			offset += curNumNames + 2;			
		}

		// now figure out the exact x y and z in object coords with
		// gluUnProject
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, mvmatrix);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projmatrix);
		// The click point at the closest depth is unprojected with the current modelview matrix
		// and the restored projection to give the hit in object coordinates.
		glu.gluUnProject(xscreen, yscreen, minZ, mvmatrix, projmatrix,
		viewPort,
			objPos);
		hitLoc = new Vec3( objPos.get(0),
						   objPos.get(1),
						   objPos.get(2));
	}
	context.unlockFocus();
	if( hits <= 0) return false;
	// The closest name is used as a mesh ID, and the geometry is found by walking up from that
	// mesh.
	meshPicked = BasicGeometry.BasicMesh.getMeshByID(nameOfClosest);

	geometryPicked = recFindGeoParent( meshPicked);
	if( geometryPicked == null) System.err.println("Warning! The BasicMesh picked by the mouse does not have a BasicGeometry ancestor");
	return true;
    }

	public Vec3 getLocationPicked() {
        if(!activated) System.err.println("Warning! Attempting to find what the user picked, but MousePickManager has not yet handled the click!");
		// Returns null when the last pick found nothing.
		return hits > 0 ? hitLoc : null;
	}

	public NamedObject getMeshPicked() {
        if(!activated) System.err.println("Warning! Attempting to find what the user picked, but MousePickManager has not yet handled the click!");
        return hits > 0 ? meshPicked : null;
	}
   /**
    * Resolves every hit name from the last pick, in buffer order; unlike the single getters it
    * neither checks hits nor warns.
    */
   public List getMeshesPicked() {
      LinkedList meshes = new LinkedList();
      for( Iterator ii = allNames.iterator(); ii.hasNext(); ) {
         meshes.add( BasicGeometry.BasicMesh.getMeshByID( ((Integer)ii.next()).intValue()));
      }
      return meshes;
   }
    public BasicGeometry getGeometryPicked()
    {
        if(!activated) System.err.println("Warning! Attempting to find what the user picked, but MousePickManager has not yet handled the click!");
        return hits > 0 ? geometryPicked : null;
	}
    /**
     * Uses the same order as getMeshesPicked; an entry is null when its mesh has no BasicGeometry
     * ancestor.
     */
    public List getGeometriesPicked()
    {
        LinkedList goems = new LinkedList();
        for( Iterator ii = allNames.iterator(); ii.hasNext(); ) {
            NamedObject no = BasicGeometry.BasicMesh.getMeshByID( ((Integer)ii.next()).intValue());
            goems.add(recFindGeoParent( no));
        }
        return goems;
    }
    /**
     * Finds the first BasicGeometry among child and its ancestors, searching depth first.
     */
    private BasicGeometry recFindGeoParent(NamedObject child)
    {
        // instanceof is false for null, so a null child reaches the next branch and yields null.
        if (child instanceof BasicGeometry)
            return (BasicGeometry)child;

        else if (child == null || child.getParents() == null)
            return null;

        else
        {
            BasicGeometry curParent;
            // Each parent is searched to its roots before the next one is tried, so the first
            // geometry on that order is returned.
            ListIterator toSearch = child.getParents().listIterator();
            while (toSearch.hasNext())
            {
                curParent = recFindGeoParent((NamedObject) toSearch.next());
                if (curParent != null)
                    return curParent;
            }
            return null;
        }
    }
}
