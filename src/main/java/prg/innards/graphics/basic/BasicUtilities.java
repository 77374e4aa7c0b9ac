package prg.innards.graphics.basic;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import prg.innards.NamedGroup;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Vec3;

/**
 * The kinds of scene-list element, and small elements built on them.
 * <p>
 * A scene list runs the standard passes ({@link Base}) in order over its children: each child does
 * its part of each pass through {@link Base.iSceneListElement#performPass(Base.iPass)}.
 * <ul>
 * <li>A {@link OnePassElement} works in one pass.</li>
 * <li>A {@link TwoPassElement} opens in one pass and closes in a later one (a texture bound before
 * drawing and released after it).</li>
 * <li>A {@link OnePassListElement} works in one pass and has children that it runs as part of its
 * work (a mesh with its textures, a shader with its meshes).</li>
 * </ul>
 */
public class BasicUtilities
{
	/**
	 * The standard passes in the order an update runs them.
	 */
	static final Base.iPass[] standardPasses = { Base.pass_transform, Base.pass_postTransform, Base.pass_preRender,
			Base.pass_render, Base.pass_postRender };

	/**
	 * An element that works in one pass: the list calls {@link #performPass()} in that pass.
	 */
	public abstract static class OnePassElement extends NamedGroup implements Base.iSceneListElement
	{
		protected Base.iPass pass;

		public OnePassElement(String name, Base.iPass pass)
		{
			super(name);
			this.pass = pass;
		}

		public void performPass(Base.iPass p)
		{
			if (p == null || p == pass) performPass();
		}

		/**
		 * This element's work.
		 */
		public abstract void performPass();
	}

	/**
	 * An element that opens in its first pass ({@link #pre()}) and closes in its second
	 * ({@link #post()}), so what it sets up holds for the elements that work in the passes in
	 * between. {@link #setup()} runs once, before the first {@link #pre()}.
	 * <p>
	 * As the child of a {@link OnePassListElement} it opens in the parent's {@link OnePassListElement#pre()}
	 * and closes in its {@link OnePassListElement#post()}, so it wraps the parent's work.
	 */
	public abstract static class TwoPassElement extends NamedGroup implements Base.iSceneListElement
	{
		protected Base.iPass firstPass;
		protected Base.iPass secondPass;
		private boolean isSetUp = false;

		public TwoPassElement(String name, Base.iPass firstPass, Base.iPass secondPass)
		{
			super(name);
			this.firstPass = firstPass;
			this.secondPass = secondPass;
		}

		public void performPass(Base.iPass p)
		{
			if (p == null)
			{
				open();
				close();
				return;
			}
			if (p == firstPass) open();
			if (p == secondPass) close();
		}

		void open()
		{
			if (!isSetUp)
			{
				isSetUp = true;
				setup();
			}
			pre();
		}

		void close()
		{
			post();
		}

		protected abstract void setup();

		protected abstract void pre();

		protected abstract void post();
	}

	/**
	 * An element that works in one pass and has children. Its default work is {@link #pre()} then
	 * {@link #post()}: pre opens its {@link TwoPassElement} children and runs its other children's
	 * part of the child pass given to the constructor; post closes the two-pass children again, in
	 * reverse order. Subclasses do their own work between the two.
	 * <p>
	 * {@link #update()} instead runs all the standard passes over the children, as a scene list
	 * does.
	 * <p>
	 * Children may be switched off: with {@link #useOnList(boolean) useOnList(true)} only the
	 * children on the on-list take part. A child goes on the on-list when it is added; with the
	 * on-list off every child takes part.
	 */
	public static class OnePassListElement extends NamedGroup implements Base.iSceneListElement
	{
		protected Base.iPass pass;
		protected Base.iPass childPass;

