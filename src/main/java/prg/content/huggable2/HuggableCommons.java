/*
 * Gathers static settings for the robot's animation layer: content paths, face bounds, default
 * look and point targets, per-animation playback settings and named lists of rig nodes. The path
 * strings chain from baseContentPrefix, so changing rigVersion moves robotPath, animPath,
 * soundPath, speechPath and both rig paths together. HuggableController reads face_bounds and the
 * rig paths at launch, fills its animation menu from FULLBODYANIMS and seeds its look and point
 * inputs from the default targets.
 */
package prg.content.huggable2;

import prg.innards.math.linalg.Vec3;

/**
 * A centralized place for the various constants, etc that define the Huggable.
 */
public class HuggableCommons {
	
	public static final String robotName = "huggable";
	
	public static final String baseContentPrefix = "robots/huggable2/";		
	
	public static final String rigVersion = "01";
		
	/**
	 * The prefix already ends in a slash, so this gives "robots/huggable2/01", and animPath
	 * becomes "robots/huggable2/01/animations/".
	 */
	public static final String robotPath = baseContentPrefix + rigVersion;
	
	public static final String animPath = robotPath + "/animations/";

	public static final String soundPath = robotPath + "/sounds/";
	
	public static final String speechPath = robotPath + "/speech/";
	
	public static final String imagePath = baseContentPrefix + "/images/";
	
	public static final String IDLE_BASE = "IDLE";
	
	public static final String rigFile_Light = "huggableLight.x";
		
	public static final String rigFile_Face = "huggableFaceOnly.x";
				
	/**
	 * Builds the path at call time, e.g. "robots/huggable2/01/huggableLight.x"; getRigPathFace
	 * does the same with huggableFaceOnly.x.
	 */
	public static String getRigPathLight() { return robotPath + "/" + rigFile_Light; }
	
	public static String getRigPathFace() { return robotPath + "/" + rigFile_Face; }
	
	
	// Huggable oriented face boundaries
	public static final float left_bound = -6;
	
	public static final float right_bound = 6;
	
	public static final float bottom_bound = -3;
	
	public static final float top_bound = 3;
	
	
	
	
	/**
	 * Each constant carries a playback speed, an interpolation speed, an optional sound file and
	 * two lookat flags. Most run at 1.0 with interpolation 0.1. IDLE_STILL, BLANK, FATIGUE,
	 * STRESSED and FRIGHTENED run at 0.5 and CALM at 0.3. ELATED runs at 0.3 with interpolation
	 * 0.3, the only interpolation other than 0.1.
	 */
	public enum FULLBODYANIMS {
		
		// single animations		
		IDLE_STILL(	0.5f,	0.1f, null,	true, true),
		
		INTRODUCTION_BIG(1.0f,0.1f,null,true, true),
		INTRODUCTION_SMALL(1.0f,0.1f,null,true, true),

		WAVE(1.0f, 0.1f, null, true, true),
		
		NOD_BIG(1.0f, 0.1f, null, true, true),
		NOD_SMALL(1.0f, 0.1f, null, true, true),

		NO_BIG(1.0f, 0.1f, null, true, true),
		NO_SMALL(1.0f, 0.1f, null, true, true),
		
		HEY_YOU(1.0f, 0.1f, null, true, true),
		QUESTION(1.0f, 0.1f, null, true, true),
		THINK(1.0f, 0.1f, null, true, true),

		BOW_BIG(1.0f, 0.1f, null, true, true),
		BOW_SMALL(1.0f, 0.1f, null, true, true),

		LAUGH_BIG(1.0f, 0.1f, null, true, true),
		LAUGH_SMALL(1.0f, 0.1f, null, true, true),
		
		EWWW(1.0f, 0.1f, null, true, true),
		/**
		 * This is the only constant with a sound file; every other constant passes null, so
		 * getSoundfile returns null for them.
		 */
		FART(1.0f, 0.1f, "MOTION_FART_BIG.wav", true, true),
		
