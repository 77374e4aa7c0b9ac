package prg.innards.graphics.basic;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.gl.GenericGL;
import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.QuatVecCoordinateFrame;

/**
 * A skin: each pre-render pass it poses a skinned mesh's output from its input by the bones of a
 * hierarchy. An output vertex is the weighted average, over the bones that hold it, of (bone frame
 * in the world) x (bone offset) x (input vertex); normals go the same way without the translation.
 * The output is thus posed in world coordinates, and the skinned mesh is to be drawn in the world's
 * frame (the frame given to newGeometryForSkin). Vertices no bone holds keep their input place.
 */
public class BasicSkinning extends BasicUtilities.OnePassElement implements Base.iSkin {

	/**
	 * One bone: the frame it follows, the vertices it moves with their weights, and its offset,
	 * the matrix (16 floats, column-major) taking the mesh's rest pose into the bone's frame.
	 */
	protected static class Bone {
		Base.iCoordinateFrameProvider frame;
		int[] vertexIndices;
		float[] weights;
		double[] offset = new double[16];
	}

	protected BasicGeometry.InputOutputMesh mesh;
	protected Bone[] bones;

	protected QuatVecCoordinateFrame frameNow = new QuatVecCoordinateFrame();
	protected FloatBuffer matrixNow;

	public BasicSkinning(BasicGeometry.InputOutputMesh mesh, int numBones) {
		super("skin for " + mesh.getName(), Base.pass_preRender);
		this.mesh = mesh;
		this.bones = new Bone[numBones];
	}

	/**
	 * Sets bone number index.
	 *
	 * @param frame         the frame the bone follows (a joint of the hierarchy)
	 * @param vertexIndices the input vertices the bone moves
	 * @param weights       how much, for each of those vertices
	 * @param offsetMatrix  16 floats, column-major: the mesh's rest pose into the bone's frame
	 */
	public void setBone(int index, Base.iCoordinateFrameProvider frame, int[] vertexIndices, float[] weights, float[] offsetMatrix) {
		Bone b = new Bone();
		b.frame = frame;
		b.vertexIndices = vertexIndices;
		b.weights = weights;
		for (int i = 0; i < 16; i++) b.offset[i] = offsetMatrix[i];
		bones[index] = b;
	}

	public void performPass() {
		Base.iGeometry input = mesh.getInput();
		Base.iGeometry output = mesh.getOutput();
		if (mesh instanceof SkinnedMesh) ((SkinnedMesh)mesh).matchOutputToInput();
		int n = input.numVertex();
		FloatBuffer in = input.vertex();
		FloatBuffer out = output.vertex();
		FloatBuffer inNormals = input.aux(2, 0);
		FloatBuffer outNormals = output.aux(2, 0);
		boolean doNormals = inNormals != null && outNormals != null && outNormals != inNormals;

		double[] pos = new double[3 * n];
		double[] nor = new double[3 * n];
		double[] weightSum = new double[n];

		double[] skinMatrix = new double[16];
		double[] v = new double[4];
		double[] r = new double[4];
		for (Bone b : bones) {
			if (b == null) continue;
			GLU.multMatrices(frameMatrix(b.frame), 0, b.offset, 0, skinMatrix);
			for (int k = 0; k < b.vertexIndices.length; k++) {
				int i = b.vertexIndices[k];
				double w = b.weights[k];
				weightSum[i] += w;
				v[0] = in.get(3 * i);
				v[1] = in.get(3 * i + 1);
				v[2] = in.get(3 * i + 2);
				v[3] = 1;
				GLU.transform(skinMatrix, 0, v, r);
				for (int c = 0; c < 3; c++) pos[3 * i + c] += w * r[c];
				if (doNormals) {
					v[0] = inNormals.get(3 * i);
					v[1] = inNormals.get(3 * i + 1);
					v[2] = inNormals.get(3 * i + 2);
					v[3] = 0;
					GLU.transform(skinMatrix, 0, v, r);
					for (int c = 0; c < 3; c++) nor[3 * i + c] += w * r[c];
				}
			}
		}
		for (int i = 0; i < n; i++) {
			for (int c = 0; c < 3; c++) {
				int j = 3 * i + c;
				if (weightSum[i] == 0) {
					out.put(j, in.get(j));
					if (doNormals) outNormals.put(j, inNormals.get(j));
				} else {
					out.put(j, (float)(pos[j] / weightSum[i]));
				}
			}
			if (doNormals && weightSum[i] != 0) {
				double len = Math.sqrt(nor[3 * i] * nor[3 * i] + nor[3 * i + 1] * nor[3 * i + 1] + nor[3 * i + 2] * nor[3 * i + 2]);
				for (int c = 0; c < 3; c++) outNormals.put(3 * i + c, (float)(len == 0 ? 0 : nor[3 * i + c] / len));
			}
		}
	}