		protected boolean useOnList = false;
		protected final Set<iNamedObject> onList = Collections
				.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<iNamedObject, Boolean>()));

		/**
		 * @param pass the pass this element works in
		 * @param childPass the pass whose part its children do when {@link #pre()} runs them
		 */
		public OnePassListElement(String name, Base.iPass pass, Base.iPass childPass)
		{
			super(name);
			this.pass = pass;
			this.childPass = childPass;
		}

		/**
		 * In this element's pass, or for a null pass, runs {@link #performPass()}.
		 */
		public void performPass(Base.iPass p)
		{
			if (p == null || p == pass) performPass();
		}

		/**
		 * This element's work.
		 */
		public void performPass()
		{
			pre();
			post();
		}

		protected void pre()
		{
			for (iNamedObject child : getChildrenList())
			{
				if (!isEnabled(child)) continue;
				if (child instanceof TwoPassElement)
					((TwoPassElement) child).open();
				else if (child instanceof Base.iSceneListElement) ((Base.iSceneListElement) child).performPass(childPass);
			}
		}

		protected void post()
		{
			List<iNamedObject> children = getChildrenList();
			for (int i = children.size() - 1; i >= 0; i--)
			{
				iNamedObject child = children.get(i);
				if (child instanceof TwoPassElement && isEnabled(child)) ((TwoPassElement) child).close();
			}
		}

		/**
		 * Runs the standard passes, in order, over the children that take part.
		 */
		public void update()
		{
			for (Base.iPass p : standardPasses)
			{
				runPass(p);
			}
		}

		/**
		 * Has each child that takes part do its part of pass p, in the order of the children.
		 */
		protected void runPass(Base.iPass p)
		{
			for (iNamedObject child : getChildrenList())
			{
				if (child instanceof Base.iSceneListElement && isEnabled(child))
					((Base.iSceneListElement) child).performPass(p);
			}
		}

		/**
		 * @return whether child takes part in this element's work
		 */
		public boolean isEnabled(iNamedObject child)
		{
			return !useOnList || onList.contains(child);
		}

		/**
		 * Turns the on-list on (only the children on it take part) or off (all children do).
		 */
		public void useOnList(boolean use)
		{
			useOnList = use;
		}

		public void enableElement(iNamedObject child)
		{
			if (hasChild(child)) onList.add(child);
		}

		public void disableElement(iNamedObject child)
		{
			onList.remove(child);
		}

		public void enableAll()
		{
			onList.addAll(getChildrenList());
		}

		public void disableAll()
		{
			onList.clear();
		}

		public void addChild(iNamedObject child)
		{
			super.addChild(child);
			onList.add(child);
		}

		public void insertChildAt(iNamedObject child, int index)
		{
			super.insertChildAt(child, index);
			onList.add(child);
		}

		public iNamedObject removeChild(iNamedObject child)
		{
			iNamedObject removed = super.removeChild(child);
			if (!hasChild(child)) onList.remove(child);
			return removed;
		}
	}

	/**
	 * A frame fixed at a position, with no rotation.
	 */
	public static class Position implements Base.iCoordinateFrameProvider
	{
		protected QuatVecCoordinateFrame frame = new QuatVecCoordinateFrame();

		public Position(Vec3 position)
		{
			frame.setOrigin(position);
		}

		public CoordinateFrame get(CoordinateFrame out)
		{
			if (out == null) out = new QuatVecCoordinateFrame();
			out.setValue(frame);
			return out;
		}
	}

	/**
	 * Sets the GL state every scene is drawn with: depth testing (nearer or equal wins), alpha
	 * blending, and back-face culling when {@link #cull} is on.
	 */
	public static class Standard extends OnePassElement
	{
		/** whether back faces are culled; off by default */
		public boolean cull = false;

		public Standard()
		{
			super("standard GL state", Base.pass_render);
		}

		public void performPass()
		{
			GL gl = GL.getCurrentGL();
			gl.glEnable(GL.GL_DEPTH_TEST);
			gl.glDepthFunc(GL.GL_LEQUAL);
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			if (cull)
			{
				gl.glEnable(GL.GL_CULL_FACE);
				gl.glCullFace(GL.GL_BACK);
			}
			else
				gl.glDisable(GL.GL_CULL_FACE);
		}
	}

	/**
	 * Clears the colour and depth buffers, the colour to {@link #background} with {@link #alpha}.
	 */
	public static class Clear extends OnePassElement
	{
		public Vec3 background;
		public float alpha;

		public Clear(Vec3 background, float alpha)
		{
			super("clear", Base.pass_render);
			setClearColor(background, alpha);
		}

		public void setClearColor(Vec3 background, float alpha)
		{
			this.background = new Vec3(background);
			this.alpha = alpha;
		}

		public void performPass()
		{
			GL gl = GL.getCurrentGL();
			gl.glClearColor(background.x(), background.y(), background.z(), alpha);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		}
	}

	/**
	 * Multiplies the modelview matrix by a given matrix (16 floats, column-major) for the elements
	 * drawn while it is open, and restores the matrix when it closes. Among the children of a
	 * shader, say, it applies to the geometry drawn by that shader.
	 */
	public static class SetMatrix extends TwoPassElement
	{
		protected float[] matrix;

		public SetMatrix(float[] matrix)
		{
			super("set matrix", Base.pass_preRender, Base.pass_postRender);
			this.matrix = matrix;
		}

		protected void setup()
		{
		}

		protected void pre()
		{
			GL gl = GL.getCurrentGL();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix, 0);
		}

		protected void post()
		{
			GL gl = GL.getCurrentGL();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPopMatrix();
		}
	}
}