		HIGHFIVE_BIG(1.0f,0.1f, null, true, true),
		HIGHFIVE_SMALL(1.0f, 0.1f, null, true, true),
		CLAPPING(1.0f, 0.1f, null, true, true),

		FRANTIC(1.0f, 0.1f, null, true, true),
		EXCITED(1.0f , 0.1f, null, true, true),
		ELATED(0.3f, 0.3f, null, true, true),
		HAPPY(1.0f, 0.1f, null, true, true),
		CONTENT(1.0f, 0.1f, null, true, true),
		RELAXED(1.0f , 0.1f, null, true, true),

		BLANK(0.5f, 0.1f, null, true, true),
		CALM(0.3f, 0.1f, null, true, true),
		
		FATIGUE(0.5f,0.1f, null, true, true),
		ANGRY(1.0f,0.1f, null, true, true),
		STRESSED(0.5f,0.1f, null, true, true),
		FRIGHTENED(0.5f, 0.1f, null, true, true),
		
		NERVOUS(1.0f,0.1f, null, true, true);
		
		private final float runAtSpeed;
		private final float interpolationSpeed;
		private final String soundfile;
		private final boolean doEyesLookat;
		private final boolean doTorsoLookat;
		
		/**
		 * Takes the torso flag before the eyes flag, the reverse of the field order, so new
		 * constants must put doTorsoLookat fourth. Every constant passes true for both flags, so
		 * the order does not change current values.
		 */
		private FULLBODYANIMS(float runAtSpeed,float interpolationSpeed, String soundfile, boolean doTorsoLookat, boolean doEyesLookat) {
			this.runAtSpeed = runAtSpeed;
			this.interpolationSpeed = interpolationSpeed;
			this.soundfile = soundfile;
			this.doEyesLookat = doEyesLookat;
			this.doTorsoLookat = doTorsoLookat;
		}
		public float getSpeed() { return runAtSpeed; }
		public float getInterpolationSpeed() { return interpolationSpeed; }
		public String getSoundfile() { return soundfile; }
		public boolean getDoEyesLookat() {  return doEyesLookat; }		
		public boolean getDoTorsoLookat() { return doTorsoLookat; }
	}
	
	
	
	
	
	
	
	
	
	
/**
 * Packs the bounds as {left, right, bottom, top} = {-6, 6, -3, 3}, a range 12 wide and 6 tall
 * centred on zero. HuggableController hands this array to its superclass, so keep this order when
 * editing.
 */
public static final float[] face_bounds = {left_bound, right_bound, bottom_bound, top_bound};
	
	/**
	 * Both default targets sit at (0, 0, 200) but are separate Vec3 objects, and neither field is
	 * final.
	 */
	public static Vec3 LOOKAT_DEFAULT_TARGET = new Vec3(0, 0, 200);
	
	public static Vec3 POINTAT_DEFAULT_TARGET = new Vec3(0, 0, 200);
	
	/**
	 * Thirteen body joints in alphabetical order; headTilt and headUpDown are the only names
	 * without the Bn suffix.
	 */
	public static String[] bodyAnimatedNodes = {
		"headTilt",
		"headUpDown",
		"hipBn",
		"leftEarFlapBn",
		"leftElbowBn",
		"leftShoulderRotateBn",
		"leftShoulderUpDownBn",
		"neckRotateBn",
		"rightEarFlapBn",
		"rightElbowBn",
		"rightShoulderRotateBn",
		"rightShoulderUpDownBn",
		"snoutUpDownBn"
	};
	
