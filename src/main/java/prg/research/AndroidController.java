package prg.research;

import android.content.pm.ActivityInfo;
import zaltefen.platform.android.ui.AndroidTextLabel;
import zaltefen.platform.android.ui.AndroidWindow;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import prg.innards.Clock;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.ShutdownHook;
import prg.innards.appcore.android.AndroidMainActivity;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.FaceMountedCameraCalculator;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.iNamedObject;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.util.log.impl.FileLogger;
import prg.interfaces.software.android.graphics.AndroidBasicGeometry;
import prg.interfaces.software.android.graphics.AndroidGLController;
import prg.interfaces.software.android.graphics.AndroidGLLight;
import prg.interfaces.software.android.graphics.AndroidMaterials;
import prg.interfaces.software.android.graphics.AndroidSkinningFactory;
import prg.interfaces.software.android.graphics.AndroidTextureUtils;
import prg.interfaces.software.android.graphics.AndroidTouchSphereCamera;
import prg.research.creature.BasicCreature;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.LocalMotorRenderer;

/**
 * This serves as Android's version of the RobotController. 
 * This controller will instantiate all of the basics for the
 * screen to control the Android device. If set to display only the face
 *  it will display the face w/o the entire background
 *  and with a face mounted camera instead of a touch sphere camera.
 * 
 * UNLIKE the RobotController it does not store its own motor server implementation;
 * each robot's controller instantiates its own motor server.
 *  
 * It can also redirect System.out and System.err to a log file
 * in the resource directories of the android env.
 *  
 * Supported robot names: tega, soro, or huggable
 */

public class AndroidController implements iUpdateable{

	/**
	 * When true, setup() redirects System.out and System.err into a log file until the JVM exits.
	 */
	protected boolean sysoutLogger = true;  //this will write all Sysout to a log file
	
	protected boolean ONSCREEN_DEBUG = false; //will output fps info on the display (mainly for debugging use)
	
	protected AndroidTextLabel versionLabel ;
	protected AndroidTextLabel updateLabel ;
	
	protected boolean displayOnlyFace = true; //for physicalRobot
	protected FaceMountedCameraCalculator faceMount;
	
	protected AndroidGLController glController;

	protected BasicHierarchy renderHierarchy;
	protected BasicHierarchy calcHierarchy; 
	
	protected DOFManager dofManager;
	
	protected BasicCreature robot;
	
	protected Clock clock; 
	
	/**
	 * These flags and renderEvery are read in setup(), so they must be set before it runs.
	 */
	protected boolean synchronousRender = true; 
	
	//this stuff is only used for ASYNC Rendering
	protected ArrayList<Base.iTransform> nodesInMainHierarchy;
	/**
	 * Parallel lists: each index holds a render-hierarchy transform and the calc-hierarchy node
	 * with the same name.
	 */
	protected ArrayList<Base.iTransform> nodesInRenderHierarchy;
	protected BasicSceneList calcSceneList;
	
	protected int renderEvery = 1 ; 
	
	public AndroidController() {
	}
	
	public void launch(){
	}
	
