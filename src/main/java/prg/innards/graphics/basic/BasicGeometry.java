package prg.innards.graphics.basic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import prg.innards.NamedObject;
import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GenericGL;
import prg.innards.graphics.gl.VertexArrayRangeAllocator;
import prg.innards.math.linalg.QuatVecCoordinateFrame;

/**
 * A group of meshes, drawn in the render pass, and the factory a model reader makes meshes with.
 * Each mesh is drawn in the frame its frame provider gives, with its texture children wrapped
 * around it.
 */
public class BasicGeometry extends BasicUtilities.OnePassListElement implements Loading.iGeometryFactory {

	public BasicGeometry() {
		this("unnamed geometry");
	}

	public BasicGeometry(String name) {
		super(name, Base.pass_render, Base.pass_render);
	}

	/**
	 * Makes a triangle mesh drawn in the given frame and adds it to this group.
	 */
	public Base.iGeometry newGeometry(String name, Base.iCoordinateFrameProvider frame) {
		TriangleMesh m = new TriangleMesh(name, frame);
		addChild(m);
		return m;
	}

	/**
	 * A mesh drawn in the frame of a frame provider. Every mesh gets a unique id, which it loads
	 * as its GL selection name while drawing, so that a pick can name the mesh (getMeshByID).
	 */
	public abstract static class BasicMesh extends BasicUtilities.OnePassListElement {
		protected static final Map<Integer, NamedObject> meshIDMap = new HashMap<Integer, NamedObject>();
		protected static int meshIDCount = 0;

		protected int uniqueMeshID;
		protected Base.iCoordinateFrameProvider coordinateFrame;
		protected QuatVecCoordinateFrame coordinateFrameNow = new QuatVecCoordinateFrame();
		protected FloatBuffer matrix;

		public BasicMesh(String name, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name, Base.pass_render, Base.pass_render);
			this.coordinateFrame = coordinateFrame;
			synchronized (meshIDMap) {
				uniqueMeshID = meshIDCount++;
				meshIDMap.put(uniqueMeshID, this);
			}
		}

		/**
		 * @return the mesh (or what it was mapped back to) with this id, or null
		 */
		public static NamedObject getMeshByID(int id) {
			synchronized (meshIDMap) {
				return meshIDMap.get(id);
			}
		}

		/**
		 * Makes getMeshByID answer wrapper for this mesh's id: the geometry that holds this mesh
		 * as its drawn part.
		 */
		public void mapBackToWrapper(NamedObject wrapper) {
			synchronized (meshIDMap) {
				meshIDMap.put(uniqueMeshID, wrapper);
			}
		}

