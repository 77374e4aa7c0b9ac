/*
 * Loads a skinned DirectX model named by the "model" default, sets up shader, camera and scene
 * from other defaults, then drives the model's joints every tick from the sampled rotation and
 * translation tracks of an Animation tree. setup builds the scene, records each transform's
 * starting pose into two maps keyed by name, then creates the inner Animator and adds it to the
 * World as an iUpdateable. Animator.update asks getNextAnimation for a new animation whenever the
 * current one has run past its end, and matches animation nodes to hierarchy transforms once, by
 * traversal order. When the jump to a new animation's first frame is too large, it blends from the
 * last applied pose over a computed safe time. loadAnimation reshapes later animations to the node
 * tree of the first one so that the index mapping stays valid.
 */
package prg.research.visualizer.animtest;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.StringTokenizer;

import prg.innards.NamedGroup;
import prg.innards.NamedObject;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.QuaternionSampledData;
import prg.innards.graphics.animation.Vec3SampledData;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.Inflator;
import prg.innards.ui.util.Fmt;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.ui.visualizer.gl.TextOverlayPool;
import prg.innards.util.log.Log;
import prg.research.World;
import prg.research.WorldController;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.RenderControls;

/**
 * this is a framework for rendering an animation, animated by
 * sampled bone transforms.  if a SampledData animation
 * contains tracks for all its children, it can be
 * inserted as an entry in a NamedGroup along with a joint which
 * will be set every frame to the sampled data's current value.
 * An attempt to fix this up for inconsistencies with respect to
 * the initial animation sequence exists.
 *
 * It has a default animation that is returned by getNextAnimation (),
 * which is meant to be overriden.
 *
 * When switching animations, joints are interpolated toward the new
 * animation if the jump would exceed the allowed velocities.
 */
public class MAShow extends WorldController {
    /**
     * Camera up vector, Z unless setup replaces it from the "upaxis" default.
     */
    protected Vec3 upaxis = new Vec3(0,0,1);
    protected float distance=40.0f;
    /**
     * Camera eye position; setup may replace each component with an integer parsed from
     * "viewfrom".
     */
    protected Vec3 cpos = new Vec3(40.0f,40.0f,40.0f);
    /**
     * Camera target point, filled from "lookat" the same way cpos is filled from "viewfrom".
     */
    private Vec3 lookat = new Vec3(0,0,0);

    /**
     * Created near the end of setup; Animator.update writes its status lines through it.
     */
    TextOverlayPool textOverlayPool;
    
    
    /**
     * Keeps the camera viewport matched to the window and recomputes the aspect ratio, e.g. an
     * 800x600 frame gives aspect 1.333 with a 60 degree field of view and clip planes at 0.1 and
     * 1000. Does nothing while camera is null.
     */
    public void frameChanged(Dimension size)
    {
        if(camera != null)
            {
                float width = (float)size.getWidth();
                float height = (float)size.getHeight();
                camera.setViewport(0,0,((int)(width)),((int)(height)));
                camera.setPerspective(60.0f, width/height, .1f, 1000.0f);
            }
        
    }

    /**
     * Hook run in setup after the model is fixed up and before the initial pose is recorded. A
     * subclass may return a different hierarchy, which then gets the pose capture, the animator
     * and any DOF managers. The default returns its argument unchanged.
     */
    public BasicHierarchy modifyHierarchy(BasicHierarchy heir) {
	return heir;
    }