	public void setup(final String robotName, String rigPath, float[] face_bounds){
		
		// The original streams are kept so the shutdown hook can restore them after redirection.
		final PrintStream oldOut = System.out;
		final PrintStream oldErr = System.err;
		
		if(sysoutLogger){ //best to only enable this while debugging
			try{
				FileLogger fileLogger = new FileLogger(ResourceLocator.getPathForResource("robots/tega/") + "/Log.txt");
				// If the logger cannot be created, output stays on the original streams and the
				// restore hook is still registered.
				System.setErr(fileLogger.getPrintstream());
				System.setOut(fileLogger.getPrintstream());
			}
			
			catch(FileNotFoundException e){
				System.out.println("ERROR: Cannot initialize network file logger");
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				System.out.println("ERROR: Unsupported Encoding Exception");
				e.printStackTrace();
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			// Printed first so each run in the log file starts with a timestamp.
			String dateTime = df.format(cal.getTime());
			System.out.println(dateTime);
			//reset when exit	
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(){
				public void safeRun(){
					System.setErr(oldErr);
					System.setOut(oldOut);
				}
			});	
		}		
		
		//Setup OpenGL
		glController = new AndroidGLController(this.synchronousRender, renderEvery, displayOnlyFace);
		glController.getRootSceneList().addChild(new AndroidGLLight("light"));
		
		AndroidWindow mainWin = new AndroidWindow("main gl");
		
		if(ONSCREEN_DEBUG){
			//set up scene version/fps display
			versionLabel = new AndroidTextLabel("GL:-----");
			updateLabel = new AndroidTextLabel("Main:-----");
			
			mainWin.addView(versionLabel);
			mainWin.addView(updateLabel);
		}
		mainWin.addView(glController);
		renderHierarchy = new BasicHierarchy("Render hierarchy");
		// The calc hierarchy exists only in asynchronous mode. Elsewhere it stays null, so every
		// use must be guarded by !synchronousRender.
		if(!synchronousRender){
			calcHierarchy = new BasicHierarchy("Calc hierarchy");
		}
		
		AndroidBasicGeometry basicGeometry = new AndroidBasicGeometry("android geom");
		AndroidMaterials androidMaterials = new AndroidMaterials();
		AndroidSkinningFactory basicSkinning = new AndroidSkinningFactory(basicGeometry, glController.getSceneList());
		//Reads the DirectX rig file
		DirectXReader reader; 
			reader = new DirectXReader(renderHierarchy, basicGeometry, androidMaterials, basicSkinning);
		reader.loadFile(rigPath);
		//Once loaded, have to initialize the resources
		AndroidTextureUtils.setRepeatMode(basicGeometry);
		glController.getSceneList().addChild(renderHierarchy);
		glController.getSceneList().addChild(basicGeometry);			
		// Runs the scene list once through the post-transform pass, so the loaded hierarchy is
		// updated before it is copied and before joints are looked up below.
		glController.getSceneList().updateUpToAndIncluding(glController.getSceneList().requestStandardPass(Base.pass_postTransform));
		if(!synchronousRender){ //the calc hierarchy is a copy of the render hierarchy
			calcSceneList = new BasicSceneList();
			// The copy is taken after that update, so both hierarchies start from the same pose.
			calcHierarchy.setRoot(HierarchyUtils.copyHierarchy(renderHierarchy.getRoot()));
			calcSceneList.addChild( calcHierarchy );
		}	
		
		//Creates the robot on the hierarchy that is animated
		if(synchronousRender){
			 // The creature drives whichever hierarchy the DOFs act on: render when synchronous,
			 // calc otherwise.
			 robot = new BasicCreature(robotName,
					new WritableDataRecord(robotName+"DR"), 
					renderHierarchy.getRoot());
		} else{
		robot = new BasicCreature(robotName,
					new WritableDataRecord(robotName+"DR"), 
					calcHierarchy.getRoot());
		}
		// Both camera setups read robot.getName(), so this must come after the robot is created.
		if(displayOnlyFace)
			initFaceCam(face_bounds);
		else {
			initTouchSphereCam();
		}
		
		final AutoDOFConfigurator dofConfig;
		if(synchronousRender)
			dofConfig = AutoDOFConfigurator.getInstance(rigPath, renderHierarchy );
		else
			dofConfig = AutoDOFConfigurator.getInstance(rigPath, calcHierarchy );
		
		IndirectyLoader.registerWithRegistry();

		
		if(synchronousRender){
			this.dofManager = dofConfig.createDOFManager(renderHierarchy);
		}
		else{
			this.dofManager = dofConfig.createDOFManager(calcHierarchy);
		}
		//When asynchronous, pair each transform node with its counterpart of the same name in the calc hierarchy
		if(!synchronousRender){
			
			nodesInMainHierarchy = new ArrayList<Base.iTransform>();
			nodesInRenderHierarchy = new ArrayList<Base.iTransform>();
		
			// Walks the render hierarchy and pairs each transform with its namesake in the calc
			// hierarchy. update() relies on both lists having the same length and order.
			new BaseTraversalAction(){
				protected boolean actionImplementation( iNamedObject node){
					if(node instanceof Base.iTransform){
						nodesInRenderHierarchy.add((Base.iTransform)node);
						nodesInMainHierarchy.add((Base.iTransform)FindByName.findFirst(node.getName(), calcHierarchy.getRoot()));
					}
					return true;
				}
			}.applyAction(renderHierarchy);
		}
	
		// A step of 0.0166 is about 1/60 s, the same step RobotController gives World.TIMESTEP.
		clock = new Clock(0f, 0.0166f);
		
		// Registered last, because update() uses the clock, robot and glController built above.
		Launcher.getLauncher().registerUpdateable(this);
	}
	
	public BasicHierarchy getHierarchy(){
		return renderHierarchy;
	}
	
	public BasicCreature getRobot(){
		return robot;
	}
	
	public DOFManager getDOFManager(){
		return dofManager;
	}
	
	/**
	 * Call only after setup(), which creates dofManager and, when asynchronous, calcSceneList. In
	 * async mode the renderer runs when update() updates calcSceneList.
	 */
	public void installMotorRenderer(LocalMotorRenderer.iMotorServer motorServer){
		LocalMotorRenderer localRenderer = new LocalMotorRenderer("LocalRender", motorServer, dofManager);
		if(synchronousRender){
			glController.getSceneList().addChild(localRenderer);
		} else {
			calcSceneList.addChild(localRenderer);
		}
	}
	
