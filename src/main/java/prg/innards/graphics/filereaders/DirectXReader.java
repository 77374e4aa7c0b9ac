package prg.innards.graphics.filereaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;

/**
 * Reads a text DirectX (.x) model into the factories it is given: every Frame becomes a joint of
 * the hierarchy (named as in the file, with the rotation, translation and scale of its
 * FrameTransformMatrix), every Mesh a geometry hanging from its frame (triangles, normals, texture
 * coordinates, vertex colours), every Material a StandardMaterial committed to its mesh, and every
 * skinned mesh (SkinWeights naming frames) a skin made by the skinning factory. Templates are
 * skipped. AnimationSets are read and counted, not applied: animations come from .iy files.
 * <p>
 * The matrices of a .x file are written row by row for row vectors (p' = p M, the translation in
 * the last row), so the 16 numbers in file order are the column-major matrix of the column-vector
 * transform p' = R p + t that CoordinateFrame and GL use. A frame's transform takes points of the
 * frame into its parent frame.
 */
public class DirectXReader {

	protected Loading.iTransformFactory transformFactory;
	protected Loading.iGeometryFactory geometryFactory;
	protected Loading.iShadingFactory shadingFactory;
	protected Loading.iSkinningFactory skinningFactory;

	/** the frames read so far, by name */
	protected Map<String, Base.iTransform> frames = new HashMap<String, Base.iTransform>();
	/** materials given at the top level of the file, by name, for meshes that refer to them */
	protected Map<String, Loading.StandardMaterial> namedMaterials = new HashMap<String, Loading.StandardMaterial>();
	/** the folder of the file being read, where texture files are looked for first */
	protected File folder;
	protected int unnamedCount = 0;

	/**
	 * The world frame: skinned meshes are posed in world coordinates, and meshes outside any frame
	 * are given in them.
	 */
	static protected final Base.iCoordinateFrameProvider world = new BasicUtilities.Position(new Vec3());

	/**
	 * @param skinningFactory may be null: skinned meshes are then left unskinned, in their frame
	 */
	public DirectXReader(Loading.iTransformFactory transformFactory, Loading.iGeometryFactory geometryFactory,
			Loading.iShadingFactory shadingFactory, Loading.iSkinningFactory skinningFactory) {
		this.transformFactory = transformFactory;
		this.geometryFactory = geometryFactory;
		this.shadingFactory = shadingFactory;
		this.skinningFactory = skinningFactory;
	}

	/**
	 * Reads the file (a resource name, found through the ResourceLocator) into the factories.
	 */
	public void loadFile(String path) {
		String resolved = ResourceLocator.getPathForResource(path);
		if (resolved == null)
			throw new IllegalArgumentException("DirectXReader: cannot find the model <" + path + ">");
		File file = new File(resolved);
		folder = file.getAbsoluteFile().getParentFile();
		String text;
		try {
			text = readText(file);
		} catch (IOException ex) {
			throw new RuntimeException("DirectXReader: cannot read <" + resolved + ">", ex);
		}
		Log.println("DirectXReader: reading " + resolved);

		List<XObject> top = new Parser(text, resolved).parseFile();

		List<Object[]> meshes = new ArrayList<Object[]>();
		List<Base.iTransform> topFrames = new ArrayList<Base.iTransform>();
		for (XObject o : top) {
			if (o.type.equals("Frame")) {
				topFrames.add(readFrame(o, null, meshes));
			} else if (o.type.equals("Mesh")) {
				meshes.add(new Object[] { o, null });
			} else if (o.type.equals("Material")) {
				if (o.name != null) namedMaterials.put(o.name, readMaterial(o));
			} else if (o.type.equals("AnimationSet")) {
				readAnimationSet(o);
			}
		}

		// the hierarchy has one root: the file's only top frame, or a frame at the world's origin
		// holding all of them
		Base.iTransform root;
		if (topFrames.size() == 1) {
			root = topFrames.get(0);
		} else {
			String name = file.getName();
			if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
			root = transformFactory.newTransform(name, new Quaternion(), new Vec3(), new Vec3(1, 1, 1));
			for (Base.iTransform t : topFrames) root.addChild(t);
			frames.put(name, root);
		}
		transformFactory.setRoot(root);

		// meshes after all frames, so that skins find every bone
		for (Object[] m : meshes) {
			readMesh((XObject) m[0], (Base.iTransform) m[1]);
		}
		Log.println("DirectXReader: read " + frames.size() + " frames and " + meshes.size() + " meshes from " + resolved);
	}