    /**
     * Reads its options from InnardsDefaults and builds the scene in a fixed order: shader choice,
     * camera placement, model load, scene attachment, fix-up, pose capture, animator, then the
     * optional motor and remote renderers.
     */
    public void setup() {
        super.setup();
        
    
	BasicGeometry geom = new BasicGeometry("model geometry");
	BasicHierarchy heir = new  BasicHierarchy("model hierarchy");
	String animation_to_load=null;
	String model_to_load=null;

	
	model_to_load=InnardsDefaults.getProperty("model");
	
	// A missing or empty model leaves nothing to show, so the usage text is printed and the
	// process exits with status 1.
	if(model_to_load==null || model_to_load.equals("")) {
	    Log.println("\n\n*******************************\n");
	    Log.println("You must specify a \"model\"");
            Log.println("Valid options are: -model MODEL -upaxis 1,2 or 3");
	    Log.println("-animation ANIMATION (not recommended way to get anims for robot use!! just for testing software)");
	    Log.println("-shadernum 1,2,3 or 0=no shader");
	    Log.println("-shaderfile SHADERFILE");
	    Log.println("-upaxis NUMBER 1, 2, or 3");
	    Log.println("-viewfrom x,y,z");
	    Log.println("-lookat x,y,z");
	    Log.println("-mousecamera 1 or 0 (default 1)");
	    Log.println("-usespin 1 or 0 (default 1)");
	    Log.println("these can come from your persistant defaults, of course...");
	    System.exit(1);
	}
	else {
	    Log.println("going with model:<"+model_to_load+">");
	}

	// This value is only logged here; the same property is read again after fix-up and loaded as
	// the default animation.
	animation_to_load=InnardsDefaults.getProperty("animation");
	if(animation_to_load==null) {
	    Log.println("no animation specified, spinny mode activated.");
	}
	else Log.println("going to try to use animation:"+animation_to_load);
       
	// Cleared for shader number 0 or any unknown number; when false, the geometry is attached
	// straight to the scene list instead of under a shader.
	boolean useShader = true;
	
	BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();	
	BasicProgram.SimpleVertexProgram shader = null;
	
	//set the shader.
	//can be over-ridden by a shaderfile command, too.
	
	String shaderFile = InnardsDefaults.getProperty("shaderfile", null);
	// A shader file takes precedence over shadernum, which is then never read.
	if(shaderFile != null)
	    {
		shader = shaderLibrary.shaderFromFile(shaderFile);
		Log.println("using shader from file:\""+shaderFile+"\"");
	    }
	else {    
	    // Defaults to 2, the plain ambient shader.
	    int shaderNum = InnardsDefaults.getIntProperty("shadernum",2);
	    switch(shaderNum) {
	    case 0:
		useShader = false;
	    case 1:
		shader = shaderLibrary.ambientWithFixedLight("unnamed vertex program");
		break;
	    case 2:
		shader = shaderLibrary.ambient();
		break;
	    case 3:
		shader = shaderLibrary.ambientWithVertexColor();
		break;
	    default: 
		useShader = false;
		break;
	    }
	    
	    if(useShader)
		Log.println("using shader number:"+shaderNum);
	}
	
	//set camera view (well, position)
	String viewFrom = InnardsDefaults.getProperty("viewfrom", "(40,40,40)");
	Log.println("viewfrom = "+viewFrom);
	// The default string is skipped so cpos keeps its field value. Any other string is split on
	// parentheses, commas and spaces, e.g. "(10,0,40)" yields the tokens 10, 0 and 40 for x, y and
	// z.
	if(!"(40,40,40)".equals(viewFrom)) {
	    StringTokenizer tok = new StringTokenizer(viewFrom, "(,) ");
	    
	    // Anything other than exactly three tokens leaves cpos untouched. A token that is not an
	    // integer, such as 2.5, is logged, and only that component keeps its old value.
	    if(tok.countTokens() == 3) {
		for(int i = 0; i < 3; i++) {
		    String t = null;
		    try {
			t = tok.nextToken();
			cpos.set(i, Integer.parseInt(t));
		    }
		    catch(Exception ex) {
			Log.println("could not parse viewfrom to ints.  tok:<"+t+">  ex:"+ex);
		    }
		}
	    }
	    else {
		Log.println("viewfrom should take an arg like (40,0,40) to specify axis");
	    }
	}
	
	//set camera lookat
	String lookatString = InnardsDefaults.getProperty("lookat", "(0,0,0)");
	Log.println("lookat = "+lookatString);
	// Parsed the same way as viewfrom, integers only.
	if(!"(0,0,0)".equals(lookatString)) {
	    StringTokenizer tok = new StringTokenizer(lookatString, "(,) ");
	    
	    if(tok.countTokens() == 3) {
		for(int i = 0; i < 3; i++) {
		    String t = null;
		    try {
			t = tok.nextToken();
			lookat.set(i, Integer.parseInt(t));
		    }
		    catch(Exception ex) {
			Log.println("could not parse lookat to ints.  tok:<"+t+">  ex:"+ex);
		    }
		}
	    }
	    else {
		Log.println("lookat should take an arg like (0,0,40) to a lookat location");
	    }
	}

	Log.println("lookat actual = "+lookat);

	//set camera distance
	distance=(float) InnardsDefaults.getDoubleProperty("distance", 1.0);
        
       	//set orientation, which is either the default or passed in from settings.
       	int axisNum = InnardsDefaults.getIntProperty("upaxis", 3);
       	// 1, 2 and 3 select the X, Y and Z axes; any other value leaves upaxis as it was, Z by
       	// default.
       	switch(axisNum) {
       	case 1:
       	    upaxis = new Vec3(1,0,0);
       	    break;
       	case 2:
       	    upaxis = new Vec3(0,1,0);
       	    break;
       	case 3:
       	    upaxis = new Vec3(0,0,1);
       	    break;
       	default: 
		break;
       	}
        
       	//it is important that everything is done before this loader
       	//is called, because it will attempt to getContext() on the
       	//geometry from base.
        
        camera.setCamera(cpos, lookat, upaxis);

	// Mouse control is on unless "mousecamera" is set to something other than 1; the MouseCamera
	// is built for its side effects and not stored.
	if(InnardsDefaults.getIntProperty("mousecamera", 1) == 1) {
	    new MouseCamera(this, "MAShow");
	}

	Log.println("using up axis:"+upaxis);
        
        // Fills the empty heir and geom made at the top of setup from the model file, with
        // skinning built against the same geometry and the scene list.
        DirectXReader xReader = new DirectXReader(heir, geom, shaderLibrary, new BasicSkinning.Factory(geom, getSceneList()));
        xReader.loadFile(model_to_load);

        
        
	// Runs after the load so that it sees the loaded geometry.
	TextureUtils.setRepeatMode(geom);
        
        //now add them all to the scene root, being graphics-specific.
        
        //NOTE THAT IT IS NECESSARY TO LOAD THE MODEL AFTER THE CAMERA HAS BEEN SET -- IF SOMETHING IS LOADED
        //FROM INSIDE THE LOADER WHICH REQUIRES A VALID GL CONTEXT, IT WILL BE NEEDED AT LOAD TIME.
	
	if(useShader) {
	    // With a shader, the geometry is added as the shader's child so the program applies to it.
	    // The hierarchy is added to the scene list directly in both branches.
	    shader.addChild(geom);
	    getSceneList().addChild(heir);
	    getSceneList().addChild(shader);
	}
	else { 
	    Log.println("not using shader."); 
	    getSceneList().addChild(heir);
	    getSceneList().addChild(geom);
	}
        ((TrivialGLContext) super.getContext()).show();
        super.update();
        //fixenation needs a context to create VBOs / new Geometry
        Log.println("gonna fixenate!");
	((TrivialGLContext) super.getContext()).show();
	super.update();
	// The configurator is looked up by model name and hierarchy and kept in autoDOF, because the
	// motor branch below reuses it to build a DOFManager.
	AutoDOFConfigurator autoDOF = AutoDOFConfigurator.getInstance(model_to_load, heir); 
	autoDOF.fixenateModel(heir);	
    	Log.println("fixenated!");
        
	//hook to let subclasses modify the hierarchy
	heir = modifyHierarchy(heir);
        
	// Loaded while theAnimator is still null, so loadAnimation skips fillAnim for it. It becomes
	// the first animation played and the template that later loads are filled against.
	String default_animation_to_load = InnardsDefaults.getProperty("animation");
	
	if(default_animation_to_load != null && !"".equals(default_animation_to_load)) {
	    defaultAnimation = loadAnimation(default_animation_to_load);
	}
        //store original pose
	new BaseTraversalAction() {
	    // Records each transform's pose after fix-up and before any animation plays, keyed by node
	    // name; animForJoint copies these to hold missing joints still. A later node with a
	    // duplicate name overwrites the earlier entry.
	    protected boolean actionImplementation(iNamedObject node) {
		if(node instanceof Base.iTransform) {
		    Base.iTransform it = (Base.iTransform)node;
		    initialRotations.put(it.getName(), it.getCurrentRotation(new Quaternion()));
		    initialTranslations.put(it.getName(), it.getCurrentTranslation(new Vec3()));
		}
		return true;
                
	    }
	}.applyAction(heir);
        
	// makeAnimator lets a subclass supply its own Animator; adding it to the World registers it as
	// an iUpdateable.
	theAnimator = makeAnimator(heir);        
	World.getWorld().add(theAnimator);
        
	//make a motorrenderer?
	int mr = InnardsDefaults.getIntProperty("motors", 0); 
	DOFManager manager = null;
	if(mr == 1) {
	    iUpdateable iu = IRCPUDPManager.createWithSuggestedID((byte) 0,(byte)127);
	    if(iu != null) {
		World.getWorld().add(iu);
	    }       
	    // When a DOFManager already exists globally, the configurator is called with the extra
	    // true argument instead.
	    if(DOFManager.getDOFManager() == null) {
		manager = autoDOF.createDOFManager(heir);
	    }
	    else manager = autoDOF.createDOFManager(heir, true);
	    
	    motorRenderer = new MotorRenderer(manager);
            getSceneList().addChild(motorRenderer);
	}
        
	//if somehow graphics data is going to be pushed elsewhere....
	int renderGraphicsTo = InnardsDefaults.getIntProperty("renderGraphicsTo",-1);
	
	// The default of -1 turns this off. Any other value creates a second network manager and a
	// renderer that sends data, reusing the motor branch's DOFManager when there is one.
	if(renderGraphicsTo != -1) {
	    iUpdateable iu = IRCPUDPManager.create((byte) 0);
	    if(iu != null) {
		World.getWorld().add(iu);
	    }
	    if(manager == null) {
		manager = new DOFManager(heir);	       
	    }
            
	    MotorRenderer graphicsMR = new MotorRenderer(manager,(byte) 33, "LEO VIS", false);
	    getSceneList().addChild(graphicsMR);
	    graphicsMR.sendData(true);
	}

        
	//everything needs to attach/listen
	textOverlayPool = new TextOverlayPool(this);

	World.getWorld().add(new RenderControls(getSceneList()));  

	Log.println("done initing ashow");
    }

