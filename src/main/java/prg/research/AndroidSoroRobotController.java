/*
 * Runs the same launch flow as AndroidRobotController, but with a SoroMotorServer held under its
 * own type. On Android it sets up the face or body display, then creates, initialises, offsets and
 * renders the Soro motor server. On any other platform it falls back to a desktop RobotController
 * without motors. Call launch() once before using the getters.
 */
package prg.research;

import prg.content.soro.SoroMotorServer;
import prg.innards.appcore.ResourceLocator;
import prg.innards.sound.simpleplayer.BigAudioPlayer;
import prg.interfaces.software.android.media.AndroidSimpleSoundPlayer;
import prg.research.creature.BasicCreature;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;
import prg.research.motor.util.DOFManager;
import prg.research.sound.iSoundPlayer;

public class AndroidSoroRobotController {
	
 /**
  * True selects face-only display with androidRig; false shows the full robot from robotRig.
  */
 protected boolean physicalRobot = true;
	
 protected RobotController robotController;
 protected AndroidController androidController;
 
 protected BasicCreature robot;
 protected SoroMotorServer motorServer; 
 protected DualFeedbackOffsetter dualfeedback;
 protected iSoundPlayer soundPlayer;

 protected ResourceLocator.Platform platform; 

 protected DOFManager dofManager;
	
	public AndroidSoroRobotController(){	
	}
	
	/**
	 * When only the face is displayed for tega or soro, face_bounds is read at indices 0 to 3, so
	 * it needs at least four entries.
	 */
	public void launch(String robotName, String robotRig, String androidRig, float[] face_bounds, String motorConfigPath){
		
		platform = ResourceLocator.getPlatform();
		
		if(platform == ResourceLocator.Platform.ANDROID){
			androidController = new AndroidController();
			/**
			 * A physical robot displays only the face and uses the android rig;
			 * otherwise the whole robot rig is displayed.
			 */
			androidController.launch();
			androidController.setDisplayOnlyFace(physicalRobot);
			if(physicalRobot)
				androidController.setup(robotName, androidRig, face_bounds);
			else
				androidController.setup(robotName, robotRig, face_bounds);
			
			robot = androidController.getRobot();
			dofManager = androidController.getDOFManager();
			soundPlayer = new AndroidSimpleSoundPlayer();
			
			// Built after setup(), because the GL controller it takes is only created there.
			motorServer = new SoroMotorServer(androidController.getAndroidGLController());
			initMotorServer(motorConfigPath);
			
			androidController.installMotorRenderer(motorServer);
			
		} else{
			// Non-Android path: motorServer and dualfeedback stay null and motorConfigPath is
			// unused.
			robotController = new RobotController();
			robotController.launch();
			
			robotController.setup(robotName, robotRig);
			
			robot = robotController.getRobot();
			dofManager = robotController.getDOFManager();
			soundPlayer = new BigAudioPlayer();
		}
	}
	
	private void initMotorServer (String motorConfigPath){
		
		// The remote data source is switched off before initialize() loads the configuration at
		// motorConfigPath.
		motorServer.setRemoteDataSource(false);
		motorServer.initialize(motorConfigPath);
		
		// The offset comes after initialize(), so it works on the loaded configuration.
		// Cast through Object, so that a desktop JVM checking this class need not load
		// SoroMotorServer, an Android touch listener.
		dualfeedback = new DualFeedbackOffsetter((MotorServer) (Object) motorServer);
		dualfeedback.performOffset(); 
	}
	
	
	public ResourceLocator.Platform getPlatform(){
		return platform;
	}
	
	public DOFManager getDOFmanager(){
		return dofManager;
	}
}
