/*
 * Gathers constants for the tega robot in one class: content path strings built from a prefix and
 * a rig version, rig file names, two-dimensional bounds, per-animation playback settings, viseme
 * names, lists of rig bone names and an ordered list of animation names. Every member is static,
 * so callers read the fields and call the two path getters without an instance. Several groups
 * refer to each other only by string or constant name: IDLE_BASE, VISEMEANIMS and ANIMSEQUENCE all
 * name FULLBODYANIMS constants, and allAnimatedNodes holds every bone named in the smaller lists.
 */
package prg.content.tega.alpha;

import prg.innards.math.linalg.Vec3;

/**
 * This class is a bit of a hack where we put all things that the Tega robot needs into a single place.
 */

public class TegaCommons {

	//We need a place to specify names for the robot and its parts.
	public static final String robotName = "tega";
	
	/**
	 * The prefix ends with a slash and rigVersion is appended without one, so robotPath is
	 * "robots/tega/01".
	 */
	public static final String baseContentPrefix = "robots/tega/";
	public static final String rigVersion = "01";

	public static final String robotPath = baseContentPrefix + rigVersion;
	public static final String animPath = robotPath + "/animations/";
	/**
	 * The sound file names in FULLBODYANIMS have no directory part; joined to this prefix,
	 * "fart.wav" gives "robots/tega/01/sounds/fart.wav".
	 */
	public static final String soundPath = robotPath + "/" + "sounds/";
	public static final String speechPath = robotPath + "/" + "speech/";
	
	/**
	 * Builds "robots/tega/01/tegaLight.x". The file name is a compile-time constant, so its later
	 * declaration does not matter here.
	 */
	public static String getRigPathLight(){return robotPath + "/" + rigFile_Light;}

	public static String getRigPathFace(){return robotPath + "/" + rigFile_Face;}
	
	/**
	 * Matches the FULLBODYANIMS.BREATHING constant name, so FULLBODYANIMS.valueOf accepts it;
	 * renaming that constant breaks the match without a compile error.
	 */
	public static final String IDLE_BASE = "BREATHING";

	public static final String rigFile_Light = "tegaLight.x";
	public static final String rigFile_Face = "tegaFaceOnly.x";
	
	/**
	 * The same four values appear in face_bounds, and changing one set does not update the other.
	 */
	public static final float left_bound = -6;
	public static final float right_bound = 6;
	public static final float bottom_bound = -3;
	public static final float top_bound = 3;

	/**
	 * Each entry gives playback speed, interpolation speed, a sound file name or null for none,
	 * then the torso and eye look-at flags. Each SILENT_ entry repeats the speeds of its sounded
	 * counterpart with a null sound. SILENT_LAUGH alone turns torso look-at off.
	 */
	public enum FULLBODYANIMS {