		/**
		 * Opens the texture children, then moves the modelview into the mesh's frame and names the
		 * mesh for selection.
		 */
		protected void pre() {
			super.pre();
			GL gl = GL.getCurrentGL();
			coordinateFrame.get(coordinateFrameNow);
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix = GenericGL.toMatrix(coordinateFrameNow, matrix));
			gl.glLoadName(uniqueMeshID);
		}

		protected void post() {
			GL gl = GL.getCurrentGL();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPopMatrix();
			super.post();
		}

		/**
		 * Draws the triangles, in the mesh's frame.
		 */
		protected abstract void doPerformPass();

		public void performPass() {
			pre();
			doPerformPass();
			post();
		}
	}

	/**
	 * Triangles over a vertex buffer (3 floats a vertex), with auxiliary per-vertex buffers: 2
	 * normals, 3 colours, 8 texture coordinates. The buffers handed out are positioned at 0.
	 */
	public static class TriangleMesh extends BasicMesh implements Base.iGeometry {
		protected FloatBuffer vertexBuffer = newFloatBuffer(0);
		protected IntBuffer triangleBuffer = newIntBuffer(0);
		protected Map<Integer, FloatBuffer> auxBuffers = new HashMap<Integer, FloatBuffer>();
		protected int vertexCount = 0;
		protected int triangleCount = 0;

		public TriangleMesh(String name, Base.iCoordinateFrameProvider coordinateFrame) {
			super(name, coordinateFrame);
		}

		public FloatBuffer vertex() {
			vertexBuffer.position(0);
			return vertexBuffer;
		}

		public IntBuffer triangle() {
			triangleBuffer.position(0);
			return triangleBuffer;
		}

		/**
		 * The auxiliary buffer id, made with elementSize floats for each vertex when it does not
		 * exist; an elementSize of 0 only looks it up (null when absent).
		 */
		public FloatBuffer aux(int id, int elementSize) {
			FloatBuffer b = auxBuffers.get(id);
			if (b == null) {
				if (elementSize <= 0) return null;
				b = newFloatBuffer(vertexCount * elementSize);
				auxBuffers.put(id, b);
			}
			b.position(0);
			return b;
		}

		public boolean hasAux(int id) {
			return auxBuffers.containsKey(id);
		}

		public Map auxBuffers() {
			return auxBuffers;
		}

		public int numVertex() {
			return vertexCount;
		}

		public int numTriangle() {
			return triangleCount;
		}

		public Base.iGeometry rebuildTriangle(int numTriangles) {
			triangleCount = numTriangles;
			triangleBuffer = newIntBuffer(numTriangles * 3);
			return this;
		}

		/**
		 * Makes a new vertex buffer; the auxiliary buffers, sized for the old vertex count, are
		 * dropped and must be asked for again.
		 */
		public Base.iGeometry rebuildVertex(int numVertex) {
			vertexCount = numVertex;
			vertexBuffer = newFloatBuffer(numVertex * 3);
			auxBuffers = new HashMap<Integer, FloatBuffer>();
			return this;
		}

		/**
		 * Draws from the given triangle buffer instead of one of its own (a mesh computed from
		 * another one shares that one's triangles).
		 */
		void shareTriangles(IntBuffer triangles, int numTriangles) {
			triangleBuffer = triangles;
			triangleCount = numTriangles;
		}

		/**
		 * Draws the auxiliary buffer id from the given buffer instead of one of its own.
		 */
		void shareAux(int id, FloatBuffer buffer) {
			auxBuffers.put(id, buffer);
		}

		protected void doPerformPass() {
			if (vertexCount == 0 || triangleCount == 0) return;
			GL gl = GL.getCurrentGL();
			gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertex());
			for (Map.Entry<Integer, FloatBuffer> e : auxBuffers.entrySet()) {
				FloatBuffer b = e.getValue();
				b.position(0);
				int size = b.capacity() / vertexCount;
				switch (e.getKey()) {
				case 2:
					gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
					gl.glNormalPointer(GL.GL_FLOAT, 0, b);
					break;
				case 3:
					gl.glEnableClientState(GL.GL_COLOR_ARRAY);
					gl.glColorPointer(size, GL.GL_FLOAT, 0, b);
					break;
				case 8:
					gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(size, GL.GL_FLOAT, 0, b);
					break;
				}
			}
			gl.glDrawElements(GL.GL_TRIANGLES, triangleCount * 3, GL.GL_UNSIGNED_INT, triangle());
			gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL.GL_COLOR_ARRAY);
			gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		}
	}

	/**
	 * A geometry drawn as an output mesh computed from an input geometry (a skinned mesh: the input
	 * in its rest pose, the output posed). Readers write into the input; picks of the output name
	 * this geometry. Its children are the textures wrapped around the output's drawing.
	 */
	public abstract static class InputOutputMesh extends BasicUtilities.OnePassListElement
			implements Base.iGeometry, Base.iInputOuputGeometry {

		public InputOutputMesh(String name) {
			super(name, Base.pass_render, Base.pass_render);
		}
	}

	protected static FloatBuffer newFloatBuffer(int count) {
		return VertexArrayRangeAllocator.allocateFloatBuffer(count);
	}

	protected static IntBuffer newIntBuffer(int count) {
		return ByteBuffer.allocateDirect(count * Integer.SIZE / 8).order(ByteOrder.nativeOrder()).asIntBuffer();
	}
}
