package prg.innards.graphics.basic;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.log.Log;

/**
 * Ready-made vertex programs, and the shading factory a model reader hands its materials to: a
 * material becomes vertex colours and texture children of the geometry.
 */
public class BasicShaderLibrary implements Loading.iShadingFactory {

	static final String transformPosition =
			"PARAM mvp[4] = { state.matrix.mvp };\n" +
			"DP4 result.position.x, mvp[0], vertex.position;\n" +
			"DP4 result.position.y, mvp[1], vertex.position;\n" +
			"DP4 result.position.z, mvp[2], vertex.position;\n" +
			"DP4 result.position.w, mvp[3], vertex.position;\n";

	static final String ambientText =
			"!!ARBvp1.0\n" +
			"# flat white ambient light: textures show as they are\n" +
			transformPosition +
			"MOV result.color, { 1.0, 1.0, 1.0, 1.0 };\n" +
			"MOV result.texcoord[0], vertex.texcoord[0];\n" +
			"END\n";

	static final String ambientWithVertexColorText =
			"!!ARBvp1.0\n" +
			"# the vertex colours, unlit\n" +
			transformPosition +
			"MOV result.color, vertex.color;\n" +
			"MOV result.texcoord[0], vertex.texcoord[0];\n" +
			"END\n";

	static final String ambientWithFixedLightText =
			"!!ARBvp1.0\n" +
			"# vertex colours lit by a directional light fixed to the camera:\n" +
			"# program.local[0] is the direction towards the light (eye space), program.local[1] the ambient term\n" +
			transformPosition +
			"PARAM mvit[4] = { state.matrix.modelview.invtrans };\n" +
			"PARAM lightDir = program.local[0];\n" +
			"PARAM ambient = program.local[1];\n" +
			"TEMP normal, dir, light;\n" +
			"DP3 normal.x, mvit[0], vertex.normal;\n" +
			"DP3 normal.y, mvit[1], vertex.normal;\n" +
			"DP3 normal.z, mvit[2], vertex.normal;\n" +
			"DP3 normal.w, normal, normal;\n" +
			"RSQ normal.w, normal.w;\n" +
			"MUL normal.xyz, normal, normal.w;\n" +
			"DP3 dir.w, lightDir, lightDir;\n" +
			"RSQ dir.w, dir.w;\n" +
			"MUL dir.xyz, lightDir, dir.w;\n" +
			"DP3 light, normal, dir;\n" +
			"MAX light, light, { 0.0, 0.0, 0.0, 0.0 };\n" +
			"ADD light, light, ambient;\n" +
			"MUL result.color.xyz, vertex.color, light;\n" +
			"MOV result.color.w, vertex.color.w;\n" +
			"MOV result.texcoord[0], vertex.texcoord[0];\n" +
			"END\n";

	/**
	 * Vertex colours scaled by a fixed colour, with the positions taken as normalized device
	 * coordinates already (-1..1 across the view), whatever the camera.
	 */
	static String ndcWithVertexColorText(float r, float g, float b, float a) {
		return "!!ARBvp1.0\n" +
			"# positions are already normalized device coordinates\n" +
			"PARAM tint = { " + r + ", " + g + ", " + b + ", " + a + " };\n" +
			"MOV result.position, vertex.position;\n" +
			"MUL result.color, vertex.color, tint;\n" +
			"MOV result.texcoord[0], vertex.texcoord[0];\n" +
			"END\n";
	}

	/**
	 * Flat white: the geometry shows its textures unlit.
	 */
	public BasicProgram.SimpleVertexProgram ambient() {
		return new BasicProgram.SimpleVertexProgram("ambient", ambientText);
	}

	/**
	 * The geometry's vertex colours, unlit.
	 */
	public BasicProgram.SimpleVertexProgram ambientWithVertexColor() {
		return new BasicProgram.SimpleVertexProgram("ambient with vertex color", ambientWithVertexColorText);
	}

	/**
	 * Vertex colours lit by a light fixed to the camera. The program's first child is a
	 * SetLocalParameter named "localParameter" holding the light direction (slot 0, -0.2, 0.7, 0.5)
	 * and the ambient term (slot 1, 0.4); change them through it.
	 */
	public BasicProgram.SimpleVertexProgram ambientWithFixedLight(String name) {
		BasicProgram.SimpleVertexProgram p = new BasicProgram.SimpleVertexProgram(name, ambientWithFixedLightText);
		BasicProgram.SetLocalParameter parameters = new BasicProgram.SetLocalParameter();
		parameters.setProgramLocal(new BasicProgram.Constant(0, -0.2f, 0.7f, 0.5f, 0));
		parameters.setProgramLocal(new BasicProgram.Constant(1, 0.4f, 0.4f, 0.4f, 0.4f));
		p.addChild(parameters);
		return p;
	}

	/**
	 * Vertex colours times (r, g, b, a), for geometry whose positions are normalized device
	 * coordinates.
	 */
	public BasicProgram.SimpleVertexProgram ndcWithVertexColor(float r, float g, float b, float a) {
		return new BasicProgram.SimpleVertexProgram("ndc with vertex color", ndcWithVertexColorText(r, g, b, a));
	}

	/**
	 * A program whose ARB_vertex_program text is read from the named resource. When it cannot be
	 * read this is logged, and the program draws its children with the fixed pipeline.
	 */
	public BasicProgram.SimpleVertexProgram shaderFromFile(String fileName) {
		String path = ResourceLocator.getPathForResource(fileName);
		String text = null;
		try {
			text = new String(Files.readAllBytes(Paths.get(path != null ? path : fileName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.println("BasicShaderLibrary: cannot read the vertex program <" + fileName + ">: " + e);
		}
		return new BasicProgram.SimpleVertexProgram(fileName, text);
	}

	/**
	 * Sets every vertex of the geometry to the colour (r, g, b, a), in its colour buffer (aux 3).
	 */
	public static void allVertexColor(Base.iGeometry geometry, float r, float g, float b, float a) {
		FloatBuffer colors = geometry.aux(3, 4);
		for (int i = 0; i < geometry.numVertex(); i++) {
			colors.put(r).put(g).put(b).put(a);
		}
		colors.position(0);
	}

	/**
	 * Textured geometry is coloured white, so the texture shows as it is; other geometry takes the
	 * diffuse colour and opacity. Each named texture is loaded and becomes a child of the geometry.
	 */
	public void commitToStandardMaterial(Base.iGeometry geometry, Loading.StandardMaterial material) {
		String[] textures = material.textureFilenamesRequired;
		if (textures != null && textures.length > 0 && textures[0] != null) {
			allVertexColor(geometry, 1, 1, 1, 1);
		} else {
			allVertexColor(geometry, material.diffuseColor.x(), material.diffuseColor.y(), material.diffuseColor.z(), (float)material.opacity);
		}
		if (textures == null) return;
		for (String texfile : textures) {
			if (texfile == null) continue;
			try {
				geometry.addChild((BasicTextures.BaseTexture)LoaderRegistry.load(texfile));
			} catch (Exception ex) {
				Log.println("BasicShaderLibrary: cannot load the texture <" + texfile + ">: " + ex);
			}
		}
	}
}