		//								Runs at: Interp: 	Sound File						Torso	Eyes
		IDLESTILL					(0.5f,	0.1f,	null,							true,	true),
		SILENT_CONFIRM				(0.5f,	0.1f,	null,							true,	true),
		SILENT_FART					(0.6f,	0.1f,	null,							true,	true),
		SILENT_LEFTRIGHTLOOKING		(0.6f,	0.1f,	null,							true,	true),
		SILENT_NOD					(0.7f,	0.1f,	null,							true,	true),
		SILENT_BOUNCINGTILT			(1f,	0.1f,	null,							true,	true),
		SILENT_SCARED				(1f,	0.5f,	null,							true,	true),
		SILENT_HAPPY_DANCE			(0.5f,	0.1f,	null,							true,	true),
		SILENT_HAPPY_WIGGLE			(0.5f,	0.1f,	null,							true,	true),
		SILENT_SWIPE_STAGERIGHT		(0.6f,	0.1f,	null,							true,	true),
		SILENT_AGREEMENT			(0.5f,	0.1f,	null,							true,	true),
		SILENT_YES					(0.8f,	0.1f,	null,							true,	true),
		SILENT_NO					(0.5f,	0.1f,	null,							true,	true),
		SILENT_SAD					(0.8f,	0.1f,	null,							true,	true),
		SILENT_YAWN					(1f,	0.1f,	null,							true,	true),
		SILENT_THINKING				(1f,	0.1f,	null,							true,	true),
		SILENT_LAUGH				(1f,	0.1f,	null,							false,	true),
		SILENT_INTERESTED			(1f,	0.1f,	null,							true,	true),
		SILENT_FRUSTRATED			(0.7f,	0.1f,	null,							true,	true),
		SILENT_PUZZLED				(0.4f,	0.1f,	null,							true,	true),
		SILENT_EXCITED				(0.5f,	0.1f,	null,							true,	true),
		DANCE						(0.6f,	0.1f,	null,							true,	true),
		UPDOWNLOOKING				(0.6f,	0.1f,	null,							true,	true),
		HAPPY_UP					(0.5f,	0.1f,	null,							true,	true),
		ROCKING						(0.3f,	0.1f,	null,							true,	true),
		SWAY						(0.35f,	0.1f,	null,							true,	true),
		HEADPOINTBACK				(1f,	0.1f,	null,							true,	true),
		PERKUP						(1f,	0.1f,	null,							true,	true),
		SIDEPERK					(1f,	0.1f,	null,							true,	true),
		CIRCLING					(1f,	0.1f,	null,							true,	true),
		SHIMMY						(0.8f,	0.1f,	null,							true,	true),
		PROUD						(0.7f,	0.4f,	null,							true,	true),
		POSE1						(1f,	0.7f,	null,							true,	true),
		POSE2						(1f,	0.7f,	null,							true,	true),
		POSE_SLEEPING				(1f,	0.5f,	null,							true,	true),
		POSE_FORWARD				(0.8f,	0.7f,	null,							true,	true),
		SHIFT_WEIGHT1				(0.3f,	0.1f,	null,							true,	true),
		SHIFT_WEIGHT2				(0.5f,	0.1f,	null,							true,	true),
		/**
		 * The entry that IDLE_BASE names; together with POSE_BREATHING it has the lowest speed,
		 * 0.2.
		 */
		BREATHING					(0.2f,	0.1f,	null,							true,	true),
		POSE_BREATHING				(0.2f,	0.1f,	null,							true,	true),
		CONFIRM						(0.5f,	0.1f,	"agreement1.wav",				true,	true),
		DANCE_BINGO					(0.6f,	0.1f,	"bingo.wav",					true,	true),
		FART						(0.6f,	0.1f,	"fart.wav",						true,	true),
		LEFTRIGHTLOOKING			(0.6f,	0.1f,	"woohoo1.wav",					true,	true),
		NOD							(0.7f,	0.1f,	"okay1.wav",					true,	true),
		BOUNCINGTILT				(1f,	0.1f,	"whats_that.wav",				true,	true),
		SCARED						(1f,	0.5f,	"afraid1.wav",					true,	true),
		HAPPY_DANCE					(0.5f,	0.1f,	"babaram1.wav",					true,	true),
		HAPPY_WIGGLE				(0.5f,	0.1f,	"lalala1.wav",					true,	true),
		POSE_SLEEPING_SNORE			(1f,	0.5f,	"sleep.wav",					true,	true),
		SWIPE_STAGERIGHT			(0.6f,	0.1f,	"swipe_stageright.wav",			true,	true),
		AGREEMENT					(0.5f,	0.1f,	"agreement1.wav",				true,	true),
		FLAT_AGREEMENT				(0.5f,	0.1f,	"agreement1.wav",				true,	true),
		YES							(0.8f,	0.1f,	"yes1.wav",						true,	true),
		NO							(0.5f,	0.1f,	"no1.wav",						true,	true),
		SAD							(0.8f,	0.1f,	"sad1.wav",						true,	true),
		YAWN						(1f,	0.1f,	"yawn1.wav",					true,	true),
		THINKING					(1f,	0.1f,	"thinking1.wav",				true,	true),
		LAUGH						(1f,	0.1f,	"laugh1.wav",					true,	true),
		LAUGH_AGREEMENT				(0.5f,	0.1f,	"agreement1.wav",				true,	true),
		LAUGH_YES					(0.5f,	0.1f,	"yes1.wav",						true,	true),
		INTERESTED					(1f,	0.1f,	"interested1.wav",				true,	true),
		FRUSTRATED					(0.7f,	0.1f,	"frustrated1.wav",				true,	true),
		PUZZLED						(0.4f,	0.1f,	"puzzled1.wav",					true,	true),
		EXCITED						(0.5f,	0.1f,	"excited1.wav",					true,	true),
		TEGATESTANIM				(0.5f,	0.1f,	null,							true,	true),
		/**
		 * These viseme entries, like TEGATESTANIM, all use speed 0.5, interpolation 0.1 and no
		 * sound, and they share their names with VISEMEANIMS.
		 */
		CH_SH_ZH					(0.5f,	0.1f,	null,							true,	true),
		EY							(0.5f,	0.1f,	null,							true,	true),
		M_B_P						(0.5f,	0.1f,	null,							true,	true),
		R_ER						(0.5f,	0.1f,	null,							true,	true),
		AO_AW						(0.5f,	0.1f,	null,							true,	true),
		EH_AE_AY					(0.5f,	0.1f,	null,							true,	true),
		L							(0.5f,	0.1f,	null,							true,	true),
		N_NG_D_Z					(0.5f,	0.1f,	null,							true,	true),
		AA_AH						(0.5f,	0.1f,	null,							true,	true);