    /**
     * Subclass hook for the animator type, called once in setup with the hierarchy that
     * modifyHierarchy returned.
     */
    protected Animator makeAnimator(BasicHierarchy heir) {
	return new Animator(heir);
    }

    /**
     * Starting pose per transform name, filled once in setup; the values are Quaternion and Vec3
     * and are read by animForJoint.
     */
    HashMap initialRotations = new HashMap();
    HashMap initialTranslations = new HashMap();
   
    //our main animator
    protected Animator theAnimator;
    protected MotorRenderer motorRenderer;
    
    
    //override if you wish to return a new animation.
    //we are perfectly cool with always returning the same value.
    Animation defaultAnimation;       
    /**
     * Called by Animator.update on the first update and each time the current animation runs past
     * its duration. The result replaces the current animation and restarts it at time zero; null
     * makes that update return without moving any joint.
     */
    public Animation getNextAnimation(Animation current) {
	return defaultAnimation;
    }

    /**
     * Resolves the name to a path, loads it through LoaderRegistry and, once theAnimator exists,
     * reshapes it against the first animation. Returns null when loading throws. fillAnim throws
     * IllegalArgumentException if the root name differs or the new tree has nodes the first one
     * lacks.
     */
    public Animation loadAnimation(String animName) {
	String fullpath = ResourceLocator.getPathForResource(animName);
	Log.println("attempting to load animation. <"+animName+"> from <"+fullpath+">");
	Animation loaded = null;
	try {
	    loaded = (Animation)LoaderRegistry.load(fullpath);
	}
	catch(Exception ex) {
	    Log.println("could not load animation:\""+fullpath+"!");
	    ex.printStackTrace();
	}

	Log.println("loaded "+loaded);

	if(theAnimator != null) {
	    Log.println("Attempting to fill it out in case it lacks some joints");
	    theAnimator.fillAnim(loaded);
	}
        	
	return loaded;
    }
   
    
    //not the speed to actually set! suggested.
    //not thread safe.
    protected float getAnimSpeed() {
	// Slider named "anim speed", from 0.01 to 3 with a default of 1. update multiplies the timer
	// interval by it, so a value of 2 plays animations at double speed.
	return Inflator.getFloat("anim speed", 0.01f, 3.0f, 1.0f);
    }

