/*
 * Builds the aida scene and creature in setup. A DirectX model file fills a geometry and a
 * hierarchy, and both go into the scene list. The hierarchy is then turned into a DOF manager. A
 * creature gets an AIDAMotorSystem built inside the creature's own working-memory context. Setup
 * then adds an IRCP network manager, a motor renderer and a world entry for this controller. Last,
 * addInterfaceElements wires the camera, the menus and the slider GUI to that motor system.
 */
package prg.content.aida.basic;

import prg.content.aida.core.AIDACommon;
import prg.innards.appcore.Launcher;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPVisualizer;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.ui.visualizer.transport.TransportControl;
import prg.research.RobotWorldController;
import prg.research.World;
import prg.research.creature.BasicCreature;
import prg.research.memory.WorkingMemory;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.context.tree.ContextTreeVisualizer;

/** This class builds the aida world: it loads the model, creates the creature with its
 ** motor system and adds the interface elements.
 */
public class AIDAController extends RobotWorldController implements AIDACommon
{
    /**
     * Stays null until setup builds it from the loaded hierarchy; the motor system and the
     * MotorRenderer share this one instance.
     */
    protected DOFManager dofManager = null;
    protected BasicCreature aida;
    protected AIDAMotorSystem motorSystem;
    
    public void launch()
    {super.launch();}
    
    protected void setup()
    {
	// The base setup runs before any of the scene list and context calls below.
	super.setup();
	
    	BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
    	BasicProgram.SimpleVertexProgram shader = new BasicShaderLibrary().ambientWithFixedLight("my shader");
    	
    	// Geometry/hierarchy/etc combination also provides DOF management
    	BasicGeometry geometry = new BasicGeometry("MDS geometry");
		BasicHierarchy hierarchy = new BasicHierarchy("MDS hierarchy");
		
		String aidaGeomFile = "robots/aida/01/aida01.x";
		// One reader call fills both the hierarchy and the geometry from the same file; the
		// skinning factory gets that geometry and the scene list.
		DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry, super.getSceneList()));
        xReader.loadFile(aidaGeomFile);
        
        TextureUtils.setRepeatMode(geometry);
        // The geometry hangs under the shader node so it is drawn with that program, while the
        // hierarchy is added to the scene list by itself.
        shader.addChild(geometry);
        
        super.getSceneList().addChild(shader);
        super.getSceneList().addChild(hierarchy); 
        
        ((TrivialGLContext)super.getContext()).show();
        // The window is shown and one update runs before the DOF configurator reads the hierarchy.
        super.update();
        
        // Build creature
        AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance(aidaGeomFile, hierarchy);
        // The configurator is looked up by the same model path that was loaded, and the model is
        // adjusted before the DOF manager is built from that hierarchy.
        dofConfig.fixenateModel(hierarchy);
        dofManager = dofConfig.createDOFManager(hierarchy);
        
        aida = new BasicCreature("aida", new WritableDataRecord("aida DR"), hierarchy.getRoot());
        
        // Building the motor system between begin and end of aida's key runs its setup in aida's
        // working-memory context; setupLOOKAT records that context, so later look-at targets are
        // written there.
        WorkingMemory.begin(aida.getKey());
        	motorSystem = new AIDAMotorSystem(aida, dofManager, hierarchy.getRoot());
        WorkingMemory.end(aida.getKey());

        aida.setMotorSystem(motorSystem);
     
        World.getWorld().add(aida);
        
        
        // The network manager is both registered for launcher updates and added to the world.
        IRCPUDPManager ircpManager=IRCPUDPManager.createWithSuggestedID((byte) 5, (byte) 127);
        Launcher.getLauncher().registerUpdateable(ircpManager);
        World.getWorld().add(ircpManager);
        
        MotorRenderer motorRenderer = new MotorRenderer(dofManager);
        this.getSceneList().addChild(motorRenderer);
     	
        World.getWorld().add(this);
        // Interface elements come last because the InterfaceGUI needs the motor system built
        // above.
        this.addInterfaceElements();

    }
    
    public void addInterfaceElements()
    {
	    	new MouseCamera(this, "aida mouse camera");
	    	TransportControl transport=TransportControl.createAndAddToMenu();
	    	transport.show();
	    	IRCPVisualizer.addToMenu();
	    	ContextTreeVisualizer.createAndAddToMenu();
	    	// The GUI only reacts to its sliders once registered, since the launcher is what calls
	    	// its update.
	    	InterfaceGUI gui = new InterfaceGUI(motorSystem);
	    	Launcher.getLauncher().registerUpdateable(gui);
    }
}
