/*
 * Builds the desktop view of a robot. It loads a DirectX rig into a geometry and a hierarchy and
 * attaches them to the scene list under an ambient shader. It then shows the GL context and
 * derives a DOFManager and a BasicCreature from that hierarchy before adding UI tools. launch()
 * runs before setup(), and the getters and installMotorRenderer() rely on setup() having filled
 * the fields.
 */
package prg.research;

import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.ui.visualizer.transport.TransportControl;
import prg.research.creature.BasicCreature;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.LocalMotorRenderer;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.RenderControls;
import prg.research.visualizer.context.tree.ContextTreeVisualizer;

/**
 * 
 * This class is used for instantiating all of the
 * basics for a robot (such as the face). These are things
 * like: DOFManagers and Hierarchies
 * 
 */

public class RobotController extends RobotWorldController{

	/**
	 * Both stay null until setup() assigns them.
	 */
	public DOFManager dofManager = null;
	public BasicHierarchy hierarchy = null;
	
	protected BasicCreature robot;
	protected MotorRenderer motorRenderer;
	
	public RobotController(){
	}
	
	public void launch(){
		super.launch();
	}
	
	protected void setup(String robotName, String geomFile){
		
		// A step of 0.0166 s gives about 60 updates a second (1 / 0.0166 ≈ 60.2), the same step
		// the Android controller's clock uses.
		World.TIMESTEP = 0.0166f;
		
		super.setup();

		
		BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
		
		BasicProgram.SimpleVertexProgram shader = 
			new BasicShaderLibrary().ambientWithFixedLight("my shader");

		BasicGeometry geometry = new BasicGeometry(robotName + "geometry");
		
		hierarchy    = new BasicHierarchy(robotName + "hierarchy");
		
		// shaderLibrary serves as the reader's material source; the skinning factory works on the
		// same geometry and scene list.
		DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry,getSceneList()));
		
		xReader.loadFile(geomFile);

		TextureUtils.setRepeatMode(geometry);
		
		// The geometry sits under the shader so it is drawn with that program; the hierarchy is
		// added to the scene list separately.
		shader.addChild(geometry);
		getSceneList().addChild(shader);
		
		getSceneList().addChild( hierarchy );
		
		((TrivialGLContext)super.getContext()).show();
		
		// One update pass runs on the loaded hierarchy before the DOF configurator reads it.
		super.update();
		
		AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance( geomFile, hierarchy );

		dofConfig.fixenateModel(hierarchy);
			
		this.dofManager = dofConfig.createDOFManager(hierarchy);
	
		robot = new BasicCreature(robotName, new prg.innards.input.datarecord.WritableDataRecord(robotName+"DR"), hierarchy.getRoot());
		World.getWorld().add(robot);

		
		addInterfaceElements();
	}

	
	public void addInterfaceElements(){

		new MouseCamera(this, "aida mouse camera");		

		TransportControl transport = TransportControl.createAndAddToMenu();
		transport.show();

		ContextTreeVisualizer.createAndAddToMenu();

		World.getWorld().add(new RenderControls(getSceneList()));
		
	}
	/**
	 * 
	 * @return	The BasicHierarchy being used.
	 */
	public BasicHierarchy getHierarchy(){
		return this.hierarchy;
	}
	
	/**
	 * 
	 * @return	The BasicCreature used in the controller, which should be an object which
	 * 			fully represents your robot.
	 */
	public BasicCreature getRobot(){
		return this.robot;
	}
	
	/**
	 * Call after setup(): before then dofManager is null and would be handed to the renderer.
	 */
	public void installMotorRenderer(LocalMotorRenderer.iMotorServer motorServer){
		LocalMotorRenderer localRenderer = new LocalMotorRenderer("LocalRender", motorServer, dofManager);
		getSceneList().addChild(localRenderer);
	}
	public DOFManager getDOFManager(){
		return dofManager;
	}

}