		private final float runAtSpeed;
		private final float interpolationSpeed;
		private final String soundfile;
		private final boolean doEyesLookat;
		private final boolean doTorsoLookat;

		/**
		 * The parameters take torso before eyes, matching the column header, while the fields are
		 * declared eyes first. Swapping the last two arguments in an entry would quietly swap the
		 * flags.
		 */
		private FULLBODYANIMS(float runAtSpeed,float interpolationSpeed,String soundfile,boolean doTorsoLookat,boolean doEyesLookat){
			this.runAtSpeed = runAtSpeed;
			this.interpolationSpeed = interpolationSpeed;
			this.soundfile = soundfile;
			this.doEyesLookat = doEyesLookat;
			this.doTorsoLookat = doTorsoLookat;
		}

		/**
		 * Returns runAtSpeed, the first column of each entry.
		 */
		public float getSpeed() {return runAtSpeed;}
		public float getInterpolationSpeed(){return interpolationSpeed;}
		public String getSoundfile(){return soundfile;}
		public boolean getDoEyesLookat(){return doEyesLookat;}
		public boolean getDoTorsoLookat(){return doTorsoLookat;}
	}
	/**
	 * Each name, including IDLESTILL, is also a FULLBODYANIMS constant, so
	 * FULLBODYANIMS.valueOf(v.name()) resolves every value.
	 */
	public enum VISEMEANIMS{
		AA_AH,AO_AW,CH_SH_ZH,EH_AE_AY,EY,L,M_B_P,N_NG_D_Z,R_ER,IDLESTILL

	}

	/**
	 * Ordered left, right, bottom, top, holding the same numbers as the four bound fields above.
	 */
	public static final float[] face_bounds = {-6, 6, -3, 3};
	
	/**
	 * Not final, so any code can replace the default look-at point of x 0, y 30, z 100.
	 */
	public static Vec3 LOOKAT_DEFAULT_TARGET = new Vec3(0, 30, 100);
	