    /**
     * Scale on each blend step. At 1 the blend lasts the safe time; a subclass can return more to
     * finish in fewer updates, or less to stretch it out.
     */
    protected float getInterpStepMod() {
	return 1.0f;
    }

    /**
     * Time into the current animation as last set by Animator.update. It is static, so it is
     * shared by all MAShow instances.
     */
    public static float getAnimTime() {
	return publicAnimTime;
    }

    private static float publicAnimTime = 0.0f;

   
    /**
     * Plays one Animation tree at a time on the hierarchy. Animation nodes are matched to
     * transforms by their position in traversal order, found once in init from the first
     * animation. Every later animation must therefore visit the same names in the same order,
     * which fillAnim works toward for loaded ones.
     */
    public class Animator extends NamedObject implements iUpdateable {
        
	protected Animation initialAnim;
	protected Animation anim;
	/**
	 * Transforms indexed by the first animation's traversal order. An entry is null when no
	 * hierarchy node has that name, and the matching animation nodes are then skipped.
	 */
	protected Base.iTransform[] trans;
	/**
	 * Last pose applied from an animation for each index, which is the start point of each blend;
	 * it is not updated while a blend runs.
	 */
	protected Quaternion[] lastRotAnim;
	protected Vec3[] lastTransAnim;
	/**
	 * Seconds of animation time advanced per update, recomputed every update.
	 */
	protected float frameIncrement = 1.0f/30.0f;
	protected int t;
	protected BasicHierarchy heir;
	protected boolean initted = false;
	/**
	 * Whether the animation now playing was reached through a blend; it only changes the overlay
	 * text.
	 */
	protected boolean hadToInterp;
        
