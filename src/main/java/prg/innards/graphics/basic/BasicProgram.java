package prg.innards.graphics.basic;

import java.util.Map;
import java.util.TreeMap;

import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.util.log.Log;

/**
 * Vertex programs (ARB_vertex_program assembly) as scene-list elements.
 */
public class BasicProgram {

	/**
	 * Binds a vertex program while its children draw: the geometry under it, and the elements that
	 * set the program's local parameters, textures or matrix for that geometry. The program text is
	 * loaded into each GL context the first time it is drawn there. Without text the children draw
	 * with the fixed pipeline.
	 */
	public static class SimpleVertexProgram extends BasicUtilities.OnePassListElement {
		protected String programText;

		public SimpleVertexProgram(String name, String programText) {
			super(name, Base.pass_render, Base.pass_render);
			this.programText = programText;
		}

		protected void pre() {
			if (programText != null) {
				GL gl = GL.getCurrentGL();
				int id = BasicContextIDManager.getId(this);
				if (id == BasicContextIDManager.ID_NOT_FOUND) {
					int[] ids = new int[1];
					gl.glGenProgramsARB(1, ids, 0);
					id = ids[0];
					BasicContextIDManager.putId(this, id);
					gl.glBindProgramARB(GL.GL_VERTEX_PROGRAM_ARB, id);
					gl.glProgramStringARB(GL.GL_VERTEX_PROGRAM_ARB, GL.GL_PROGRAM_FORMAT_ASCII_ARB, programText.length(), programText);
					int error = gl.glGetError();
					if (error != GL.GL_NO_ERROR) Log.println("vertex program <" + getName() + "> did not load, GL error " + error);
				}
				gl.glBindProgramARB(GL.GL_VERTEX_PROGRAM_ARB, id);
				gl.glEnable(GL.GL_VERTEX_PROGRAM_ARB);
			}
			super.pre();
		}

		protected void post() {
			super.post();
			if (programText != null) GL.getCurrentGL().glDisable(GL.GL_VERTEX_PROGRAM_ARB);
		}
	}

	/**
	 * A value for one program-local parameter slot: program.local[index] = (x, y, z, w).
	 */
	public static class Constant {
		public final int index;
		public final float x, y, z, w;

		public Constant(int index, float x, float y, float z, float w) {
			this.index = index;
			this.x = x;
			this.y = y;
			this.z = z;
			this.w = w;
		}
	}

	/**
	 * Sets program-local parameters of the program it sits under, before the geometry after it
	 * draws. Each slot holds the last Constant given for it.
	 */
	public static class SetLocalParameter extends BasicUtilities.OnePassElement {
		protected final Map<Integer, Constant> constants = new TreeMap<Integer, Constant>();

		public SetLocalParameter() {
			super("localParameter", Base.pass_render);
		}

		public synchronized void setProgramLocal(Constant c) {
			constants.put(c.index, c);
		}

		public synchronized void performPass() {
			GL gl = GL.getCurrentGL();
			for (Constant c : constants.values()) {
				gl.glProgramLocalParameter4fARB(GL.GL_VERTEX_PROGRAM_ARB, c.index, c.x, c.y, c.z, c.w);
			}
		}
	}
}
