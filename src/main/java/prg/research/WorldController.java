/*
 * Sets up a GL controller that owns a World and loads DirectX-format scene content into its scene
 * list. setup creates the World, registers it for updates and publishes this controller under
 * WORLD_CONTROLLER_KEY, then runs the base setup. Each load method builds a hierarchy and geometry
 * and reads a file into them. It then attaches to the scene list the hierarchy and either a shader
 * wrapping the geometry or the bare geometry. addShadows builds one shared shadow shader on first
 * use and hangs each geometry it is given under that shader.
 */
package prg.research;

import prg.innards.graphics.Base;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicLight;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.GLController;
import prg.innards.iKeyInterfaces;
import prg.innards.namespace.context.ContextTree;

public class WorldController extends GLController implements iKeyInterfaces.Context, iWorldController_Keys.LocalFields
{
	protected World world;
	protected String creatureShaderFileName;
	protected boolean creatureShaderSpecified = false;
	protected BasicProgram.SimpleVertexProgram shadowShader = null;
	protected BasicShaderLibrary shadowShaderLibrary;
	protected BasicLight shadowLight;

	/**
	 * Read by addShadows only on the first call, when the shadow shader is built.
	 */
	protected String SHADOW_SHADER_FILE = "shaders/FakeShadowShader.txt";


	public WorldController()
	{
		super();
	}

	@Override
	public void launch()
	{
		super.launch();
	}

	@Override
	protected void setup()
	{
		// World setup runs before super.setup, so the World and the context entry already exist
		// when the base setup runs.
		setUpWorld();
		super.setup();		
	}

	protected void setUpWorld() {
		world = new World();
		registerUpdateable(world);
		ContextTree.set(WORLD_CONTROLLER_KEY, this);
	}

	/**
	 * Used only by the three-argument loadCreatureGeometry, which reads the file name on each
	 * call.
	 */
	public void setCreatureShader(String creatureShaderFileName) {
		this.creatureShaderFileName = creatureShaderFileName;
		creatureShaderSpecified = true;
	}

	public void loadCreatureGeometry(String geometryFileName, 	
			BasicGeometry geometry, 
			BasicHierarchy hierarchy) {

		// A null argument is replaced by a new local object, which the caller can reach only
		// through the scene list.
		if (hierarchy == null)
			hierarchy = new BasicHierarchy("the creature's hierarchy");

		if (geometry == null)
			geometry = new BasicGeometry();

		BasicShaderLibrary shadingLibrary = new BasicShaderLibrary();
		BasicProgram.SimpleVertexProgram shader = null;
		// With a shader set, the geometry becomes a child of the shader, and the shader goes into
		// the scene list instead of the bare geometry.
		if (creatureShaderSpecified) {
			shader = shadingLibrary.shaderFromFile(creatureShaderFileName);
			shader.addChild(geometry);
		}

		// Load the x file. 
		DirectXReader xReader = new DirectXReader(hierarchy, 
				geometry, 
				shadingLibrary,
				new BasicSkinning.Factory(geometry, getSceneList()));

		xReader.loadFile(geometryFileName);

		getSceneList().addChild(hierarchy);
		if (creatureShaderSpecified) {
			getSceneList().addChild(shader);
		}
		else {
			getSceneList().addChild(geometry);
		}
	}

	public void loadCreatureGeometry(
			String geometryFileName, 	
			BasicGeometry geometry, 
			BasicHierarchy hierarchy,
			BasicProgram.SimpleVertexProgram shader,
			boolean textureRepeat) 
	{	
		if (hierarchy == null)hierarchy = new BasicHierarchy("the creature's hierarchy");
		if (geometry == null) geometry = new BasicGeometry();

		BasicShaderLibrary shadingLibrary = new BasicShaderLibrary();
		// The shader argument is dereferenced without a null check.
		shader.addChild(geometry);

		DirectXReader xReader = new DirectXReader(hierarchy,geometry,shadingLibrary, new BasicSkinning.Factory(geometry,getSceneList()));
		xReader.loadFile(geometryFileName);

		// When textureRepeat is true, the loaded geometry's textures are switched to repeat mode
		// after the file is read.
		if (textureRepeat) {
			TextureUtils.setRepeatMode(geometry); 
		}

		getSceneList().addChild(hierarchy);
		getSceneList().addChild(shader);
	}



	public void addShadows(Base.iGeometry geometry) {
		// A null shadowShader marks the first call, which builds the shader, the light, and the
		// colour and matrix children, then adds the shader to the scene list.
		if (shadowShader == null) {
			shadowShaderLibrary = new BasicShaderLibrary();
			shadowShader = shadowShaderLibrary.shaderFromFile(SHADOW_SHADER_FILE);
			shadowLight = new BasicLight("Shadow Light", 16384).gl_position(1.0f, 0.0f, 1.0f, 0.0f);

			// color
			BasicProgram.SetLocalParameter shadowColor = new BasicProgram.SetLocalParameter();
			// Sets program local parameter 0 to RGBA 0.4, 0.3, 0.3, 1.0, which is the shadow
			// colour.
			shadowColor.setProgramLocal(new BasicProgram.Constant(0, .4f, 0.3f, 0.3f, 1.0f));
			shadowShader.addChild(shadowColor);

			// set up mv with shadow matrix
			shadowShader.addChild(new BasicUtilities.SetMatrix(shadowLight.makeMatrixForFakeShadow()));

			// These set-up children are added first, so the colour, the shadow matrix and the
			// disabled textures come before any geometry added by later calls.
			shadowShader.addChild(new BasicTextures.DisableTextures());

			sceneList.addChild(shadowShader);
		}
		shadowShader.addChild(geometry);
	}

	public void loadEnvironmentGeometry(
			String environmentFileName) 
	{

		BasicHierarchy hierarchy = new BasicHierarchy("the environment's hierarchy");
		BasicGeometry geometry = new BasicGeometry();

		BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
		// The environment always uses the library's ambient shader, whatever setCreatureShader was
		// given.
		BasicProgram.SimpleVertexProgram shader = shaderLibrary.ambient();
		shader.addChild(geometry);

		// Load the x file. 
		DirectXReader xReader = new DirectXReader(hierarchy, 
				geometry, 
				shaderLibrary,
				new BasicSkinning.Factory(geometry, getSceneList()));
		xReader.loadFile(environmentFileName);

		getSceneList().addChild(hierarchy);
		getSceneList().addChild(shader);
	}
}
