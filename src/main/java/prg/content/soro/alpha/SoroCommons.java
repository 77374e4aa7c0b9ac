/*
 * Holds shared static settings for the soro robot: content paths built from the robot name and rig
 * version, the face projection bounds, a default look-at target, per-animation playback settings,
 * and joint-name lists. RealTimePlayback uses eyeDeformationNodes to decide which joints it leaves
 * alone, and SoroController passes the rig paths and face_bounds to the launcher.
 */
package prg.content.soro.alpha;

import prg.innards.math.linalg.Vec3;

public class SoroCommons {
	/*This class should contain various commonly used information, such as:
	 * File locations
	 *
	 */
		
	public static final String robotName = "soro";

	public static final String baseContentPrefix = "robots/" + robotName +"/";
	public static final String rigVersion = "01";
	/**
	 * Evaluates to "robots/soro/01"; animPath, soundPath and speechPath add a subfolder with a
	 * trailing slash, e.g. "robots/soro/01/animations/".
	 */
	public static final String robotPath = baseContentPrefix + rigVersion; 
	public static final String animPath = robotPath + "/animations/";
	public static final String soundPath = robotPath + "/sounds/";
	public static final String speechPath = robotPath + "/speech/";
	public static final String IDLE_BASE = "BREATHING";

	public static final String rigFile_Light = "soroLight.x";
	public static final String rigFile_Face = "soroFaceOnly.x";
	
	public static String getRigPathLight(){
		// robotPath has no trailing slash, hence the added "/": the result is
		// "robots/soro/01/soroLight.x".
		return robotPath +"/" + rigFile_Light;		
	}
	
	public static String getRigPathFace(){
		return robotPath +"/" + rigFile_Face;		
	}
	
	// region where the robots face can be projected: left x, right x, bottom y top y
	public static final float left_bound = -6f, right_bound = 6f, bottom_bound = -3f, top_bound = 3f;
	/**
	 * Gives a region 12 units wide and 6 high centred on the origin, with the values in the order
	 * left, right, bottom, top.
	 */
	public static final float face_bounds[] = {left_bound, right_bound, bottom_bound, top_bound};
	
	public static Vec3 LOOKAT_DEFAULT_TARGET = new Vec3(0f,30f,100f);	

	
	// An enum for managing the Full range body animations
	public static enum FULLBODYANIMS {
		/**
		 * Same name as the status string AnimSequence waits for before sending the next animation;
		 * a null sound file means no file name is given for that animation.
		 */
		IDLESTILL				(0.5f, 0.1f, null, true, true),
		DANCE_BINGO			(0.6f, 0.1f, "bingo.wav", true, true),		
		FART					(0.6f, 0.1f, "fart.wav", true, true),		
		NOD						(0.7f, 0.1f, "yes1.wav", true, true),		
		SCARED					(1.0f, 0.5f, "afraid1.wav", true, true),		
		HAPPY_WIGGLE			(0.5f, 0.1f, "lalala1.wav", true, true),		
		POSE_FORWARD			(0.8f, 0.7f, null, true, true),	
		POSE_SLEEPING_SNORE		(1.0f, 0.5f, "yawn2.wav", true, true),		
		NO						(0.5f, 0.1f, "no1.wav", true, true),
		SAD						(0.8f, 0.1f, "sad1.wav", true, true),
		YAWN					(1.0f, 0.1f, "yawn1.wav", true, true),
		INTERESTED				(1.0f, 0.1f, "interested1.wav", true, true),
		EXCITED					(0.5f, 0.1f, "excited1.wav", true, true),		
		;
				
		private final float runAtSpeed;	// animation speed 0-1 real > 1 quicker < 1 slower
		private final float interpolationSpeed;  // damping speed of interpolation
		private final String soundfile;
		private final boolean doEyesLookat;
		private final boolean doTorsoLookat;