	public Animator(BasicHierarchy heir) {
	    super("model animator");
	    this.heir = heir;
	}
        
	/**
	 * Makes newAnim's node tree match initialAnim. Nodes missing from newAnim are inserted as
	 * constant animations holding the recorded initial pose, at the same child index under the
	 * parent with the same name. Nodes found under a different parent are moved to the parent
	 * named in initialAnim. Before init has run there is no template, so it only logs.
	 */
	public void fillAnim(Animation newAnim) {
	    if(!initted) {
		Log.println("Will not try to fill out "+newAnim.getName()+" as it is the first anim.  it will be the model for filling fiture anims");
		return;
	    }
	    if(!newAnim.getName().equals(initialAnim.getName())) {
		throw new IllegalArgumentException("Anims for MAShow must have same root.  initial had "+initialAnim.getName()+", new one had "+newAnim.getName());
	    }

	    //put missing nodes back into the new hierarchy under the proper
	    //parents
	    new BaseTraversalAction() {
		protected void pushAction(iNamedObject node) {
		    NamedObject aNode = FindByName.findFirst(node.getName(), newAnim);
		    if(aNode == null) {
			NamedGroup aParent = (NamedGroup) FindByName.findFirst(node.getParent().getName(), newAnim);
			Log.println("Inserting Dummy anim "+node.getName()+" under parent "+aParent.getName());
			// The inserted node takes the child index it has in initialAnim, which keeps the
			// traversal order aligned with the trans array.
			aParent.insertChildAt(animForJoint((Animation)node),((NamedGroup)node.getParent()).getIndexOfChild(node));
		    }
		    else if(node.getParent() != null && !node.getParent().getName().equals(aNode.getParent().getName())) {
			// A moved node is appended as the last child of its new parent, not placed at a
			// matching index.
			aNode.getParent().removeChild(aNode);
			((iNamedGroup)FindByName.findFirst(node.getParent().getName(),newAnim)).addChild(aNode);
		    }
		}
		protected boolean actionImplementation(iNamedObject node) {
		    return true;
		}
	    }.applyAction(initialAnim);

            
	    // A second pass over newAnim rejects any node name that initialAnim lacks, since such a
	    // node would have no slot in trans.
	    new BaseTraversalAction() {
		protected boolean actionImplementation(iNamedObject node) {
		    if(FindByName.findFirst(node.getName(),initialAnim) == null) {
			throw new IllegalArgumentException("New Anim "+node.getName()+" has extra nodes.  not supported.");
		    }
		    return true;
		}
	    }.applyAction(newAnim);
	}
        
	/**
	 * Key times are 0 and the example's rotation-track duration, e.g. 0 and 4.0 for a four-second
	 * track. A translation track is added only when the example has one. The initial-pose maps
	 * must hold an entry for the example's name.
	 */
	protected Animation animForJoint(Animation example) {
	    //builds a two-key animation that holds the joint at its initial pose
	    double[] keys = new double[2];
	    keys[0] = 0;
	    keys[1] = example.getRotationTrack().getDuration();
	    Quaternion[] qdata = new Quaternion[2];
	    qdata[0] = new Quaternion((Quaternion)MAShow.this.initialRotations.get(example.getName()));
	    qdata[1] = new Quaternion(qdata[0]);
	    if(example.getTranslationTrack() != null) {
		Vec3[] vdata = new Vec3[2];
		vdata[0] = new Vec3((Vec3)MAShow.this.initialTranslations.get(example.getName()));
		vdata[1] = new Vec3(vdata[0]);
		Animation a = new Animation(example.getName(), new QuaternionSampledData(keys, qdata), new Vec3SampledData(keys, vdata));
		return a;
	    }
	    Animation a = new Animation(example.getName(), new QuaternionSampledData(keys, qdata));
	    return a;
	}
	
