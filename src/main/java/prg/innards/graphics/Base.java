package prg.innards.graphics;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.iChangable;
import prg.innards.util.log.Log;

/**
 * The basic types of the scene graph: the passes of a scene-list update, the transforms of a
 * hierarchy, geometry, skins and the elements a scene list runs.
 * <p>
 * A scene list updates its elements in five passes, in this order: {@link #pass_transform}
 * (hierarchies compute their frames), {@link #pass_postTransform} (readers of the posed
 * hierarchy, such as motor renderers), {@link #pass_preRender} (cameras, lights, textures that
 * must be in place before drawing), {@link #pass_render} (drawing) and {@link #pass_postRender}
 * (tidying up after drawing).
 */
public class Base
{
	/**
	 * A pass of a scene-list update. The five standard passes are the constants of {@link Base};
	 * they are told apart by identity.
	 */
	public interface iPass
	{
	}

	static private class StandardPass implements iPass
	{
		private final String name;

		StandardPass(String name)
		{
			this.name = name;
		}

		public String toString()
		{
			return name;
		}
	}

	static public final iPass pass_transform = new StandardPass("transform");
	static public final iPass pass_postTransform = new StandardPass("postTransform");
	static public final iPass pass_preRender = new StandardPass("preRender");
	static public final iPass pass_render = new StandardPass("render");
	static public final iPass pass_postRender = new StandardPass("postRender");

	/**
	 * An assertion that holds whether or not the JVM runs with assertions on: when the condition
	 * is false it logs where it failed, and the program goes on.
	 */
	static public void assertStub(boolean condition)
	{
		if (!condition)
		{
			Throwable where = new Throwable("assertion failed");
			StackTraceElement[] trace = where.getStackTrace();
			Log.println("assertion failed" + (trace.length > 1 ? " at " + trace[1] : ""));
		}
	}

	/**
	 * Something that can say where a coordinate frame is in the world.
	 */
	public interface iCoordinateFrameProvider
	{
		/**
		 * Writes the frame into out and returns it.
		 */
		public CoordinateFrame get(CoordinateFrame out);
	}

	/**
	 * A member of a scene list.
	 */
	public interface iSceneListElement extends iNamedObject
	{
		/**
		 * Does this element's part of the given pass. An element works in its own pass (or
		 * passes) and does nothing in the others. A null pass asks for the element's own work
		 * now, whatever the pass.
		 */
		public void performPass(iPass pass);
	}

	/**
	 * A joint of a hierarchy: a frame with a local rotation and translation relative to its parent
	 * transform, set outright or blended in with a weight. The frame in the world is the parent's
	 * world frame times the local frame.
	 */
	public interface iTransform extends iNamedGroup, iCoordinateFrameProvider, iChangable
	{
		public void setRotation(Quaternion r);

		/**
		 * Turns the current rotation toward r by the weight w: 0 keeps it, 1 replaces it.
		 */
		public void blendRotation(Quaternion r, float w);

		/**
		 * Writes the current local rotation into r (a new Quaternion if r is null) and returns it.
		 */
		public Quaternion getCurrentRotation(Quaternion r);

		public void setTranslation(Vec3 t);

		/**
		 * Moves the current translation toward t by the weight w: 0 keeps it, 1 replaces it.
		 */
		public void blendTranslation(Vec3 t, float w);

		/**
		 * Writes the current local translation into t (a new Vec3 if t is null) and returns it.
		 */
		public Vec3 getCurrentTranslation(Vec3 t);

		/**
		 * Writes the frame of this joint in the world into inplace and returns it.
		 */
		public CoordinateFrame getLocalToWorld(CoordinateFrame inplace);

		/**
		 * Writes the frame of this joint relative to its parent into out and returns it.
		 */
		public CoordinateFrame getLocal(CoordinateFrame out);

		public void transformPtLocalToWorld(Vec3 in, Vec3 out);

		public void transformPtWorldToLocal(Vec3 in, Vec3 out);

		public void transformDirLocalToWorld(Vec3 in, Vec3 out);

		public void transformDirWorldToLocal(Vec3 in, Vec3 out);
	}

	/**
	 * A triangle mesh: a vertex buffer (3 floats a vertex), a triangle buffer (3 indices a
	 * triangle) and auxiliary per-vertex buffers by id (2: normals, 3 floats; 3: RGBA colours, 4
	 * floats; 8: texture coordinates). Its children are the scene-list elements (textures and the
	 * like) that wrap its drawing.
	 */
	public interface iGeometry extends iNamedGroup
	{
		public FloatBuffer vertex();

		public IntBuffer triangle();

		/**
		 * The auxiliary buffer with the given id, made with elementSize floats a vertex if it does
		 * not exist yet. An elementSize of 0 only looks the buffer up.
		 */
		public FloatBuffer aux(int id, int elementSize);

		public boolean hasAux(int id);

		public Map auxBuffers();

		public int numVertex();

		public int numTriangle();

		/**
		 * Makes room for numTriangles triangles and returns this geometry.
		 */
		public iGeometry rebuildTriangle(int numTriangles);

		/**
		 * Makes room for numVertex vertices and returns this geometry.
		 */
		public iGeometry rebuildVertex(int numVertex);
	}

	/**
	 * A geometry that is made from another one: it reads an input geometry and draws an output
	 * geometry computed from it (a skinned mesh, for example).
	 */
	public interface iInputOuputGeometry
	{
		public iGeometry getInput();

		public iGeometry getOutput();
	}

	/**
	 * Deforms a geometry by the joints of a hierarchy. It runs as a member of a scene list.
	 */
	public interface iSkin extends iSceneListElement
	{
	}
}