		/**
		 * The parameters take the torso flag before the eyes flag, the opposite of the field
		 * order; every entry passes true for both, so keep this order in mind when setting them
		 * differently.
		 */
		FULLBODYANIMS(float runAtSpeed, float interpolationSpeed, String soundfile, boolean doTorsoLookat, boolean doEyesLookat) {
			this.runAtSpeed = runAtSpeed;
			this.interpolationSpeed = interpolationSpeed;
			this.soundfile = soundfile;
			this.doEyesLookat = doEyesLookat;
			this.doTorsoLookat = doTorsoLookat;
		}
		
		public float getSpeed() {
			return runAtSpeed;
		}
		
		public float getInterpolationSpeed() {
			return interpolationSpeed;
		}
		
		public String getSoundfile () {
			return soundfile;
		}
		
		public boolean getDoEyesLookat () {
			return doEyesLookat;
		}	
		
		public boolean getDoTorsoLookat () {
			return doTorsoLookat;
		}
	}
	
	/**
	 * A subset of allAnimatedNodes; headAnimatedNodes keeps only faceJoint from it.
	 */
	public static String bodyAnimatedNodes[] = {"backJoint", "faceJoint", "shoulderTiltJoint", 
		"shoulderUpDownJoint", "waistJoint"};
	public static String headAnimatedNodes[] = {"faceJoint"};

	/**
	 * RealTimePlayback skips these names when collecting joints. The "_1" and "_2" sub-root names
	 * found in allAnimatedNodes are not listed here, so that playback still drives them.
	 */
	public static String eyeDeformationNodes[] = {"rightEye_vertexJoint1", "rightEye_vertexJoint2", 
		"rightEye_vertexJoint3", "rightEye_vertexJoint4", "rightEye_vertexJoint5", "rightEye_vertexJoint6", 
		"rightEye_vertexJoint7", "rightEye_vertexJoint8", "rightEye_vertexJoint9", "leftEye_vertexJoint1", 
		"leftEye_vertexJoint2", "leftEye_vertexJoint3", "leftEye_vertexJoint4", "leftEye_vertexJoint5", 
		"leftEye_vertexJoint6", "leftEye_vertexJoint7", "leftEye_vertexJoint8", "leftEye_vertexJoint9",
		"rightEye_subRootBn", "leftEye_subRootBn"};
	
	public static String allAnimatedNodes[] = {"backJoint", "faceJoint", "shoulderTiltJoint", "shoulderUpDownJoint",
		"waistJoint", "leftEye_subRootBn", "leftEye_subRootBn_1", "leftEye_subRootBn_2", "rightEye_subRootBn", "rightEye_subRootBn_1",
		"rightEye_subRootBn_2", "rightEye_vertexJoint1", "rightEye_vertexJoint2", "rightEye_vertexJoint3", "rightEye_vertexJoint4",
		"rightEye_vertexJoint5", "rightEye_vertexJoint6", "rightEye_vertexJoint7", "rightEye_vertexJoint8", "rightEye_vertexJoint9",
		"leftEye_vertexJoint1", "leftEye_vertexJoint2", "leftEye_vertexJoint3", "leftEye_vertexJoint4", "leftEye_vertexJoint5",
		"leftEye_vertexJoint6", "leftEye_vertexJoint7", "leftEye_vertexJoint8", "leftEye_vertexJoint9", "mouthLeftCornerJoint",
		"mouthLowerJoint", "mouthRightCornerJoint", "mouthRootJoint", "mouthSubRootJoint", "mouthUpperJoint"};

	
	
	/**
	 * The same mouth joints that close allAnimatedNodes.
	 */
	public static String mouthDeformationNodes[] = {"mouthLeftCornerJoint", "mouthLowerJoint", "mouthRightCornerJoint", "mouthRootJoint", "mouthSubRootJoint", "mouthUpperJoint"};

	/**
	 * IDLESTILL sits among the viseme entries as well as in FULLBODYANIMS.
	 */
	public static enum VISEMEANIMS {AA_AH, AO_AW, CH_SH_ZH, EH_AE_AY, EY, L, M_B_P, N_NG_D_Z, R_ER, IDLESTILL};	
	public static String ANIMSEQUENCE[] = {"CONFIRM"};
}