	protected void initFaceCam(float[] face_bounds){
		AndroidMainActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		
		// The robot name must be tega, soro or huggable; any other name leaves faceMount unset for
		// the calls below.
		if(robot.getName().equals("tega") || robot.getName().equals("soro")){
			Base.iTransform faceMountBn = (Base.iTransform) FindByName.findFirst("faceJoint", synchronousRender ? renderHierarchy.getRoot() : calcHierarchy.getRoot());
			Base.iTransform forwardDirBn = (Base.iTransform) FindByName.findFirst("eyeRootJoint", synchronousRender ? renderHierarchy.getRoot() : calcHierarchy.getRoot());	
			faceMount = new FaceMountedCameraCalculator(faceMountBn, forwardDirBn, new Vec3(0f,1.0f,0f));

			// For tega and soro, face_bounds needs at least four entries. The huggable branch does
			// not read it.
			faceMount.setOrthoBounds(face_bounds[0], face_bounds[1], face_bounds[2], face_bounds[3]);
		} else if(robot.getName().equals("huggable")){
			Base.iTransform faceMountBn = (Base.iTransform) FindByName.findFirst("faceRootBn", synchronousRender ? renderHierarchy.getRoot() : calcHierarchy.getRoot());
			// Huggable has no forward-direction joint here, so fixed direction vectors are passed
			// instead.
			faceMount = new FaceMountedCameraCalculator(faceMountBn, new Vec3(0f,-1.0f,0f), new Vec3(0f,0f,1f));
		}
		faceMount.setAndroidCamera(glController.getCamera());
		glController.getRootSceneList().addChild(faceMount);
		
		glController.getCamera().setNear(0);
		glController.getCamera().setFar(1000f);
		
		faceMount.enable();
	}
	
	protected void initTouchSphereCam(){

		glController.getCamera().setFOV(30);
		glController.getCamera().setIsOrtho(false);
		glController.getCamera().setFar(3000f);
		glController.getCamera().setNear(1f);
		
		if(robot.getName().equals("tega") || robot.getName().equals("soro")){
			glController.setOnTouchListener(new AndroidTouchSphereCamera(glController.getCamera(), new Vec3(0,20,6), 60));
		} else if(robot.getName().equals("huggable")){
			glController.setOnTouchListener(new AndroidTouchSphereCamera(glController.getCamera(), new Vec3(0,15,6), 70));
		}
	}

	/**
	 * A value of 0 means no reporting window has started yet.
	 */
	long lastPrintMS;
	int updates;
	
	public void update(){
		
		long curTime = System.currentTimeMillis();
		// The first call seeds the window, so the first report covers about one second rather than
		// the time since the epoch.
		if(lastPrintMS == 0) lastPrintMS = curTime;
		if(curTime - lastPrintMS > 1000){
			
			// For example, 45 updates over 1500 ms gives 45 / 1.5 = 30.
			float fps = updates / ((curTime - lastPrintMS) / 1000.0f);
			// This is 1 / interval. For example, an interval of 0.02 prints 50.
			System.out.println("Main: " + fps + " with the desire set at: "+(1.0 / Launcher.getLauncher().getMainTimerInterval()));
			lastPrintMS = curTime;
			updates = 0;
			
			if(glController.getGLVersion() != null){
				System.out.println(glController.getGLVersion() + " fps: " + glController.getFPS());
			}
			if(ONSCREEN_DEBUG){
				// The labels exist only if ONSCREEN_DEBUG was true during setup().
				updateLabel.setText("Main: " + fps + " fps, desired: " + (1.0 / Launcher.getLauncher().getMainTimerInterval()));
				versionLabel.setText(glController.getGLVersion() + " fps: " + glController.getFPS());
			}
			
			
		}
		updates++;
		
		clock.update();

		robot.update();
		
		if(!synchronousRender){
			// Scratch values, reused for every node in the loop.
			Quaternion q = new Quaternion();
			Vec3 v = new Vec3();
			calcSceneList.update();
			
			//copy the calculated pose into the render hierarchy
			if(glController.obtainHierarchyUpdateLock()){
				for(int i = 0; i < nodesInMainHierarchy.size(); i++){
					Base.iTransform renderNode = nodesInRenderHierarchy.get(i);
					Base.iTransform mainNode = nodesInMainHierarchy.get(i);
					
					mainNode.getCurrentRotation(q);
					mainNode.getCurrentTranslation(v);
					
					renderNode.setRotation(q);
					renderNode.setTranslation(v);
				}
				glController.releaseHierarchyUpdateLock();
			}
		}
		
		glController.update();
	}
	
	public AndroidGLController getAndroidGLController(){
		return glController;
	}
	/**
	 *  Sets whether only the face is displayed (face mounted camera) or the whole robot (touch sphere camera).
	 *  Note: It's best to set this setting before setup!
	 * @param physicalRobotOrNot
	 */
	public void setDisplayOnlyFace(boolean physicalRobotOrNot){
		displayOnlyFace = physicalRobotOrNot;
	}
	
}