	/**
	 * Holds thirty-seven head nodes: the thirty iris and eyelid nodes of eyeDeformationNodes, plus
	 * centerHeadBn, eyesRootBn, faceRootBn, both eye roots, rootBn and subRootBn.
	 */
	public static String[] headAnimatedNodes = {
		"centerHeadBn",		
		"eyesRootBn",		
		"faceRootBn",		
		"leftEyeRootBn",
		"leftIrisBottomLeftBn",		
		"leftIrisBottomRightBn",		
		"leftIrisRootBn",		
		"leftIrisTopLeftBn",
		"leftIrisTopRightBn",		
		"leftLowerEyelidBottomLeftBn",		
		"leftLowerEyelidBottomRightBn",
		"leftLowerEyelidRootBn",
		"leftLowerEyelidTopLeftBn",
		"leftLowerEyelidTopRightBn",
		"leftUpperEyelidBottomLeftBn",
		"leftUpperEyelidBottomRightBn",
		"leftUpperEyelidRootBn",
		"leftUpperEyelidTopLeftBn",
		"leftUpperEyelidTopRightBn",
		"rightEyeRootBn",
		"rightIrisBottomLeftBn",
		"rightIrisBottomRightBn",
		"rightIrisRootBn",
		"rightIrisTopLeftBn",
		"rightIrisTopRightBn",
		"rightLowerEyelidBottomLeftBn",
		"rightLowerEyelidBottomRightBn",
		"rightLowerEyelidRootBn",
		"rightLowerEyelidTopLeftBn",
		"rightLowerEyelidTopRightBn",
		"rightUpperEyelidBottomLeftBn",
		"rightUpperEyelidBottomRightBn",
		"rightUpperEyelidRootBn",
		"rightUpperEyelidTopLeftBn",
		"rightUpperEyelidTopRightBn",
		"rootBn",
		"subRootBn"
	};
	
	
	/**
	 * Five iris and ten eyelid nodes per eye, thirty in all, each also in headAnimatedNodes.
	 */
	public static String[] eyeDeformationNodes = {
		"leftIrisBottomLeftBn",		
		"leftIrisBottomRightBn",		
		"leftIrisRootBn",		
		"leftIrisTopLeftBn",
		"leftIrisTopRightBn",		
		"leftLowerEyelidBottomLeftBn",		
		"leftLowerEyelidBottomRightBn",
		"leftLowerEyelidRootBn",
		"leftLowerEyelidTopLeftBn",
		"leftLowerEyelidTopRightBn",
		"leftUpperEyelidBottomLeftBn",
		"leftUpperEyelidBottomRightBn",
		"leftUpperEyelidRootBn",
		"leftUpperEyelidTopLeftBn",
		"leftUpperEyelidTopRightBn",
		"rightIrisBottomLeftBn",
		"rightIrisBottomRightBn",
		"rightIrisRootBn",
		"rightIrisTopLeftBn",
		"rightIrisTopRightBn",
		"rightLowerEyelidBottomLeftBn",
		"rightLowerEyelidBottomRightBn",
		"rightLowerEyelidRootBn",
		"rightLowerEyelidTopLeftBn",
		"rightLowerEyelidTopRightBn",
		"rightUpperEyelidBottomLeftBn",
		"rightUpperEyelidBottomRightBn",
		"rightUpperEyelidRootBn",
		"rightUpperEyelidTopLeftBn",
		"rightUpperEyelidTopRightBn"
	};
	
	
	/**
	 * Same as eyeDeformationNodes but without leftIrisRootBn and rightIrisRootBn, leaving
	 * twenty-eight nodes.
	 */
	public static String[] blinkNodes = {
		"leftIrisBottomLeftBn",		
		"leftIrisBottomRightBn",		
		"leftIrisTopLeftBn",
		"leftIrisTopRightBn",		
		"leftLowerEyelidBottomLeftBn",		
		"leftLowerEyelidBottomRightBn",
		"leftLowerEyelidRootBn",
		"leftLowerEyelidTopLeftBn",
		"leftLowerEyelidTopRightBn",
		"leftUpperEyelidBottomLeftBn",
		"leftUpperEyelidBottomRightBn",
		"leftUpperEyelidRootBn",
		"leftUpperEyelidTopLeftBn",
		"leftUpperEyelidTopRightBn",
		"rightIrisBottomLeftBn",
		"rightIrisBottomRightBn",
		"rightIrisTopLeftBn",
		"rightIrisTopRightBn",
		"rightLowerEyelidBottomLeftBn",
		"rightLowerEyelidBottomRightBn",
		"rightLowerEyelidRootBn",
		"rightLowerEyelidTopLeftBn",
		"rightLowerEyelidTopRightBn",
		"rightUpperEyelidBottomLeftBn",
		"rightUpperEyelidBottomRightBn",
		"rightUpperEyelidRootBn",
		"rightUpperEyelidTopLeftBn",
		"rightUpperEyelidTopRightBn"
	};
	