	/**
	 * Runs once, on the first non-null animation that update sees. The first traversal counts
	 * nodes to size the three per-joint arrays. The second fills trans by finding each animation
	 * node's name under the hierarchy root, so index i in update means the i-th node visited here.
	 */
	protected void init(Animation animationRoot) {
	    initialAnim = animationRoot;
	    
	    // A one-element array, so that the anonymous traversal can increment the count.
	    final int[] count = new int[1];
	    iNamedGroup hRoot = heir.getRoot();
	    
	    count[0] = 0;
	    new BaseTraversalAction() { 
		public boolean actionImplementation(final iNamedObject on) {
		    count[0]++;
		    return true;
		}
	    }.applyAction(animationRoot);
	    
	    trans = new Base.iTransform[count[0]];
	    lastTransAnim = new Vec3[trans.length];
	    lastRotAnim = new Quaternion[trans.length];
	    
	    
	    
	    new BaseTraversalAction() { 
		int c = 0;
		public boolean actionImplementation(final iNamedObject on) { 
		    trans[c++] = (Base.iTransform) FindByName.findFirst(on.getName(), hRoot);
		    
		    return true;
		}
	    }.applyAction(animationRoot);
	    initted = true;
	}
        
        
	/**
	 * Seconds into the current animation. It is held still while a blend runs and reset to 0 when
	 * a new animation starts.
	 */
	protected float timecounter = 0.0f;
        
	/**
	 * Per-update limits derived from maxRadsSec and maxTransSec. They flag joints that need a
	 * blend and bound each blended step.
	 */
	float angularVelocityPerFrame;
	float translationalVelocityPerFrame;
	float maxRadsSec;
	float maxTransSec;
	protected boolean interpolating = false;
	/**
	 * Blend progress from 0 to 1, from lastRotAnim and lastTransAnim toward the new animation's
	 * pose.
	 */
	float interpVal;
	float interpStep;
	boolean gotNewAnimation = false;
	
	/**
	 * Largest angular and translational gaps, in that order, between the current pose and the new
	 * animation's first frame.
	 */
	float[] maxsForInterp;
	