	//Hard-coded bone names of the rig
	public static String[] bodyAnimatedNodes = {
		"backJoint",
		"faceJoint",
		"shoulderTiltJoint",
		"shoulderUpDownJoint",
		"waistJoint",
	};
	/**
	 * Its one bone, faceJoint, also appears in bodyAnimatedNodes.
	 */
	public static String[] headAnimatedNodes={
		"faceJoint",

	};
	/**
	 * Lists nine vertex joints per eye, right eye first, then both eyes' subRootBn bones.
	 */
	public static String[] eyeDeformationNodes={
		"rightEye_vertexJoint1",
		"rightEye_vertexJoint2",
		"rightEye_vertexJoint3",
		"rightEye_vertexJoint4",
		"rightEye_vertexJoint5",
		"rightEye_vertexJoint6",
		"rightEye_vertexJoint7",
		"rightEye_vertexJoint8",
		"rightEye_vertexJoint9",
		"leftEye_vertexJoint1",
		"leftEye_vertexJoint2",
		"leftEye_vertexJoint3",
		"leftEye_vertexJoint4",
		"leftEye_vertexJoint5",
		"leftEye_vertexJoint6",
		"leftEye_vertexJoint7",
		"leftEye_vertexJoint8",
		"leftEye_vertexJoint9",
		"rightEye_subRootBn",
		"leftEye_subRootBn",

	};
	/**
	 * Holds all 35 names: every entry of the body, head, eye and mouth lists, plus the _1 and _2
	 * subRootBn bones of each eye, which no smaller list contains.
	 */
	public static String[] allAnimatedNodes = {
		"backJoint",
		"faceJoint",
		"shoulderTiltJoint",
		"shoulderUpDownJoint",
		"waistJoint",
		"leftEye_subRootBn",
		"leftEye_subRootBn_1",
		"leftEye_subRootBn_2",
		"rightEye_subRootBn",
		"rightEye_subRootBn_1",
		"rightEye_subRootBn_2",
		"rightEye_vertexJoint1",
		"rightEye_vertexJoint2",
		"rightEye_vertexJoint3",
		"rightEye_vertexJoint4",
		"rightEye_vertexJoint5",
		"rightEye_vertexJoint6",
		"rightEye_vertexJoint7",
		"rightEye_vertexJoint8",
		"rightEye_vertexJoint9",
		"leftEye_vertexJoint1",
		"leftEye_vertexJoint2",
		"leftEye_vertexJoint3",
		"leftEye_vertexJoint4",
		"leftEye_vertexJoint5",
		"leftEye_vertexJoint6",
		"leftEye_vertexJoint7",
		"leftEye_vertexJoint8",
		"leftEye_vertexJoint9",
		"mouthLeftCornerJoint",
		"mouthLowerJoint",
		"mouthRightCornerJoint",
		"mouthRootJoint",
		"mouthSubRootJoint",
		"mouthUpperJoint",
	};
	/**
	 * All six mouth bones are also in allAnimatedNodes.
	 */
	public static String[] mouthDeformationNodes={
		"mouthLeftCornerJoint",
		"mouthLowerJoint",
		"mouthRightCornerJoint",
		"mouthRootJoint",
		"mouthSubRootJoint",
		"mouthUpperJoint"
	};

	/**
	 * Plain strings that each match a FULLBODYANIMS constant that has a sound file, in a fixed
	 * order. A renamed constant would only show up when the name is looked up.
	 */
	public static String[] ANIMSEQUENCE={
		"EXCITED",
		"LAUGH_AGREEMENT",
		"LEFTRIGHTLOOKING",
		"NOD",
		"LAUGH",
		"FRUSTRATED",
		"SCARED",
		"THINKING",
		"HAPPY_DANCE",
		"SWIPE_STAGERIGHT",
		"YES",
		"NO",
		"BOUNCINGTILT",
		"HAPPY_WIGGLE",
		"SAD",
		"YAWN",
		"FART",
		"PUZZLED",
		"DANCE_BINGO",
	};

}
