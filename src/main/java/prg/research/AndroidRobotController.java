/*
 * Brings up a robot on whichever platform ResourceLocator reports. On Android it builds an
 * AndroidController, then a TegaMotorServer bound to that controller's GL view; it initialises and
 * offsets the motor server and hooks it to the DOFManager through a motor renderer. On other
 * platforms it builds a desktop RobotController with no motor server. launch() must run once
 * before the getters return anything but null.
 */
package prg.research;

import prg.content.tega.alpha.TegaMotorServer;
import prg.innards.appcore.ResourceLocator;
import prg.innards.sound.simpleplayer.BigAudioPlayer;
import prg.interfaces.software.android.media.AndroidSimpleSoundPlayer;
import prg.research.creature.BasicCreature;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;
import prg.research.motor.util.DOFManager;
import prg.research.sound.iSoundPlayer;

public class AndroidRobotController {
	
 /**
  * Chooses both the display mode and the rig: true shows only the face and loads androidRig, false
  * shows the whole body from robotRig.
  */
 protected boolean physicalRobot = true;
	
 protected RobotController robotController;
 protected AndroidController androidController;
 
 protected BasicCreature robot;
 protected MotorServer motorServer; 
 protected DualFeedbackOffsetter dualfeedback;
 protected iSoundPlayer soundPlayer;

 protected ResourceLocator.Platform platfrom; 

 protected DOFManager dofManager;
	
	public AndroidRobotController(){	
	}
	
	public void launch(String robotName, String robotRig, String androidRig, float[] face_bounds, String motorConfigPath){
		
		platfrom = ResourceLocator.getPlatform();
		
		if(platfrom == ResourceLocator.Platform.ANDROID){
			androidController = new AndroidController();
			/**
			 * A physical robot displays only the face and uses the android rig;
			 * otherwise the whole robot rig is displayed.
			 */
			androidController.launch();
			// Set before setup(), because setup() reads displayOnlyFace to choose between the
			// face-mounted and touch-sphere cameras.
			androidController.setDisplayOnlyFace(physicalRobot);
			if(physicalRobot)
				androidController.setup(robotName, androidRig, face_bounds);
			else
				androidController.setup(robotName, robotRig, face_bounds);
			
			robot = androidController.getRobot();
			dofManager = androidController.getDOFManager();
			soundPlayer = new AndroidSimpleSoundPlayer();
			
			// Created after setup(), because it needs the GL controller that setup() builds. Cast
			// through Object, so that a desktop JVM checking this class need not load
			// TegaMotorServer, an Android touch listener.
			motorServer = (MotorServer) (Object) new TegaMotorServer(androidController.getAndroidGLController());
			// motorServer must be assigned before this call, because initMotorServer() uses it
			// directly.
			initMotorServer(motorConfigPath);
			
			androidController.installMotorRenderer(motorServer);
			
		} else{
			// On this path androidRig, face_bounds and motorConfigPath are ignored, and
			// motorServer and dualfeedback stay null.
			robotController = new RobotController();
			robotController.launch();
			
			robotController.setup(robotName, robotRig);
			
			robot = robotController.getRobot();
			dofManager = robotController.getDOFManager();
			soundPlayer = new BigAudioPlayer();
		}
	}
	
	private void initMotorServer (String motorConfigPath){
		
		motorServer.setRemoteDataSource(false);
		motorServer.initialize(motorConfigPath);
		
		dualfeedback = new DualFeedbackOffsetter(motorServer);
		dualfeedback.performOffset(); 
	}
	
	
	public ResourceLocator.Platform getPlatform(){
		return platfrom;
	}
	
	public DOFManager getDOFmanager(){
		return dofManager;
	}
}