	/**
	 * The three shoulder and elbow joints of each arm, all taken from bodyAnimatedNodes.
	 */
	public static String[] pointAtNodes = {
		"leftElbowBn",
		"leftShoulderRotateBn",
		"leftShoulderUpDownBn",
		"rightElbowBn",
		"rightShoulderRotateBn",
		"rightShoulderUpDownBn"
	};
	
	
	
	/**
	 * Holds fifty-one names: every entry of bodyAnimatedNodes and headAnimatedNodes once each,
	 * plus torsoCenterBn, which appears in no other list. A node added to a smaller list must also
	 * be added here by hand.
	 */
	public static String[] allAnimatedNodes = {		
		"centerHeadBn",
		"eyesRootBn",
		"faceRootBn",
		"headTilt",
		"headUpDown",
		"hipBn",
		"leftEarFlapBn",
		"leftElbowBn",
		"neckRotateBn",
		"rightEarFlapBn",
		"rightElbowBn",
		"rootBn",
		"snoutUpDownBn",
		"subRootBn",
		"torsoCenterBn",
		"leftEyeRootBn",
		"leftIrisBottomLeftBn",		
		"leftIrisBottomRightBn",		
		"leftIrisRootBn",		
		"leftIrisTopLeftBn",
		"leftIrisTopRightBn",		
		"leftLowerEyelidBottomLeftBn",		
		"leftLowerEyelidBottomRightBn",
		"leftLowerEyelidRootBn",
		"leftLowerEyelidTopLeftBn",
		"leftLowerEyelidTopRightBn",
		"leftShoulderRotateBn",
		"leftShoulderUpDownBn",
		"leftUpperEyelidBottomLeftBn",
		"leftUpperEyelidBottomRightBn",
		"leftUpperEyelidRootBn",
		"leftUpperEyelidTopLeftBn",
		"leftUpperEyelidTopRightBn",
		"rightEyeRootBn",
		"rightIrisBottomLeftBn",
		"rightIrisBottomRightBn",
		"rightIrisRootBn",
		"rightIrisTopLeftBn",
		"rightIrisTopRightBn",
		"rightLowerEyelidBottomLeftBn",
		"rightLowerEyelidBottomRightBn",
		"rightLowerEyelidRootBn",
		"rightLowerEyelidTopLeftBn",
		"rightLowerEyelidTopRightBn",
		"rightShoulderRotateBn",
		"rightShoulderUpDownBn",
		"rightUpperEyelidBottomLeftBn",
		"rightUpperEyelidBottomRightBn",
		"rightUpperEyelidRootBn",
		"rightUpperEyelidTopLeftBn",
		"rightUpperEyelidTopRightBn"
	};
	
	/**
	 * A single node, also listed in bodyAnimatedNodes.
	 */
	public static String[] mouthDeformationNodes = {
		"snoutUpDownBn"
	};

	
	
	/**
	 * These are plain strings, so nothing checks them against FULLBODYANIMS at compile time.
	 */
	public static String[] ANIMSEQUENCE = {
			"INTRODUCTION_BIG",
			"MAD_BIG"
			};



	
	
	
	
	
	
	
	
}