	//for stats...
	float largestAngularDist;
	float largestTranslationalDist;

	
	/**
	 * Overlay name taken from the source path, cut at the last slash; a path with no slash is
	 * returned whole.
	 */
	protected String getAnimName(Animation animation) {
	    String path = animation.getSourceFilename();
	    int i = path.lastIndexOf("/");
	    if(i != -1) {
		path = path.substring(i);
	    }
	    return path;
	}
	/**
	 * Main timer interval from the launcher, used as the seconds per update.
	 */
	protected float frameTime() {
	    return (float)Launcher.getLauncher().getMainTimerInterval();
	}
	/**
	 * Each call reads the speed limits, advances either the time or the blend progress, and then
	 * poses every matched joint from the current animation.
	 */
	public void update() {
	    maxRadsSec = Inflator.getFloat("Max Rads/s", 0.001f, 0.5f, 0.1f, "animation control");
	    // The translation limit is five times the rotation limit, e.g. the default 0.1 rad/s gives
	    // 0.5 units/s.
	    maxTransSec = maxRadsSec * 5;
	    float desiredIncrement = frameTime();
	    
	    float animspeed = MAShow.this.getAnimSpeed();
            
	    frameIncrement = desiredIncrement * animspeed; 
            
	    // An increment above 0.3 s skips the whole update, so no joint moves on that tick.
	    if(frameIncrement > 0.3f) {
		Log.println("ERROR, frame increment strangely high!:"+frameIncrement);
		return;
	    }
	    
	    // Dividing by 1/desiredIncrement is the same as multiplying by it: at 0.1 rad/s and a 0.02
	    // s interval, a joint may turn 0.002 rad per update.
	    angularVelocityPerFrame = maxRadsSec / (1.0f / desiredIncrement);
	    translationalVelocityPerFrame = maxTransSec / (1.0f / desiredIncrement);
            
	    // First branch: an animation is playing and not past its end, or one was just chosen; time
	    // advances unless a blend is running. Otherwise the next animation is fetched and set up.
	    if((anim != null && !(timecounter > anim.getDuration())) || gotNewAnimation) {
		if(anim == null) {
		    Log.println("anim is null, returning.");
		    return;
		}
		if(!interpolating) {
		    timecounter += frameIncrement;
		    if(timecounter < 0)
			timecounter = 0;
		}
	    }
	    else {
		//compute interps if necessary....
		boolean firstTime = anim == null;
		// Set before fetching, so the following updates take the playing branch while timecounter
		// is still 0; it clears once time moves past zero.
		gotNewAnimation = true;
		anim = getNextAnimation(anim);
		if(anim == null) {
		    Log.println("got null as next animation, returning.");
		    return;
		}
		// The first non-null animation builds the joint mapping and becomes the template for
		// fillAnim.
		if(!initted)
		    init(anim);
		
		timecounter = 0.0f;
		//set up the interp, if needed
		maxsForInterp = getMaxDists(anim, 0);
		
		float safeTime = getSafeTimeFromDists(maxsForInterp[0], maxsForInterp[1]);
		
		// A blend starts only when the largest jump needs more than one update at the speed
		// limits, and never for the first animation, which snaps into place. For example, a 0.05
		// rad jump at 0.1 rad/s needs 0.5 s, which is more than a 0.02 s tick, so it blends.
		if(safeTime > desiredIncrement && !firstTime) {
		    interpolating = true;
		    interpVal = 0;
		}
		else {
		    hadToInterp = false;
		}
	    }
	    
	    if(interpolating) {
		float safeTime = getSafeTimeFromDists(maxsForInterp[0], maxsForInterp[1]);
		// Each step covers one tick's share of the safe time: with a 0.5 s safe time, 0.02 s ticks
		// and a step mod of 1, interpVal rises by 0.04 and reaches 1 after 25 updates.
		interpStep = desiredIncrement / safeTime;
		interpVal += (interpStep * MAShow.this.getInterpStepMod());
		
		if(interpVal < 0)
		    interpVal = 0;

		textOverlayPool.writeText("Interpolating to "+getAnimName(anim)+" ("+safeTime+"s)", 0.0f, 20.0f);
		// Reaching 1 ends the blend; the next update resumes advancing timecounter from 0.
		if(interpVal >= 1) {
		    interpolating = false;
		    hadToInterp = true;
		}
	    }
	    else {
		// The frame number assumes 30 frames per second of animation time.
		float frame = (timecounter) * 30.0f; 
		textOverlayPool.writeText("Playing "+getAnimName(anim)+(hadToInterp ? " after interp" : ", no interp necessary"), 0.0f, 20.0f); 

		textOverlayPool.writeText("time:"+Fmt.f2(timecounter), 4,4,Color.CYAN);
		textOverlayPool.writeText("frame:"+Fmt.f2(frame), 84,4,Color.RED);

	    }

	    // The small threshold clears the new-animation flag once time has actually moved, so the
	    // end-of-animation check applies again.
	    if(timecounter > 0.00000001f) {
		gotNewAnimation = false;
	    }

	    final float animationTime = timecounter;
	    // Published for getAnimTime.
	    MAShow.publicAnimTime = animationTime;
            
	    // Visits anim in the same order init used, so the counter i lines each node up with
	    // trans[i]. The scratch objects are reused for every node instead of being allocated per
	    // joint.
	    new BaseTraversalAction() {
		Quaternion rotation = new Quaternion();
		Quaternion curRotation = new Quaternion();
		Quaternion tempQ = new Quaternion();
		Vec3 translation = new Vec3();
		Vec3 curTranslation = new Vec3();
		Vec3 tempV = new Vec3();
		
		int i = 0;
		public boolean actionImplementation(iNamedObject on) {
		    Animation animation = (Animation)on;
                    
		    if(trans[i] != null) {
			if(animation.getRotationTrack() != null) {
			    animation.getRotationTrack().getValue(animationTime,rotation);
			    Base.iTransform it = trans[i];
                           
			    if(!it.getName().equals(animation.getName())) {
				Log.println("trying to set node:"+it.getName()+" from anim val for:"+animation.getName()+"!!!");
			    }
                           
			    it.getCurrentRotation(curRotation);
                            
			    // The first sample seen for a joint seeds its blend start point.
			    if(lastRotAnim[i] == null)
				lastRotAnim[i] = new Quaternion(rotation);
                            
			    // During a blend, the pose is lastRotAnim slerped toward the target at interpVal.
			    // If that step would move the joint more than twice the per-update angular limit,
			    // and by more than 0.002 rad, the details are logged and the process exits.
			    if(interpolating) {
				//slerp from the last value toward the target and normalize
				Quaternion.slurp(lastRotAnim[i], rotation, interpVal, tempQ);
                                
				curRotation.normalize();
				tempQ.normalize();
				float actualDist = (float)Quaternion.distAngularRadians(curRotation,tempQ);
				if(actualDist > angularVelocityPerFrame*2 && actualDist > 0.002) {
				    Log.println("Angular Dist for joint "+it.getName()+" is "+actualDist+" > "+angularVelocityPerFrame+"(max)"+
						       " lastRot:"+lastRotAnim[i]+" target:"+rotation+" interpVal:"+interpVal+" current:"+curRotation+" tempQ:"+tempQ);
				    System.exit(1);
				}
				rotation.setValue(tempQ);
			    }
			    else lastRotAnim[i].setValue(rotation);
                            
			    it.setRotation(rotation);
			} 
			else { 
			    Log.println(" no rotation track on <"+animation+">");
			}
			if(animation.getTranslationTrack() != null) {
			    animation.getTranslationTrack().getValue(animationTime,translation);
			    Base.iTransform it = trans[i];

			    if(!it.getName().equals(animation.getName())) {
				Log.println("trying to set node:"+it.getName()+" from anim val for:"+animation.getName()+"!!!");
			    }
                           
			    it.getCurrentTranslation(curTranslation);

			    if(lastTransAnim[i] == null)
				lastTransAnim[i] = new Vec3(translation);
                            
			    // Translation uses the same scheme with a linear blend; here the check allows 1.1
			    // times the per-update translational limit.
			    if(interpolating) {
				//lerp from the last value toward the target
				Vec3.lerp(lastTransAnim[i], translation, interpVal, tempV);
				float actualDist = tempV.distanceFrom(curTranslation);
				if(actualDist > translationalVelocityPerFrame*1.1f) {
				    Log.println("Trans Dist for joint "+it.getName()+" is "+actualDist+" > "+translationalVelocityPerFrame+"(max)");
				    System.exit(1);
				}
				translation.setValue(tempV);
			    }
			    else lastTransAnim[i].setValue(translation);
                            
			    it.setTranslation(translation);
			}
		    }
		    
		    i++;
		    return true;
		}
	    }.applyAction(anim);   
	    
	    t++;
	}
       