	static protected String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] bytes = in.readAllBytes();
			return new String(bytes, StandardCharsets.ISO_8859_1);
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- frames

	protected Base.iTransform readFrame(XObject o, Base.iTransform parent, List<Object[]> meshes) {
		String name = o.name;
		if (name == null) name = "unnamed_frame_" + (unnamedCount++);
		if (frames.containsKey(name)) Log.println("DirectXReader: a second frame is named " + name);

		float[] m = null;
		for (XObject c : o.children) {
			if (c.type.equals("FrameTransformMatrix")) {
				m = new float[16];
				for (int i = 0; i < 16; i++) m[i] = c.data.nextFloat();
			}
		}
		Quaternion rotation = new Quaternion();
		Vec3 translation = new Vec3();
		Vec3 scale = new Vec3(1, 1, 1);
		if (m != null) decompose(m, rotation, translation, scale);

		Base.iTransform t = transformFactory.newTransform(name, rotation, translation, scale);
		if (parent != null) parent.addChild(t);
		frames.put(name, t);

		for (XObject c : o.children) {
			if (c.type.equals("Frame")) readFrame(c, t, meshes);
			else if (c.type.equals("Mesh")) meshes.add(new Object[] { c, t });
		}
		return t;
	}

	/**
	 * Splits a .x matrix (16 numbers in file order, that is column-major for column vectors) into
	 * a rotation, a translation and a scale along the frame's own axes. A mirroring matrix gets a
	 * negative x scale.
	 */
	static protected void decompose(float[] m, Quaternion rotation, Vec3 translation, Vec3 scale) {
		// column c of the rotation-and-scale part is where the frame's axis c goes: m[4c..4c+2]
		double[][] r = new double[3][3];
		double[] s = new double[3];
		for (int c = 0; c < 3; c++) {
			s[c] = Math.sqrt(m[4 * c] * m[4 * c] + m[4 * c + 1] * m[4 * c + 1] + m[4 * c + 2] * m[4 * c + 2]);
			for (int row = 0; row < 3; row++) r[row][c] = s[c] == 0 ? (row == c ? 1 : 0) : m[4 * c + row] / s[c];
		}
		double det = r[0][0] * (r[1][1] * r[2][2] - r[1][2] * r[2][1]) - r[0][1] * (r[1][0] * r[2][2] - r[1][2] * r[2][0])
				+ r[0][2] * (r[1][0] * r[2][1] - r[1][1] * r[2][0]);
		if (det < 0) {
			s[0] = -s[0];
			for (int row = 0; row < 3; row++) r[row][0] = -r[row][0];
		}
		fromMatrix(r, rotation);
		translation.setValue(m[12], m[13], m[14]);
		scale.setValue((float) s[0], (float) s[1], (float) s[2]);
	}

	/**
	 * The unit quaternion of a rotation matrix (column-vector convention, r[row][column]).
	 */
	static protected void fromMatrix(double[][] r, Quaternion q) {
		double trace = r[0][0] + r[1][1] + r[2][2];
		double w, x, y, z;
		if (trace > 0) {
			double s = Math.sqrt(trace + 1) * 2;
			w = s / 4;
			x = (r[2][1] - r[1][2]) / s;
			y = (r[0][2] - r[2][0]) / s;
			z = (r[1][0] - r[0][1]) / s;
		} else if (r[0][0] > r[1][1] && r[0][0] > r[2][2]) {
			double s = Math.sqrt(1 + r[0][0] - r[1][1] - r[2][2]) * 2;
			w = (r[2][1] - r[1][2]) / s;
			x = s / 4;
			y = (r[0][1] + r[1][0]) / s;
			z = (r[0][2] + r[2][0]) / s;
		} else if (r[1][1] > r[2][2]) {
			double s = Math.sqrt(1 + r[1][1] - r[0][0] - r[2][2]) * 2;
			w = (r[0][2] - r[2][0]) / s;
			x = (r[0][1] + r[1][0]) / s;
			y = s / 4;
			z = (r[1][2] + r[2][1]) / s;
		} else {
			double s = Math.sqrt(1 + r[2][2] - r[0][0] - r[1][1]) * 2;
			w = (r[1][0] - r[0][1]) / s;
			x = (r[0][2] + r[2][0]) / s;
			y = (r[1][2] + r[2][1]) / s;
			z = s / 4;
		}
		// the same rotation with a non-negative scalar part
		if (w < 0) {
			w = -w;
			x = -x;
			y = -y;
			z = -z;
		}
		q.setValue((float) w, (float) x, (float) y, (float) z);
		q.normalize();
	}

	// ---------------------------------------------------------------- meshes

	/**
	 * One vertex of the built geometry: a vertex of the file with one normal of the file.
	 */
	static protected class Corner {
		int vertex;
		int normal;

		Corner(int vertex, int normal) {
			this.vertex = vertex;
			this.normal = normal;
		}
	}

	/**
	 * A bone of a skinned mesh as the file gives it.
	 */
	static protected class SkinWeights {
		String frameName;
		Map<Integer, Float> weightOfVertex = new HashMap<Integer, Float>();
		float[] offset = new float[16];
	}

	protected void readMesh(XObject o, Base.iTransform frame) {
		String name = o.name != null ? o.name : frame != null ? frame.getName() : "unnamed_mesh_" + (unnamedCount++);
		XData d = o.data;

		int numVertices = d.nextInt();
		float[] positions = new float[3 * numVertices];
		for (int i = 0; i < positions.length; i++) positions[i] = d.nextFloat();
		int numFaces = d.nextInt();
		int[][] faces = new int[numFaces][];
		for (int f = 0; f < numFaces; f++) {
			int n = d.nextInt();
			faces[f] = new int[n];
			for (int k = 0; k < n; k++) faces[f][k] = d.nextInt();
		}

		float[] normals = null;
		int[][] normalFaces = null;
		float[] texCoords = null;
		float[] colors = null;
		int[] faceMaterials = null;
		List<Loading.StandardMaterial> materials = new ArrayList<Loading.StandardMaterial>();
		List<SkinWeights> bones = new ArrayList<SkinWeights>();

		for (XObject c : o.children) {
			XData cd = c.data;
			if (c.type.equals("MeshNormals")) {
				int n = cd.nextInt();
				normals = new float[3 * n];
				for (int i = 0; i < normals.length; i++) normals[i] = cd.nextFloat();
				int nf = cd.nextInt();
				normalFaces = new int[nf][];
				for (int f = 0; f < nf; f++) {
					int k = cd.nextInt();
					normalFaces[f] = new int[k];
					for (int j = 0; j < k; j++) normalFaces[f][j] = cd.nextInt();
				}
			} else if (c.type.equals("MeshTextureCoords")) {
				int n = cd.nextInt();
				texCoords = new float[2 * numVertices];
				for (int i = 0; i < n; i++) {
					float u = cd.nextFloat(), v = cd.nextFloat();
					if (i < numVertices) {
						texCoords[2 * i] = u;
						texCoords[2 * i + 1] = v;
					}
				}
			} else if (c.type.equals("MeshVertexColors")) {
				int n = cd.nextInt();
				colors = new float[4 * numVertices];
				for (int i = 0; i < colors.length; i++) colors[i] = 1;
				for (int i = 0; i < n; i++) {
					int v = cd.nextInt();
					for (int k = 0; k < 4; k++) {
						float value = cd.nextFloat();
						if (v >= 0 && v < numVertices) colors[4 * v + k] = value;
					}
				}
			} else if (c.type.equals("MeshMaterialList")) {
				int numMaterials = cd.nextInt();
				int numIndices = cd.nextInt();
				faceMaterials = new int[numFaces];
				// some exporters give fewer indices than faces; the last one holds for the rest
				int last = 0;
				for (int f = 0; f < numIndices; f++) {
					last = cd.nextInt();
					if (f < numFaces) faceMaterials[f] = last;
				}
				for (int f = numIndices; f < numFaces; f++) faceMaterials[f] = last;
				for (XObject mo : c.children) {
					if (mo.type.equals("Material")) materials.add(readMaterial(mo));
				}
				for (String ref : c.references) {
					Loading.StandardMaterial mat = namedMaterials.get(ref);
					if (mat == null) Log.println("DirectXReader: mesh " + name + " names an unknown material " + ref);
					materials.add(mat);
				}
				if (materials.size() != numMaterials)
					Log.println("DirectXReader: mesh " + name + " lists " + numMaterials + " materials but gives " + materials.size());
			} else if (c.type.equals("SkinWeights")) {
				SkinWeights b = new SkinWeights();
				b.frameName = cd.nextString();
				int n = cd.nextInt();
				int[] indices = new int[n];
				for (int i = 0; i < n; i++) indices[i] = cd.nextInt();
				for (int i = 0; i < n; i++) b.weightOfVertex.put(indices[i], cd.nextFloat());
				for (int i = 0; i < 16; i++) b.offset[i] = cd.nextFloat();
				bones.add(b);
			}
		}

		// the corners of every triangle (faces are fans), each a file vertex with its normal
		boolean normalsByFace = normalFaces != null && normalFaces.length == numFaces;
		Map<Integer, List<int[]>> trianglesOfMaterial = new LinkedHashMap<Integer, List<int[]>>();
		List<Corner> corners = new ArrayList<Corner>();
		Map<Long, Integer> cornerIndex = new HashMap<Long, Integer>();
		for (int f = 0; f < numFaces; f++) {
			int[] face = faces[f];
			int[] nface = normalsByFace && normalFaces[f].length == face.length ? normalFaces[f] : null;
			int mat = faceMaterials != null ? faceMaterials[f] : 0;
			List<int[]> tris = trianglesOfMaterial.get(mat);
			if (tris == null) trianglesOfMaterial.put(mat, tris = new ArrayList<int[]>());
			for (int k = 1; k + 1 < face.length; k++) {
				int[] tri = new int[3];
				int[] at = { 0, k, k + 1 };
				for (int j = 0; j < 3; j++) {
					int v = face[at[j]];
					int n = normals == null ? -1 : nface != null ? nface[at[j]] : v;
					long key = ((long) v << 32) | (n & 0xffffffffL);
					Integer index = cornerIndex.get(key);
					if (index == null) {
						index = corners.size();
						corners.add(new Corner(v, n));
						cornerIndex.put(key, index);
					}
					tri[j] = index;
				}
				tris.add(tri);
			}
		}

		// one geometry for each material used
		boolean split = trianglesOfMaterial.size() > 1;
		for (Map.Entry<Integer, List<int[]>> e : trianglesOfMaterial.entrySet()) {
			int mat = e.getKey();
			Loading.StandardMaterial material = mat >= 0 && mat < materials.size() ? materials.get(mat) : null;
			String partName = split ? name + "_" + mat : name;
			buildGeometry(partName, frame, e.getValue(), corners, positions, normals, texCoords, colors, material,
					faceMaterials != null, bones);
		}
	}

	protected void buildGeometry(String name, Base.iTransform frame, List<int[]> triangles, List<Corner> corners,
			float[] positions, float[] normals, float[] texCoords, float[] colors, Loading.StandardMaterial material,
			boolean hasMaterialList, List<SkinWeights> bones) {
		// the corners this part uses, renumbered from 0
		Map<Integer, Integer> local = new HashMap<Integer, Integer>();
		List<Corner> used = new ArrayList<Corner>();
		int[] tris = new int[3 * triangles.size()];
		for (int t = 0; t < triangles.size(); t++) {
			for (int j = 0; j < 3; j++) {
				int c = triangles.get(t)[j];
				Integer li = local.get(c);
				if (li == null) {
					li = used.size();
					used.add(corners.get(c));
					local.put(c, li);
				}
				tris[3 * t + j] = li;
			}
		}

		Base.iGeometry geom = geometryFactory.newGeometry(name, frame != null ? frame : world);
		geom.rebuildVertex(used.size());
		geom.rebuildTriangle(triangles.size());
		FloatBuffer vb = geom.vertex();
		for (int i = 0; i < used.size(); i++) {
			int v = used.get(i).vertex;
			for (int k = 0; k < 3; k++) vb.put(3 * i + k, positions[3 * v + k]);
		}
		IntBuffer tb = geom.triangle();
		for (int i = 0; i < tris.length; i++) tb.put(i, tris[i]);
		if (normals != null) {
			FloatBuffer nb = geom.aux(2, 3);
			for (int i = 0; i < used.size(); i++) {
				int n = used.get(i).normal;
				if (n >= 0 && 3 * n + 2 < normals.length)
					for (int k = 0; k < 3; k++) nb.put(3 * i + k, normals[3 * n + k]);
			}
		}
		if (texCoords != null) {
			FloatBuffer tc = geom.aux(8, 2);
			for (int i = 0; i < used.size(); i++) {
				int v = used.get(i).vertex;
				tc.put(2 * i, texCoords[2 * v]);
				tc.put(2 * i + 1, texCoords[2 * v + 1]);
			}
		}
		if (colors != null) {
			FloatBuffer cb = geom.aux(3, 4);
			for (int i = 0; i < used.size(); i++) {
				int v = used.get(i).vertex;
				for (int k = 0; k < 4; k++) cb.put(4 * i + k, colors[4 * v + k]);
			}
		}

		// a mesh with no material list and no colours of its own is drawn in the default material
		if (shadingFactory != null) {
			if (material != null) shadingFactory.commitToStandardMaterial(geom, material);
			else if (!hasMaterialList && colors == null) shadingFactory.commitToStandardMaterial(geom, new Loading.StandardMaterial());
		}

		if (bones.isEmpty()) return;
		if (skinningFactory == null) {
			Log.println("DirectXReader: no skinning factory, " + name + " stays unskinned");
			return;
		}
		Base.iGeometry skinned = skinningFactory.newGeometryForSkin(geom, world);
		Base.iSkin skin = skinningFactory.newSkin(skinned, bones.size());
		for (int b = 0; b < bones.size(); b++) {
			SkinWeights sw = bones.get(b);
			Base.iTransform bone = frames.get(sw.frameName);
			if (bone == null) {
				Log.println("DirectXReader: skin of " + name + " names a frame that is not in the file: " + sw.frameName);
				continue;
			}
			List<Integer> vertices = new ArrayList<Integer>();
			List<Float> weights = new ArrayList<Float>();
			for (int i = 0; i < used.size(); i++) {
				Float w = sw.weightOfVertex.get(used.get(i).vertex);
				if (w != null) {
					vertices.add(i);
					weights.add(w);
				}
			}
			int[] vi = new int[vertices.size()];
			float[] wi = new float[vertices.size()];
			for (int i = 0; i < vi.length; i++) {
				vi[i] = vertices.get(i);
				wi[i] = weights.get(i);
			}
			if (skin instanceof BasicSkinning) ((BasicSkinning) skin).setBone(b, bone, vi, wi, sw.offset);
			else Log.println("DirectXReader: cannot hand bones to a skin of " + skin.getClass().getName());
		}
	}

	/**
	 * Material { faceColor r;g;b;a;; power; specular r;g;b;; emissive r;g;b;; [TextureFilename] }
	 */
	protected Loading.StandardMaterial readMaterial(XObject o) {
		Loading.StandardMaterial mat = new Loading.StandardMaterial();
		XData d = o.data;
		float r = d.nextFloat(), g = d.nextFloat(), b = d.nextFloat(), a = d.nextFloat();
		mat.diffuseColor = new Vec3(r, g, b);
		mat.opacity = a;
		List<String> textures = new ArrayList<String>();
		for (XObject c : o.children) {
			if (c.type.equals("TextureFilename") || c.type.equals("TextureFileName")) {
				textures.add(texturePath(c.data.nextString()));
			}
		}
		if (!textures.isEmpty()) mat.textureFilenamesRequired = textures.toArray(new String[textures.size()]);
		return mat;
	}

	/**
	 * A texture named in the file: beside the .x file if it is there (under its full name or its
	 * last path component), otherwise the name as written.
	 */
	protected String texturePath(String name) {
		File f = new File(folder, name);
		if (f.exists()) return f.getPath();
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		f = new File(folder, base);
		if (f.exists()) return f.getPath();
		return name;
	}

	// ---------------------------------------------------------------- animation

	/**
	 * AnimationSet { Animation { {frame} AnimationKey { type; n; time; k; values;;, ... } } }:
	 * the keys are read through and counted. Nothing here plays them.
	 */
	protected void readAnimationSet(XObject set) {
		int animations = 0, keys = 0;
		for (XObject a : set.children) {
			if (!a.type.equals("Animation")) continue;
			animations++;
			String target = a.references.isEmpty() ? null : a.references.get(0);
			if (target != null && !frames.containsKey(target))
				Log.println("DirectXReader: animation " + set.name + " names a frame that is not in the file: " + target);
			for (XObject k : a.children) {
				if (!k.type.equals("AnimationKey")) continue;
				XData d = k.data;
				d.nextInt(); // 0 rotation, 1 scale, 2 position, 4 matrix
				int n = d.nextInt();
				for (int i = 0; i < n; i++) {
					d.nextInt(); // time
					int values = d.nextInt();
					for (int v = 0; v < values; v++) d.nextFloat();
				}
				keys += n;
			}
		}
		Log.println("DirectXReader: animation set " + set.name + ": " + animations + " animations, " + keys + " keys (not applied)");
	}

	// ---------------------------------------------------------------- the text format

	/**
	 * A data object of the file: its template name, its name (or null), its data (numbers and
	 * strings, the separators dropped), its nested objects and its references to named objects.
	 */
	static protected class XObject {
		String type;
		String name;
		XData data = new XData();
		List<XObject> children = new ArrayList<XObject>();
		List<String> references = new ArrayList<String>();
	}

	/**
	 * The data of an object, read in order.
	 */
	static protected class XData {
		List<String> tokens = new ArrayList<String>();
		int next = 0;
		String where = "";

		protected String nextToken() {
			if (next >= tokens.size()) throw new IllegalArgumentException("DirectXReader: " + where + " has too little data");
			return tokens.get(next++);
		}

		public int nextInt() {
			String t = nextToken();
			try {
				return Integer.parseInt(t);
			} catch (NumberFormatException ex) {
				return (int) Float.parseFloat(t);
			}
		}

		public float nextFloat() {
			return Float.parseFloat(nextToken());
		}

		public String nextString() {
			String t = nextToken();
			if (t.startsWith("\"")) t = t.substring(1, t.length() - 1);
			return t;
		}
	}

	/**
	 * Reads the objects of a text .x file ("xof 0303txt 0032" and the like). Separators (';' and
	 * ',') are dropped: the counts in the data say how it is laid out.
	 */
	static protected class Parser {
		String s;
		int pos;
		String fileName;
		/** the token read ahead, if any */
		List<String> ahead = new ArrayList<String>();

		Parser(String text, String fileName) {
			this.s = text;
			this.fileName = fileName;
		}

		List<XObject> parseFile() {
			if (!s.startsWith("xof ") || s.length() < 16)
				throw new IllegalArgumentException("DirectXReader: " + fileName + " is not a .x file");
			String format = s.substring(8, 12);
			if (!format.equals("txt "))
				throw new IllegalArgumentException("DirectXReader: " + fileName + " is in the '" + format.trim() + "' format; only text .x files are read");
			pos = 16;
			List<XObject> top = new ArrayList<XObject>();
			String t;
			while ((t = peek(0)) != null) {
				if (t.equals("template")) {
					next();
					skipBlock();
				} else if (isIdentifier(t)) {
					top.add(parseObject());
				} else {
					throw new IllegalArgumentException("DirectXReader: unexpected <" + t + "> at the top of " + fileName + " (line " + line() + ")");
				}
			}
			return top;
		}

		XObject parseObject() {
			XObject o = new XObject();
			o.type = next();
			String t = next();
			if (!t.equals("{")) {
				o.name = t;
				t = next();
			}
			if (!"{".equals(t))
				throw new IllegalArgumentException("DirectXReader: expected '{' after " + o.type + " in " + fileName + " (line " + line() + ")");
			o.data.where = o.type + (o.name != null ? " " + o.name : "");
			if (peek(0) != null && peek(0).startsWith("<")) next();
			while (true) {
				t = peek(0);
				if (t == null) throw new IllegalArgumentException("DirectXReader: " + fileName + " ends inside " + o.data.where);
				if (t.equals("}")) {
					next();
					return o;
				}
				if (t.equals("{")) {
					// a reference to a named object: { name } (a GUID may follow the name)
					next();
					String ref = null;
					while (!(t = next()).equals("}")) {
						if (ref == null && !t.startsWith("<")) ref = t;
					}
					if (ref != null) o.references.add(ref);
				} else if (isIdentifier(t) && ("{".equals(peek(1)) || (peek(1) != null && !peek(1).startsWith("\"") && "{".equals(peek(2))))) {
					o.children.add(parseObject());
				} else {
					o.data.tokens.add(next());
				}
			}
		}

		/**
		 * Skips a template: its name and everything up to its closing brace.
		 */
		void skipBlock() {
			String t;
			while ((t = next()) != null && !t.equals("{")) {
			}
			int depth = 1;
			while (depth > 0 && (t = next()) != null) {
				if (t.equals("{")) depth++;
				else if (t.equals("}")) depth--;
			}
		}

		static boolean isIdentifier(String t) {
			char c = t.charAt(0);
			return Character.isLetter(c) || c == '_';
		}

		String peek(int k) {
			while (ahead.size() <= k) {
				String t = scan();
				if (t == null) return null;
				ahead.add(t);
			}
			return ahead.get(k);
		}

		String next() {
			if (peek(0) == null) return null;
			return ahead.remove(0);
		}

		int line() {
			int n = 1;
			for (int i = 0; i < pos && i < s.length(); i++) if (s.charAt(i) == '\n') n++;
			return n;
		}

		/**
		 * The next token of the text: a brace, a quoted string (with its quotes), a GUID in angle
		 * brackets, or a word (a name or a number). Comments (// and #) and separators are skipped.
		 */
		String scan() {
			int n = s.length();
			while (pos < n) {
				char c = s.charAt(pos);
				if (Character.isWhitespace(c) || c == ';' || c == ',') {
					pos++;
				} else if (c == '#' || (c == '/' && pos + 1 < n && s.charAt(pos + 1) == '/')) {
					while (pos < n && s.charAt(pos) != '\n') pos++;
				} else {
					break;
				}
			}
			if (pos >= n) return null;
			char c = s.charAt(pos);
			if (c == '{' || c == '}') {
				pos++;
				return String.valueOf(c);
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder("\"");
				pos++;
				while (pos < n && s.charAt(pos) != '"') {
					char ch = s.charAt(pos++);
					if (ch == '\\' && pos < n && (s.charAt(pos) == '\\' || s.charAt(pos) == '"')) ch = s.charAt(pos++);
					b.append(ch);
				}
				pos++;
				return b.append('"').toString();
			}
			if (c == '<') {
				int end = s.indexOf('>', pos);
				if (end < 0) end = n - 1;
				String t = s.substring(pos, end + 1);
				pos = end + 1;
				return t;
			}
			int start = pos;
			while (pos < n) {
				char ch = s.charAt(pos);
				if (Character.isWhitespace(ch) || ch == ';' || ch == ',' || ch == '{' || ch == '}' || ch == '"' || ch == '<') break;
				pos++;
			}
			return s.substring(start, pos);
		}
	}
}
