/*
 * Builds and draws indexed triangle meshes from OpenGL ES 1.1 vertex and index buffer objects. The
 * outer class creates TriangleMesh children. BasicMesh wraps each draw in a push and multiply of
 * its coordinate frame, and runs doSetup first whenever BasicContextIDManager has no id for it, or
 * an invalid one. TriangleMesh keeps positions and aux attributes in VertexBuffer objects, whose
 * per-observer modification counts decide when data is uploaded again, and it holds indices as
 * shorts with an int view for callers. InputOutputMesh copies an input geometry into an owned
 * TriangleMesh output and moves dirty aux data across before drawing it. Rebuild calls queue old
 * GL buffer ids, and the next setup deletes them.
 */
package prg.interfaces.software.android.graphics;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import prg.innards.NamedObject;
import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.gl.GenericGL;
import prg.innards.graphics.gl.VertexArrayRangeAllocator;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.util.log.Log;

public class AndroidBasicGeometry extends BasicGeometry 
implements Loading.iGeometryFactory, Base.iSceneListElement {

	public AndroidBasicGeometry(String name) {
		super(name);				
	}
	public AndroidBasicGeometry() {
		this("unnamedAndroidBasicGeometry");				
	}
	
	/**
	 * Each mesh made here is added as a child; removeGeometry detaches it again.
	 */
	public Base.iGeometry newGeometry(String name, Base.iCoordinateFrameProvider output) {
		Base.iGeometry g = new TriangleMesh(name,output);
		addChild(g);
		return g;
	}

	public void removeGeometry(Base.iGeometry geometry) {
		removeChild(geometry);	
	}	
	
	/**
	 * Does no drawing of its own between pre() and post().
	 */
	public void performPass() {
		pre();
		post();
	}	

	
	
	/**
	 * Base for meshes drawn under a coordinate frame. Subclasses supply doSetup for per-context GL
	 * allocation and doPerformPass for the draw, and performPass fixes their order.
	 */
	public static abstract class  BasicMesh extends BasicUtilities.OnePassListElement{

		Base.iCoordinateFrameProvider coordinateFrame;
		QuatVecCoordinateFrame coordinateFrameNow = new QuatVecCoordinateFrame();
		
		/* static mapping of mesh ids to mesh objects (or their wrappers);
		 */
		
		static protected final HashMap meshIDMap = new HashMap();
		/**
		 * Next id to hand out. The constructor assigns it and then increments it, so ids run 0, 1,
		 * 2 in construction order.
		 */
		static protected int meshIDCount = 0;
		
		protected int uniqueMeshID;
		
		/**
		 * Returns null for an id that was never assigned; the cast throws if the stored wrapper is
		 * not a NamedObject.
		 */
		public static NamedObject getMeshByID(int id) {
			return (NamedObject )meshIDMap.get(new Integer(id));
		};
		
		/**
		 * sets the map to return wrapper when it finds a mesh id
		 * @param wrapper
		 */
		public void mapBackToWrapper(Object wrapper) {
			// map this mesh to the iGeometry object that contains it
			// so we can get at all of its information.
			meshIDMap.put(new Integer(uniqueMeshID),wrapper);			
		}
		
		
		public BasicMesh(String name, Base.iCoordinateFrameProvider theCoordinateFrame) {
			super(name,Base.pass_render,Base.pass_render);			
			coordinateFrame = theCoordinateFrame;
			
			// The map entry points at the mesh itself until mapBackToWrapper replaces it.
			uniqueMeshID = meshIDCount;
			meshIDCount++;
			
			// default mapping maps the id to the triangle mesh
			meshIDMap.put(new Integer(uniqueMeshID),this);
		}
	

		/**
		 * Reads the provider's current frame into coordinateFrameNow, pushes the GL matrix stack
		 * and multiplies by that frame, so post() must follow to pop it.
		 */
		public void pre() {
			super.pre();
			GL10 gl = AndroidGLController.getGL();
			coordinateFrame.get(coordinateFrameNow);

			gl.glPushMatrix();			
			
			// The matrix built by GenericGL.toMatrix is stored back into the cached field and
			// passed into the next call.
			gl.glMultMatrixf(matrix = GenericGL.toMatrix(coordinateFrameNow,matrix));
			// Evaluated only with assertions enabled. checkNan returns true when every entry is
			// finite, so the assert fires on any NaN or infinity.
			assert checkNan(matrix) : "you got NAN";							
			
			
		}
		private  boolean checkNan(float[] f) {
			for (int i = 0; i< f.length; i++) {
				if (Float.isNaN(f[i])) return false;
				if (Float.isInfinite(f[i])) return false;
			}
			return true;
		}
		/**
		 * Scans the whole capacity by absolute index, so the buffer's position is left unchanged.
		 */
		private  boolean checkNan(FloatBuffer f) {
			for (int i = 0; i< f.capacity(); i++) {
				if (Float.isNaN(f.get(i))) return false;
				if (Float.isInfinite(f.get(i))) return false;
			}
			return true;
		}
		
		
		/* cache a matrix for pushing as gl matrixes;
		 */
		private FloatBuffer matrix = null;
		/**
		 * Pops the matrix pushed in pre(); each post must pair with one pre, or the GL stack is
		 * left unbalanced.
		 */
		public void post() {
			super.post();
			GL10 gl = AndroidGLController.getGL();
			gl.glPopMatrix();					
		}
		
		/**
		 * sets up everything this iGeometry needs in the current context,
		 * e.g. allocates the gl buffers.
		 */
		protected void doSetup() {
			Log.println("set up in BasicMesh called");
		}	
		
		
		protected void markAsInvalidInAllContexts() {
			BasicContextIDManager.markAsInvalidInAllContexts(this);
		}
		
		protected void markAsValidInThisContext() {
			BasicContextIDManager.markAsValidInThisContext(this);			
		}
		
		
		/*
		 * does that part of the pass that draw the triangles;
		 */
		protected abstract void doPerformPass();
		
		
		
		/**
		 * Forces doSetup on the first pass even when the context manager already holds a valid id
		 * for this mesh.
		 */
		private boolean first = true;
		/**
		 * does both setup and drawing the triangles;
		 * setup might get run more than once.
		 * drawing is wrapped in pre() and post().
		 */
		
		public void performPass() {			

			int id = BasicContextIDManager.getId(this);	
			// Setup also reruns after markAsInvalidInAllContexts, which TriangleMesh calls on
			// rebuild and on aux creation, so new buffers are uploaded before the next draw.
			if (first || id == BasicContextIDManager.ID_NOT_FOUND || !BasicContextIDManager.isValid(this)) {				
				doSetup();
				first = false;
			}
			
			this.pre();
			this.doPerformPass();
			this.post();
		}
		public  Base.iCoordinateFrameProvider getCoordindateFrameProvider() {
			return coordinateFrame;
		}
		public  void setCoordindateFrameProvider(Base.iCoordinateFrameProvider frame) {
			coordinateFrame = frame;
		}

	}

	static int callHack = 0;
	/**
	 * Indexed mesh with three floats per vertex and three unsigned-short indices per triangle,
	 * drawn from GL buffer objects created in doSetup.
	 */
	public static class TriangleMesh 
	extends BasicMesh 
	implements Base.iGeometry {	
		
		
		protected VertexBuffer vertexBuffer = null;		
		protected ShortBuffer triangleBuffer = null;		
		/**
		 * Aux buffers keyed by boxed aux id. doPerformPass treats id 2 as normals, 3 as colours
		 * and 8 as texture coordinates.
		 */
		public HashMap auxBuffers = new HashMap();
		/**
		 * Key under which BasicContextIDManager records the index buffer object's id; the mesh
		 * itself is the key for the vertex buffer object.
		 */
		public Object triangleIDKey = new Object();
			
		
		// the limits can be less than the buffers; inc. the capacity,
		//  but dec. the limit if you need to have the buffer bigger than
		//  is used at the moment.
		protected int vertexCount = 0;
		/**
		 * Counts size the uploads. Limits set what numVertex and numTriangle report and how many
		 * indices are drawn.
		 */
		protected int triangleCount = 0;
		protected int vertexLimit = 0;
		protected int triangleLimit = 0;
		

		/**
		 * Per-aux-id key objects for BasicContextIDManager. doSetup creates them lazily, and
		 * rebuildVertex keeps them so their recorded ids can be queued for deletion.
		 */
		protected HashMap<Integer,Object> auxKeys = new HashMap<Integer,Object>();
		
		
		
		
		public TriangleMesh(String s, Base.iCoordinateFrameProvider coordinateFrameProvider) {
			super(s, coordinateFrameProvider);
		}
		
		/**
		 * Goes through getBuffer, so every call counts as a modification and marks the vertex data
		 * dirty for all observers.
		 */
		public FloatBuffer vertex() {		
			return vertexBuffer.getBuffer();
		}	
		

		/**
		 * True while tempInts holds index data that callers may have edited;
		 * makeSureShortsAreUpDoDate then writes it back to the shorts. False means the shorts are
		 * current and tempInts must be refilled before it is handed out.
		 */
		boolean dirtyTriangles = false;
		IntBuffer tempInts;
		/**
		 * Refills tempInts from the shorts only when it is not already current. The 0xFFFF mask
		 * makes index 40000, stored as short -25536, read back as 40000.
		 */
		public IntBuffer triangle() {
			
			if (dirtyTriangles) {
				tempInts.position(0);
				return tempInts;
			}
			
			
			Log.println("Dirty TRIANGLES");
			for (int i  = 0 ; i < triangleBuffer.capacity() ; i++) {
				tempInts.put(i, triangleBuffer.get(i) & 0xFFFF);
			}			
			
			tempInts.position(0);
			dirtyTriangles = true;
			return tempInts;
		}	
		
		
		/**
		 * Writes any pending int edits back before handing out the short buffer.
		 */
		public ShortBuffer triangleAndroid() {
			makeSureShortsAreUpDoDate();
			triangleBuffer.position(0);
			return triangleBuffer;
		}
		
		public int numVertex() {
			return vertexLimit;
		}
		public int numTriangle() {
			return triangleLimit;
		}

		public Map auxBuffers() {		
			return auxBuffers;
		}

		/**
		 * The first request for an id with a positive size creates vertexCount*elementSize floats
		 * (100 vertices at size 4 gives 400) and invalidates all contexts so doSetup uploads it. A
		 * later call's elementSize is ignored; a size of 0 or less only looks up and returns null
		 * when the buffer is absent.
		 */
		public FloatBuffer aux(int auxId,int elementSize) {
			VertexBuffer b = (VertexBuffer)auxBuffers.get(new Integer(auxId));	
			if (b==null && elementSize > 0) {
				auxBuffers.put(new Integer(auxId),b = new VertexBuffer(auxId,vertexCount,elementSize));
				markAsInvalidInAllContexts();
			}
			else if (b==null) return null;
			return b.getBuffer();		
		}

		public boolean hasAux(int auxId) {
			if (auxBuffers.get(new Integer(auxId)) != null) return true;
			return false;			
		}
		/**
		 * Resets both count and limit. The old GL index id is queued in deleteMe, and both keys
		 * are invalidated, so the next performPass reruns doSetup, which deletes that id and
		 * generates a fresh one.
		 */
		public Base.iGeometry rebuildTriangle(int numTriangles) {
			
			if (triangleBuffer !=null) {
				freeShortBuffer(triangleBuffer);
			}
			
			triangleCount = numTriangles;
			triangleLimit = numTriangles;
			triangleBuffer = newShortBuffer(numTriangles * pointsPerTriangle() );
			// tempInts is a heap buffer of the same length; clearing dirtyTriangles makes the next
			// triangle() refill it from the new shorts.
			tempInts = IntBuffer.allocate(triangleBuffer.capacity());
			
			
			dirtyTriangles = false;
			// queue the old gl buffer for deletion;
			int id = BasicContextIDManager.getId(triangleIDKey);
			if (id != BasicContextIDManager.ID_NOT_FOUND) deleteMe.add(id);
			
			BasicContextIDManager.markAsInvalidInAllContexts(triangleIDKey);
			markAsInvalidInAllContexts();
			
			return this;
		}
		
		public int pointsPerTriangle() { return 3; }

		/**
		 * Also drops every aux buffer: their GL ids are queued for deletion and auxBuffers becomes
		 * empty, so callers must recreate aux data through aux() afterwards.
		 */
		public Base.iGeometry rebuildVertex(int numVertex) {
			// free old buffers
			if (vertexBuffer != null) {
				if (BasicContextIDManager.getId(this) != BasicContextIDManager.ID_NOT_FOUND) {
					deleteMe.add(BasicContextIDManager.getId(this));
				}
				
				vertexBuffer.free();
			}
			
			vertexCount = numVertex;
			vertexLimit = numVertex;
			// standard 3 floats for to hold x y & z coordinates;			
			vertexBuffer = new VertexBuffer(0,numVertex,3);			
			Iterator it = auxBuffers.entrySet().iterator();
			
			// go through the aux buffers,
			// and free / delete the old ones...
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry )(it.next());
				int aid = ((Integer )entry.getKey()).intValue();
				
				// but don't forget to free the old id...
				int auxBufferObjectID = BasicContextIDManager.getId(auxKeys.get(aid));
				if (auxBufferObjectID != BasicContextIDManager.ID_NOT_FOUND) deleteMe.add(auxBufferObjectID);
				BasicContextIDManager.markAsInvalidInAllContexts(auxKeys.get(aid));
				
				VertexBuffer buffer = (VertexBuffer )entry.getValue();
				buffer.free();				
			}
			
			auxBuffers = new HashMap();
			markAsInvalidInAllContexts();
			
			return this;		
		}
		
		/**
		 * to keep from recopying the contents of the buffer
		 *  on each drawcall; you can set the limits
		 *  to something less than the buffer capacity;
		 *  
		 * note: no attempt is made to clamp this value to the
		 *  capacity of the buffer.
		 */
		public void setTriangleLimit(int triangleLimit) {
			this.triangleLimit = triangleLimit;
		}
		/**
		 *
		 * note: no attempt is made to clamp this value to the
		 * 	capacity of the buffer.
		 * @param vertexLimit
		 */
		public void setVertexLimit(int vertexLimit) {
			this.vertexLimit = vertexLimit;
		}
		
		
		/**
		 * Copies tempInts into the shorts and sets uploadTriangles so the index buffer is sent
		 * again. An index of 65535 or more throws an Error rather than wrapping.
		 */
		protected void makeSureShortsAreUpDoDate() {
			// shorts need to be up to date;
			if (dirtyTriangles) {
				Log.println("Undirtying Triangles!");
				for (int i  = 0 ; i < triangleBuffer.capacity() ; i++) {
			    	
					int ti =  tempInts.get(i);
			    	
					if (ti  >= 65535) 
						throw new Error("Cannot use vertex index "+ti+" (it needs to fit in a short!)");
					triangleBuffer.put(i, (short) ti);
			    }
				dirtyTriangles = false;
				uploadTriangles = true;
			}
		}
		
		/**
		 * GL buffer ids waiting for the next doSetup to delete them.
		 */
		List<Integer> deleteMe = new LinkedList();
		boolean uploadTriangles = false;
		protected void doSetup() {		
			
			makeSureShortsAreUpDoDate();
					
			// byte sizes of the element types;
			int sizeofFloat = Float.SIZE/8;
			int sizeofInt= Integer.SIZE/8;
			int sizeofShort = Short.SIZE/8;

			
			
			
			Log.println("Setting UP Triangle Mesh "+this);
			
			int vertexObjectID = BasicContextIDManager.getId(this);
			
			GL11 gl = (GL11) AndroidGLController.getGL();
			
			// Snapshot of the ids deleted in this call. The manager may still report them for this
			// mesh's keys, so any key whose id appears here gets a newly generated buffer below.
			List<Integer> deleted = new LinkedList<Integer>(deleteMe);
			if (deleteMe.size() > 0) {
				for (int id: deleteMe) {
					int [] buffers = new int[1];
					buffers[0] = id;
					gl.glDeleteBuffers(1, buffers,0);
				}
				deleteMe.clear();
			}
			
			
			// no live buffer object exists yet for this mesh;
			if (vertexObjectID == BasicContextIDManager.ID_NOT_FOUND || deleted.contains(vertexObjectID)) {
				int [] buffers = new int[1];
				gl.glGenBuffers(1, buffers,0);
				vertexObjectID = buffers[0];
				BasicContextIDManager.putId(this,vertexObjectID);
			}
			
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexObjectID);			
			// Uploads vertexCount*3*4 bytes (12000 for 1000 vertices) through getBuffer, which
			// also bumps the buffer's modification count.
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount*3*sizeofFloat, vertexBuffer.getBuffer(), GL11.GL_STATIC_DRAW);
			assert gl.glGetError() == GL11.GL_NO_ERROR;
				
			
			
			int triangleID = BasicContextIDManager.getId(triangleIDKey);			
			if (triangleID == BasicContextIDManager.ID_NOT_FOUND || deleted.contains(triangleID)) {
				int [] buffers = new int[1];
				gl.glGenBuffers(1, buffers,0);
				triangleID = buffers[0];				
				BasicContextIDManager.putId(triangleIDKey,triangleID);
			}	
			
			
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, triangleID);
			triangleBuffer.position(0);		
			// Sends triangleCount*3*2 bytes; triangleLimit does not shrink the upload.
			gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, triangleCount* pointsPerTriangle()*sizeofShort, triangleBuffer, GL11.GL_STATIC_DRAW);
			uploadTriangles = false;
			assert gl.glGetError() == GL11.GL_NO_ERROR;			
			
			
			Iterator it = auxBuffers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry )(it.next());
				
									
				VertexBuffer b = (VertexBuffer )entry.getValue();			
				
				int aid = ((Integer )entry.getKey()).intValue();
				
				
				Object k = auxKeys.get(aid);
				if (k == null) {
					auxKeys.put(aid, k = new Object());
				}
				
				int auxBufferObjectID  = BasicContextIDManager.getId(k);
				
				if (auxBufferObjectID == BasicContextIDManager.ID_NOT_FOUND || deleted.contains(auxBufferObjectID)) {
					int [] buffers = new int[1];
					gl.glGenBuffers(1, buffers,0);
					auxBufferObjectID = buffers[0];
					BasicContextIDManager.putId(k,auxBufferObjectID);						
				}
								
				// and this aux buffer object id needs to be bound...
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, auxBufferObjectID);
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount *  b.getElementSize()*sizeofFloat, b.getBuffer(), GL11.GL_STATIC_DRAW);	
			}
			
			
			
			
		
			// Unbinds both targets so later client-array calls are not read from these objects.
			// Marking valid keeps performPass from rerunning setup until the next invalidation.
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,0);
			assert gl.glGetError() == GL11.GL_NO_ERROR;
			
			markAsValidInThisContext();
			
			
		}
		
		
		
		
		protected void doPerformPass() {	
			
			makeSureShortsAreUpDoDate();
			
			// byte sizes of the element types;
			int sizeofFloat = Float.SIZE/8;
			int sizeofInt= Integer.SIZE/8;
			
			GL11 gl = (GL11) AndroidGLController.getGL();	
			
			gl.glFrontFace(GL11.GL_CCW);
			
			
			
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			
			
			// Enables one client array per recognised aux id; ids other than 2, 3 and 8 are
			// uploaded but never enabled or pointed at.
			for (Iterator ii = auxBuffers.keySet().iterator(); ii.hasNext();) {
				int aid = ((Integer )ii.next()).intValue();
				switch(aid) {				
				case 3:		
					gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
					break;
				case 2:		
					gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
					break;
				case 8:		
					 gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				}	
			}
			
			
			assert gl.glGetError() == GL11.GL_NO_ERROR;
			
			
			
			
			
			int vertexObjectID = BasicContextIDManager.getId(this);				
			
			for (Iterator ii = auxBuffers.entrySet().iterator(); ii.hasNext();) {
				Map.Entry entry = (Map.Entry )(ii.next());
				VertexBuffer b = (VertexBuffer )entry.getValue();			
				int aid = ((Integer )entry.getKey()).intValue();
				int auxID = BasicContextIDManager.getId(auxKeys.get(aid));
				// Each pointer call below captures the buffer bound here, so the bind must come
				// first, and offset 0 means the start of that buffer object.
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, auxID);
				// clean runs after the upload's getBuffer bump, so the recorded count matches and
				// the next pass skips the upload until getBuffer is called again.
				if (b.isDirty(this)) {
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount *  b.getElementSize()*sizeofFloat, b.getBuffer(), GL11.GL_STATIC_DRAW);	
					b.clean(this);
				}
				switch(aid) {
					case 3:	// color array;
						
						gl.glColorPointer(b.getElementSize(),GL11.GL_FLOAT, 0, 0);
						break;
					case 2:	// normal array;
						// GL normals always have three components, so the element size is not
						// passed.
						gl.glNormalPointer(GL11.GL_FLOAT,0, 0);
						break;
					case 8:	// texcoord;
						 gl.glTexCoordPointer(b.getElementSize(),GL11.GL_FLOAT, 0, 0);						 
						 break;
				}			
			}
			
			
			assert gl.glGetError() == GL11.GL_NO_ERROR;
			
			
			
			
			
			// set the vertex data;
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexObjectID);
			if (vertexBuffer.isDirty(this)) {
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount*3*sizeofFloat, vertexBuffer.getBuffer(), GL11.GL_STATIC_DRAW);
				vertexBuffer.clean(this);	
			}
			gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);	
			
			
			// draw the triangles;
			int triangleID = BasicContextIDManager.getId(triangleIDKey);
			
		
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, triangleID);
			// Set by makeSureShortsAreUpDoDate after edits through triangle() have been written
			// back.
			if (uploadTriangles) {
				triangleBuffer.position(0);
				gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, triangleCount*pointsPerTriangle()*(Short.SIZE/8), triangleBuffer, GL11.GL_STATIC_DRAW);
				uploadTriangles = false;
			}
			assert gl.glGetError() == GL11.GL_NO_ERROR;
			// Draws triangleLimit*3 indices from the start of the bound index buffer; a limit
			// below triangleCount draws only the first triangles.
			gl.glDrawElements(GL11.GL_TRIANGLES, triangleLimit*3, GL11.GL_UNSIGNED_SHORT, 0);
			
			
			// Disables the same arrays that were enabled above, so client state does not leak into
			// other draws.
			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);			
							
			for (Iterator ii = auxBuffers.keySet().iterator(); ii.hasNext();) {
				int aid = ((Integer )ii.next()).intValue();
				switch(aid) {
					case 3:
						gl.glDisableClientState(GL11.GL_COLOR_ARRAY);						
						break;
					case 2:
						gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);						
						break;
					case 8:
						gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				}									
			}
			
			
		
			
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,0);
		
			
			assert gl.glGetError() == GL11.GL_NO_ERROR;
		}	
		
		// returns true if the vertex buffer changed since it was last cleaned for wrt
		public boolean isVertexDirty(Object wrt) {
			return vertexBuffer.isDirty(wrt);
		}
		
		/**
		 * Records the current count for wrt, so isVertexDirty(wrt) stays false until the next
		 * getBuffer call.
		 */
		public void cleanVertex(Object wrt) {
			vertexBuffer.clean(wrt);
		}
		
		
		public void deallocate() {
		}

	}
	
	
	
	
	/**
	 * Wraps an input geometry that stays the editable source, while an owned TriangleMesh output
	 * receives copies and is what gets drawn.
	 */
	public static class InputOutputMesh  
	extends BasicGeometry.InputOutputMesh 	
	implements Base.iGeometry,Base.iInputOuputGeometry {
		
		protected Base.iGeometry input;
		protected TriangleMesh output;
		
		
		public InputOutputMesh(Base.iGeometry source, Base.iCoordinateFrameProvider coordinateFrameProvider) {
			super(source.getName());		
			input = source;
			output = new TriangleMesh("output:"+source.getName(),coordinateFrameProvider);
			
			// From here on, getMeshByID on the output's id returns this wrapper rather than the
			// output mesh.
			output.mapBackToWrapper(this);
			
			
			
			output.rebuildVertex(input.numVertex());
			output.rebuildTriangle(input.numTriangle());
	
			// After rebuildTriangle, output.triangle() refills tempInts and flags it, and
			// triangleAndroid() then writes those ints back into the shorts. The put calls advance
			// the input's position, which is reset afterwards.
			output.vertex().put(input.vertex());
			output.triangle().put(input.triangle());			
			
			output.triangleAndroid().position(0);
			input.triangle().position(0);
			
			// transfer the children too.			
			for (int i = source.getNumChildren()-1; i >= 0; i--) {			
				addChild(source.removeChild(source.getChild(i)));				
			}	
			
			// copy the aux buffers over;
			// subclasses can override copyAux.
			for (int i = 1 ;  i < 16; i++) {
				if (source.hasAux(i)) {
					output.aux(i, source.aux(i,0).capacity()/(input.vertex().capacity()/3));
					copyAux(i);				
				}
			}			
		}
		
		
		/**
		 * must return the version of the buffer that was copied,
		 * excluding any modifications made as a result of processing;
		 * 
		 * e.g. not the output buffer.
		 * 
		 */
		public Map auxBuffers() {
			return input.auxBuffers();
		}
		public Base.iGeometry getInput() { return input; };
		public Base.iGeometry getOutput() { return output; };
		
		
		/**
		 * copies the aux i from input to output
		 * assuming that it's (1) vertex by vertex;
		 * (2) of the same element size;
		 * otherwise override this in a subclass.
		 */
		public void copyAux(int i) {		
			// Copying assumes one element per vertex, so the vertex counts must match.
			if (input.numVertex() != output.numVertex()) {
				throw new IllegalArgumentException(" input / output vertex mismatch, must override copyAux in subclass"); 
			}
			if (input.hasAux(i)) {
				// Calling input.aux with size 0 never creates a buffer. The output's getBuffer
				// call bumps its modification count.
				output.aux(i, input.aux(i,0).capacity()/(input.vertex().capacity()/3)).put(input.aux(i,0));		
			} else {
				Log.println(" couldn't copy ");
			}
		}	
		
		public FloatBuffer vertex() {
			return input.vertex();
		}
		
		public IntBuffer triangle() {
			return input.triangle();
		}
		
		public int numVertex() { return input.numVertex(); }
		public int numTriangle() { return input.numTriangle(); }
		
		/**
		 * Returns the input's buffer, since callers edit the input and performPass copies it
		 * across.
		 */
		public FloatBuffer aux(int auxId,int elementSize) {			
			// make sure the output buffer exists and mark it clean
			// with respect to this wrapper before handing out the input
			output.aux(auxId,elementSize);
			VertexBuffer ob = (VertexBuffer )output.auxBuffers().get(new Integer(auxId));
			if (ob != null) ob.clean(this);
			FloatBuffer f = input.aux(auxId,elementSize);						
			return f;
		}
		
		public boolean hasAux(int auxId) { return input.hasAux(auxId);	};
		
		
		public Base.iGeometry rebuildTriangle(int numTriangles) {
			output.rebuildTriangle(numTriangles);
			input.rebuildTriangle(numTriangles);
			return this;		
		} 
		public Base.iGeometry rebuildVertex(int numVertex) {
			output.rebuildVertex(numVertex);
			input.rebuildVertex(numVertex); 
			return this;		
		}
		
		
		public void performPass() {
			pre();
			
			assert GenericGL.getError() == GL11.GL_NO_ERROR;
			
			
			// before you perform the pass,
			// we need to copy aux bufers over to the output
			// if they're dirty;
			for (Iterator it = input.auxBuffers().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry )(it.next());			
				
				VertexBuffer buffer = (VertexBuffer )entry.getValue();								
				int aid = ((Integer )entry.getKey()).intValue();
				VertexBuffer out = (VertexBuffer )output.auxBuffers().get(new Integer(aid));
				// Copies only when the input changed since this wrapper last looked and the output
				// is missing or unchanged since then, so an output edited directly keeps its data.
				// Cleaning both afterwards limits the copy to once per input change.
				if (buffer.isDirty(this) && ( out == null || !out.isDirty(this)) ) {
					copyAux(aid);
					buffer.clean(this);					
				}	
				if (out != null) out.clean(this);
			}
			
			
			output.performPass(null);
			
			
			assert GenericGL.getError() == GL11.GL_NO_ERROR;
			post();
		}

		
		/**
		 * The coordinate frame belongs to the drawn output mesh, so the new provider is passed on
		 * to it.
		 */
		public void setCoordindateFrameProvider(Base.iCoordinateFrameProvider position) {
			((BasicMesh )getOutput()).setCoordindateFrameProvider(position);			
		}
		
	}
	
	
	
	
	
	
	/**
	 * Float attribute storage with change tracking: every getBuffer call counts as a change, and
	 * each observer object records the count it last saw.
	 */
	public static class VertexBuffer {
		// allocated with newFloatBuffer;
		FloatBuffer buffer; 
		boolean dirty = false;
		int attrib = 0;
		int elementSize;  // set if we have multiple dimensions;
		/**
		 * Starts at 0 and rises on each getBuffer; modCounts maps each observer to the value it
		 * saw at its last clean.
		 */
		int modCount;
		HashMap modCounts = new HashMap();
				
		public VertexBuffer(int attrib,int count,int elementSize) {
			this.attrib = attrib;
			buffer = newFloatBuffer(count*elementSize);
			this.elementSize = elementSize;				
		} 
		
		public void free() {
			freeFloatBuffer(buffer);			
		}
		
		/**
		 * An observer that never called clean is dirty. Otherwise it is dirty when getBuffer has
		 * run since: clean at 5, then one getBuffer makes the count 6 and this returns true.
		 */
		public boolean isDirty(Object me) {
			 BaseMath.MutableFloat i = ((BaseMath.MutableFloat)modCounts.get(me));
			 if (i == null) return true;
			 if (modCount != i.intValue()) return true;
			 
			 return false;
		}
		
		/**
		 * Rewinds to position 0 so callers can put or read from the start.
		 */
		public FloatBuffer getBuffer() {
			modCount++;
			buffer.position(0);
			return buffer;
		}
		public void clean(Object me) {			
			 BaseMath.MutableFloat d = ((BaseMath.MutableFloat)modCounts.get(me));
			 if (d == null) { 
				 modCounts.put(me, new BaseMath.MutableFloat(modCount));
			 }   else {
				 d.d = modCount;
			 }
		}
			
		public int getElementSize() { return elementSize; }
		
		
		
	}
	
	
	
	/**
	 * Delegates allocation to VertexArrayRangeAllocator.
	 */
	public static FloatBuffer	newFloatBuffer(int count) {
		
		return VertexArrayRangeAllocator.allocateFloatBuffer(count);
	}	
	
	
	
	public static IntBuffer	newIntBuffer(int count) {
		// Direct, native-order buffer of count*4 bytes; 6 ints take 24 bytes.
		return java.nio.ByteBuffer.allocateDirect( count* Integer.SIZE/8 ).order( ByteOrder.nativeOrder() ).asIntBuffer();
	}
	public static ShortBuffer	newShortBuffer(int count) {
		return java.nio.ByteBuffer.allocateDirect( count* Short.SIZE/8 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
	}	
	
	/**
	 * The free methods do nothing with the buffer they receive.
	 */
	public static void freeIntBuffer(java.nio.IntBuffer buffer) {
	}
	public static void freeShortBuffer(java.nio.ShortBuffer buffer) {
	}
	public static void freeFloatBuffer(java.nio.FloatBuffer buffer) {	
	}
	
	
	
	/**
	 * Reads the private address field of java.nio.Buffer by reflection and returns it as text. On
	 * a reflection failure it prints the stack trace and returns null.
	 */
	public static String printAddress(Object buffer) {
	    try {
	      Field addressField = Buffer.class.getDeclaredField("address");
	      addressField.setAccessible(true);
	      long address = addressField.getLong(buffer);
	      
			return ""+address; 
	    } catch (SecurityException e) {
	      e.printStackTrace();
	    }
	    catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    }
	    catch (NoSuchFieldException e) {
	      e.printStackTrace();
	    }
	    catch (IllegalAccessException e) {
	      e.printStackTrace();
	    }
	    return null;
 
	}
	
	/**
	 * Same reflective read as printAddress, but it logs the address and returns 0 on failure.
	 */
	public static long getAddress(Object buffer) {
				
	    try {
	      Field addressField = Buffer.class.getDeclaredField("address");
	      addressField.setAccessible(true);
	      long address = addressField.getLong(buffer);
	      
	      				Log.println( " address is <"+address+">");
	      
				return address; 
	    } catch (SecurityException e) {
	      e.printStackTrace();
	    }
	    catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    }
	    catch (NoSuchFieldException e) {
	      e.printStackTrace();
	    }
	    catch (IllegalAccessException e) {
	      e.printStackTrace();
	    }
	    return 0L;
		
		
	}

	
	
	
}