	/**
	 * The frame of provider in the world, as a column-major matrix.
	 */
	protected double[] frameMatrix(Base.iCoordinateFrameProvider provider) {
		provider.get(frameNow);
		matrixNow = GenericGL.toMatrix(frameNow, matrixNow);
		double[] m = new double[16];
		for (int i = 0; i < 16; i++) m[i] = matrixNow.get(i);
		return m;
	}

	/**
	 * The desktop skinned mesh: the input is the mesh as the reader made it (its rest pose), the
	 * output a triangle mesh drawn in the given frame that shares the input's triangles, colours
	 * and texture coordinates, with its own vertices and normals for the skin to pose. Picking the
	 * output names this geometry.
	 */
	public static class SkinnedMesh extends BasicGeometry.InputOutputMesh {
		protected Base.iGeometry input;
		protected BasicGeometry.TriangleMesh output;

		public SkinnedMesh(Base.iGeometry source, Base.iCoordinateFrameProvider frame) {
			super(source.getName());
			input = source;
			output = new BasicGeometry.TriangleMesh("output:" + source.getName(), frame);
			output.mapBackToWrapper(this);
			// the textures and other children of the source now wrap the output's drawing
			for (int i = source.getNumChildren() - 1; i >= 0; i--) {
				addChild(source.removeChild(source.getChild(i)));
			}
			matchOutputToInput();
		}

		/**
		 * Gives the output room for the input's vertices and normals, and the input's triangles and
		 * other per-vertex buffers, whatever the reader has done to the input since.
		 */
		protected void matchOutputToInput() {
			if (output.numVertex() != input.numVertex()) {
				output.rebuildVertex(input.numVertex());
				output.vertex().put(input.vertex());
			}
			output.shareTriangles(input.triangle(), input.numTriangle());
			for (Object o : input.auxBuffers().entrySet()) {
				Map.Entry e = (Map.Entry)o;
				int id = (Integer)e.getKey();
				if (id == 2) {
					if (!output.hasAux(2)) output.aux(2, 3).put(input.aux(2, 0));
				} else {
					output.shareAux(id, input.aux(id, 0));
				}
			}
		}

		public Base.iGeometry getInput() {
			return input;
		}

		public Base.iGeometry getOutput() {
			return output;
		}

		public FloatBuffer vertex() {
			return input.vertex();
		}

		public IntBuffer triangle() {
			return input.triangle();
		}

		public FloatBuffer aux(int id, int elementSize) {
			return input.aux(id, elementSize);
		}

		public boolean hasAux(int id) {
			return input.hasAux(id);
		}

		public Map auxBuffers() {
			return input.auxBuffers();
		}

		public int numVertex() {
			return input.numVertex();
		}

		public int numTriangle() {
			return input.numTriangle();
		}

		public Base.iGeometry rebuildTriangle(int numTriangles) {
			input.rebuildTriangle(numTriangles);
			return this;
		}

		public Base.iGeometry rebuildVertex(int numVertex) {
			input.rebuildVertex(numVertex);
			return this;
		}

		/**
		 * Opens the texture children around the output's drawing.
		 */
		public void performPass() {
			matchOutputToInput();
			pre();
			output.performPass(null);
			post();
		}
	}

	/**
	 * Makes skinned meshes and their skins for a model reader: the skinned mesh takes the base
	 * mesh's place in the container, and each skin joins the given list, which runs it.
	 */
	public static class Factory implements Loading.iSkinningFactory {
		protected BasicGeometry container;
		protected BasicUtilities.OnePassListElement sceneList;

		public Factory(BasicGeometry container, BasicUtilities.OnePassListElement sceneList) {
			this.container = container;
			this.sceneList = sceneList;
		}

		public Base.iGeometry newGeometryForSkin(Base.iGeometry base, Base.iCoordinateFrameProvider frame) {
			SkinnedMesh m = new SkinnedMesh(base, frame);
			container.removeChild(base);
			container.addChild(m);
			return m;
		}

		public Base.iSkin newSkin(Base.iGeometry geometry, int numBones) {
			BasicSkinning s = new BasicSkinning((BasicGeometry.InputOutputMesh)geometry, numBones);
			sceneList.addChild(s);
			return s;
		}
	}
}