	/**
	 * Walks a in init's order and compares each matched joint's current pose with its sample at
	 * animationTime. Returns {largest angular distance in radians, largest translational distance}
	 * and also leaves both in the stats fields. Joints over the per-update limit are logged.
	 */
	protected float[] getMaxDists(Animation a, final float animationTime) {
	    largestAngularDist = 0;
	    largestTranslationalDist = 0;
	    
	    new BaseTraversalAction() {
		Quaternion rotation = new Quaternion();
		Quaternion curRotation = new Quaternion();
		Vec3 translation = new Vec3();
		Vec3 curTranslation = new Vec3();
		int i = 0;
		public boolean actionImplementation(iNamedObject on) {
		    Animation animation = (Animation)on;
                    
		    if(trans[i] != null) {
			if(animation.getRotationTrack() != null) {
			    animation.getRotationTrack().getValue(animationTime,rotation);
			    Base.iTransform it = trans[i];
			    
			    if(!it.getName().equals(animation.getName())) {
				Log.println("trying to check node:"+it.getName()+" from anim val for:"+animation.getName()+"!!!");
			    }
                           
			    it.getCurrentRotation(curRotation);
			    curRotation.normalize();
			    rotation.normalize();
			    float actualDist = (float)Quaternion.distAngularRadians(curRotation,rotation);
			    if(actualDist > largestAngularDist) {
				largestAngularDist = actualDist;
			    }
                            
			    if(actualDist > angularVelocityPerFrame) {
				Log.println("Joint: "+on.getName()+" needs interp, dist="+actualDist+" maxDistFrame="+angularVelocityPerFrame);
			    } 
			}
			if(animation.getTranslationTrack() != null) {
			    animation.getTranslationTrack().getValue(animationTime,translation);
			    Base.iTransform it = trans[i];
			    if(!it.getName().equals(animation.getName())) {
				Log.println("trying to check node:"+it.getName()+" from anim val for:"+animation.getName()+"!!!");
			    }
                           
			    it.getCurrentTranslation(curTranslation);
                            
			    float dist = curTranslation.distanceFrom(translation);

			    if(dist > largestTranslationalDist) {
				largestTranslationalDist = dist;
			    }
                            
			    if(dist > translationalVelocityPerFrame) { 
				Log.println("Joint: "+on.getName()+" needs (trans) interp, dist="+dist+" maxDistFrame="+translationalVelocityPerFrame);
			    }
			}
		    }
		    
		    i++;
		    return true;
		}
	    }.applyAction(a);   

	    return new float[]{largestAngularDist,largestTranslationalDist};
	}

	/**
	 * Seconds needed to close both gaps at the configured speeds, taking the slower one: 0.2 rad
	 * at 0.1 rad/s takes 2 s, and 0.5 units at 0.5 units/s takes 1 s, so the result is 2 s.
	 */
	protected float getSafeTimeFromDists(float rotDist, float transDist) {
	    float rTime = rotDist / maxRadsSec;
	    float tTime = transDist / maxTransSec;
	    return Math.max(tTime,rTime);	    
	}
    }
}
