package prg.content.huggable2;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

import prg.content.huggable2.HuggableCommons.FULLBODYANIMS;
import prg.content.tega.alpha.audio.AudioEnergyProvider;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.context.ContextTreeInternals;
import prg.research.animtools.FrameCount;
import prg.research.creature.BasicCreature;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.creature.posegraph.graphics.RouteBlendWeightProvider;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.lookat.Blinker;
import prg.research.lookat.WeightsFromAnotherSource;
import prg.research.memory.WorkingMemory;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.MSUtils;
import prg.research.motor.weight.HierarchyStatusMonitor;
import prg.research.motor.weight.IdleBWP;
import prg.research.motor.weight.MSManager;
import prg.research.motor.weight.PriorityBWP;
import prg.research.sound.iSoundPlayer;

public class HuggableMotorSystem extends NamedObject implements iUpdateable {
	private static final long serialVersionUID = 328867808521967000L;
	
	protected String posegraphStatusWindow = "Pose Graph status";
	protected HierarchyStatusMonitor hMonitor;
	protected BasicCreature huggable;

	public static final Key IDLE_MOTOR_SYSTEM = new Key(
			"idle motorsystem");

	public static final Key BODY_MOTOR_SYSTEM = new Key(
			"body motorsystem");
	public static final Key MUZZLE_MOTOR_SYSTEM = new Key(
			"muzzle motorsystem");
	public static final Key LOOKAT_MOTOR_SYSTEM = new Key(
			"lookat motorsystem");
	public static final Key BLINK_MOTOR_SYSTEM = new Key(
			"blink motorsystem");
	public static final Key POINTAT_MOTOR_SYSTEM = new Key(
			"point motorsystem");
	
	// target keys for the muzzle, lookat and pointat systems
	public static final Key MUZZLE_TARGET = new Key(
			"Muzzle Target");
	public static final Key LOOKAT_TARGET = new Key(
			"Lookat Target");
	public static final Key LEFT_POINTAT_TARGET = new Key(
			"Left Pointat Target");
	public static final Key RIGHT_POINTAT_TARGET = new Key(
			"Right Pointat Target");
	
	protected HuggableLookAt huggableLookAt;

	// TODO modify this so you can tune the blink speed independently
	protected float blinkWeight = 1.0f;
	protected float lidSystemWeight = 1.0f, mouthSystemWeight = 0.0f;
	protected static float blinkBW, blinkTarget = 0.f, blinkTime, blinkTimer;
	public static final Key BLINK_KEY = new Key("blink");
	public Blinker blinker = new Blinker(BLINK_KEY, BLINK_MOTOR_SYSTEM);
	protected Set<String> blinkJoints = new HashSet<String>();

	protected PriorityBWP muzzleBlender;

	public static final Key MUZZLE_WRITE_KEY = new Key(
			"MUZZLE_WRITE_KEY");
	protected boolean muzzleEnabled;
	protected long lastMuzzleUpdate;

	public static final Key LOOKAT_WRITE_KEY = new Key(
			"LOOKAT_WRITE_KEY");
	public static final Key LEFT_POINTAT_WRITE_KEY = new Key(
			"LEFT_POINTAT_WRITE_KEY");
	public static final Key RIGHT_POINTAT_WRITE_KEY = new Key(
			"RIGHT_POINTAT_WRITE_KEY");
	
	//TODO ALLOW SPEED CHANGE
	protected float pointatSpeed = 1.3f;
	protected static final double pointTimingHint = .8f;
	protected String pointatToUpdate = null;
	
	// creation tools for each motor system
	protected CreationTools idleCT, bodyCT, muzzleCT, poseCT, blinkCT,
			lookatCT, pointatCT;

	protected MSUtils msUtils = new MSUtils("backJoint", "waistJoint",
			"faceJoint", "leftEye_subRootBn", "leftEye_subRootBn",
			"rightEye_subRootBn", "rightEye_subRootBn");

	protected WeightsFromAnotherSource lookatWeightsFromJointPrefs;
	
	// managers mapping motor system weights to postures
	protected MSManager bodyManager, poseManager, muzzleManager, pointatManager;

	// context handles into the motor systems
	protected ContextTreeInternals.Bobj bodyCTContext, blinkCTContext,
			muzzleCTContext, lookatCTContext, pointatCTContext; 

	/**
	 * This is about 1/30 of a second per sample.
	 */
	private static final double RESOLUTION = 0.0333333;

	// this constant is applied to the default speeds identified for each
	// animation
	private static final float SPEED_CONST = 1.0f;
	private iSoundPlayer soundPlayer;

	// speech/audio
	private AudioEnergyProvider energyProvider = null;
	private boolean doSpeechEyes = true;
	private boolean doSpeechBody = true;

	public HuggableMotorSystem(String name, BasicCreature huggable,
			iSoundPlayer soundPlayer, DOFManager dofManager) {
		super(name);
		this.huggable = huggable;
		this.soundPlayer = soundPlayer;
		
		
		hMonitor = new HierarchyStatusMonitor(HuggableCommons.allAnimatedNodes);
		bodyUpDown = dofManager.getLogicalDOF("headUpDown");

		// construct the blend lists for the blinker and mouth system
		blinkJoints.addAll(Arrays.asList(HuggableCommons.eyeDeformationNodes));

		// TODO: pass 'priority' variable to setup for each BW
		muzzleBlender = new PriorityBWP(
				HuggableCommons.mouthDeformationNodes);

		// muzzleBlender and blinkJoints must exist before these calls. setupIDLE and setupBODY
		// install providers that read them, and setupMUZZLE installs muzzleBlender itself.
		setupIDLE();
		setupBLINK();
		setupBODY();
		setupLOOKAT();
		setupMUZZLE();
		setupPOINTAT();
	}

	/*
	 * idleBlender
	 */
	protected void setupIDLE() {
		WorkingMemory.begin(IDLE_MOTOR_SYSTEM);

		idleCT = new CreationTools();
		idleCT.provideAnimatedNodes(HuggableCommons.allAnimatedNodes);

		idleCT.addBlendProvider(new IdleBWP(hMonitor) {
			@Override
			public double provideWeight(Base.iTransform tc, int p_ordinal,
					double t, double d, double d2) {
				double d3 = super.provideWeight(tc, p_ordinal, t, d, d2);
				// if weight is about muzzle, move it down
				// if weight is for eyes, move it down
				if (muzzleBlender.contatins(tc.getName()))
					d3 *= (1.0f - muzzleBlender.getWeight());
				if (blinkJoints.contains(tc.getName()))
					d3 *= (1.0f - lidSystemWeight);
				return d3;
			}
		});

		idleCT.begin(huggable);
		idleCT.setResolution(RESOLUTION);

		String animPath = "robots/huggable2/01/animations/" + "IDLE".toLowerCase() + ".iy";
		idleCT.setLooped();
		float runAtSpeed = 1.0f;
		float defaultSpeed = 1.0f;
		MSUtils.setSpeed(idleCT, (defaultSpeed * (1f / SPEED_CONST) * (1f / runAtSpeed)),
				animPath);
		// since loop is set for this one, these args don't matter
		idleCT.installDefaultAnimation(
				ResourceLocator.getPathForResource(animPath), "IDLE", null);

		// signal the end
		idleCT.end("IDLE");

		WorkingMemory.end(IDLE_MOTOR_SYSTEM);
	}

	/*
	 * blinker
	 */
	protected void setupBLINK() {
		WorkingMemory.begin(BLINK_MOTOR_SYSTEM);
		{
			// 0.5 to the power 1/1.0 is 0.5. These are static, so all instances share the blink
			// state.
			blinkBW = (float) Math.pow(0.5, 1 / 1.0);
			blinkTime = 10;
			blinkTimer = 0;
		}

		// construct the blinkCT here
		blinkJoints.addAll(Arrays.asList(HuggableCommons.blinkNodes));
		blinkCT = new CreationTools();

		blinkCT.provideAnimatedNodes(HuggableCommons.blinkNodes);

		blinkCT.addBlendProvider(new RouteBlendWeightProvider() {
			@Override
			public double provideWeight(double time, double fractionOfRoute,
					double fractionAlpha) {
				// this node does not root any subsytems, so the action
				// represented by the parent anim node should be isolated
				return lidSystemWeight;
			}

			@Override
			public double manipulateAlpha(double time, double fractionOfRoute,
					double fractionAlpha) {
				return fractionAlpha;
			}
		});

		blinkCT.begin(huggable);
		blinkCT.setResolution(RESOLUTION);

		// used to signal the target of the blink
		final String animName = "BLINKEDPOSE";
		final String animPath = "robots/huggable2/01/animations/" + animName.toLowerCase() + ".iy";

		installAnim(blinkCT, animName, animPath, 1.0f);

		// TODO you can connect blinks here for a double blink

		// signal the end
		blinkCT.end(animName);
		blinkCTContext = WorkingMemory.where();
		WorkingMemory.end(BLINK_MOTOR_SYSTEM);
	}

	/*
	 * bodyblender
	 */
	protected void setupBODY() {
		WorkingMemory.begin(BODY_MOTOR_SYSTEM);

		bodyManager = new MSManager(BODY_MOTOR_SYSTEM, hMonitor,
				SPEED_CONST, FULLBODYANIMS.IDLE_STILL.name());
		bodyCT = new CreationTools();
		// make list of all the joints that exist in the rig
		bodyCT.provideAnimatedNodes(HuggableCommons.allAnimatedNodes);

		bodyCT.addBlendProvider(bodyManager.new BWP() {
			public double provideWeight(Base.iTransform tc, int p_ordinal, double t, double d,
					double d2) {
				double d3 = super.provideWeight(tc, p_ordinal, t, d, d2);
				// TODO check this if statement to make sure it's not in
				// backwards order
				if (blinkJoints.contains(tc.getName()))
					return d3 * (1.0f - lidSystemWeight);
				return d3;
			}
		});

		// tie the creation tools to the rig
		bodyCT.begin(huggable);
		bodyCT.setResolution(RESOLUTION);

		// Every FULLBODYANIMS value, IDLE_STILL included, is installed and wired to IDLE_STILL
		// with its own interpolation speed.
		for (FULLBODYANIMS fullbodyAnim : FULLBODYANIMS.values()) {
			float interSpeed = fullbodyAnim.getInterpolationSpeed();
			installAnim(bodyCT, fullbodyAnim.name(), "robots/huggable2/01/animations/" + fullbodyAnim.name().toString().toLowerCase()
					+ ".iy", fullbodyAnim.getSpeed());

			connectAnims(bodyCT, fullbodyAnim.name(),
					FULLBODYANIMS.IDLE_STILL.name(), interSpeed);

			bodyManager.addAnim(fullbodyAnim.name(), msUtils.jointPrefs(
					BODY_MOTOR_SYSTEM, Arrays
							.asList(HuggableCommons.allAnimatedNodes),
					0.0f, fullbodyAnim.getDoTorsoLookat(), true, true,
					fullbodyAnim.getDoEyesLookat()));
		}

		// the idle posture is the end node of the body system
		bodyCT.end(FULLBODYANIMS.IDLE_STILL.name());
		bodyCTContext = WorkingMemory.where();

		WorkingMemory.end(BODY_MOTOR_SYSTEM);
	}

	/*
	 * mouthblender
	 */
	/**
	 * TODO : need to configure muzzle system to respond to IDLE_STILL to avoid
	 * direct transitions to the next speech gesture. Currently this
	 * system only transitions through the pose anim but it does not return to
	 * system neutral or IDLE_STILL
	 */
	protected void setupMUZZLE() {
		muzzleManager = new MSManager(MUZZLE_MOTOR_SYSTEM,
				hMonitor, SPEED_CONST, FULLBODYANIMS.IDLE_STILL.name());
		WorkingMemory.begin(MUZZLE_MOTOR_SYSTEM);
		String anim = null;

		muzzleCT = new CreationTools();

		// tie a baseline for all animatable/channel containing nodes
		muzzleCT.provideAnimatedNodes(HuggableCommons.mouthDeformationNodes);
		
		muzzleCT.addBlendProvider(muzzleBlender);

		muzzleCT.begin(huggable);
		muzzleCT.setResolution(RESOLUTION);

		anim = "robots/huggable2/01/animations/" + "idle_still" + ".iy";
		muzzleCT.setLooped();
		muzzleCT.sampleNumberAndRate(2, 2); // is this required?
		muzzleCT.installDefaultAnimation(ResourceLocator
				.getPathForResource(anim), "IDLE", null);

		MuzzleAdverbConverter mcv = new MuzzleAdverbConverter("MuzzleConverter", 
				new Key[] {MUZZLE_TARGET}, MUZZLE_WRITE_KEY);
		muzzleCT.declareAdverbConverter(mcv.getName(),
				MUZZLE_WRITE_KEY, mcv);

		muzzleCT.setLooped();
		muzzleCT.sampleNumberAndRate(2, 2); // is this required?
		// The blend is driven by the one-element MUZZLE_TARGET vector through the converter named
		// "MuzzleConverter". That string must match the name declared above.
		muzzleCT.installBlendedAnimation(new String[] {
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" +
						"idle_still" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/talking.iy"), },
				"MUZZLE", "MuzzleConverter", null);

		muzzleManager.addAnim("MUZZLE",
				msUtils.jointPrefs(MUZZLE_MOTOR_SYSTEM, Arrays
						.asList(HuggableCommons.mouthDeformationNodes), 0.0f,
						true, true, true, true));

		// connect the IDLE and MUZZLE anim nodes in both directions
		muzzleCT.connectEnds("IDLE", "MUZZLE", .1f);
		muzzleCT.connectEnds("MUZZLE", "IDLE", .1f);

		// signal the end
		muzzleCTContext = WorkingMemory.where();

		muzzleCT.end("MUZZLE");

		Vec initMuzzle = new Vec(1);
		initMuzzle.set(0, 9f);
		WorkingMemory.set(MUZZLE_TARGET, initMuzzle);

		WorkingMemory.end(MUZZLE_MOTOR_SYSTEM);
	}

	/*
	 * lookat
	 */
	protected void setupLOOKAT() {

		// The default target is propagated before the scope opens, so it is visible outside the
		// lookat system and to HuggableLookAt.
		WorkingMemory.propagate(LOOKAT_TARGET, HuggableCommons.LOOKAT_DEFAULT_TARGET);

		WorkingMemory.begin(LOOKAT_MOTOR_SYSTEM);

		// set the lookat weights on the path before creating the lookat object
		WorkingMemory.set(HuggableLookAt.LOOKAT_EYE_WEIGHT, 1);
		WorkingMemory.set(HuggableLookAt.LOOKAT_EYE_RELATIVENESS, 1);

		// TODO tune these
		WorkingMemory.set(HuggableLookAt.LOOKAT_BASE_LR_WEIGHT, 1);
		WorkingMemory.set(HuggableLookAt.LOOKAT_BASE_UD_WEIGHT, 1);
		WorkingMemory.set(HuggableLookAt.LOOKAT_HEAD_UD_WEIGHT, 1);

		WorkingMemory.set(HuggableLookAt.LOOKAT_MOTORS_RELATIVENESS, 1);

		huggableLookAt = new HuggableLookAt(huggable.getRootTransform(),
				LOOKAT_TARGET);

		// monitor changes in the lookat related pose manager
		// prefs and apply them internally as weighting factors
		lookatWeightsFromJointPrefs = new WeightsFromAnotherSource(new String[] {
				"hipBn", // 'hip' rotation
				"neckRotateBn", // 'waist' rotation
				"headUpDown", // head rotation
				"leftEyeRootBn" }, // eyes
				new Key[] { HuggableLookAt.LOOKAT_BASE_UD_WEIGHT,
						HuggableLookAt.LOOKAT_BASE_LR_WEIGHT,
						HuggableLookAt.LOOKAT_HEAD_UD_WEIGHT,
						HuggableLookAt.LOOKAT_EYE_WEIGHT }, hMonitor);
		WorkingMemory.end(LOOKAT_MOTOR_SYSTEM);
	}

	/*
	 * pointat
	 */
	protected void setupPOINTAT() {
		// propagate the default pointat targets
		WorkingMemory.propagate(LEFT_POINTAT_TARGET,
				HuggableCommons.POINTAT_DEFAULT_TARGET);
		WorkingMemory.propagate(RIGHT_POINTAT_TARGET,
				HuggableCommons.POINTAT_DEFAULT_TARGET);
		WorkingMemory.begin(POINTAT_MOTOR_SYSTEM);
		String anim = null;
		// TODO note that the pointat MSManager shares a single
		// hierarchy monitor with the other systems, even though the set of nodes is not
		// the same. POTENTIAL BUG - these prefs are updated every time
		// hMonitor.clearWeights is called
		pointatManager = new MSManager(POINTAT_MOTOR_SYSTEM,
				hMonitor, pointatSpeed, "IDLE");
				//last argument is handle to idle anim
		pointatCT = new CreationTools();
		// tie a baseline for all animatable/channel containing nodes
		pointatCT.provideAnimatedNodes(HuggableCommons.pointAtNodes);

		pointatCT.addBlendProvider(pointatManager.new BWP());

		pointatCT.begin(huggable);
		pointatCT.setResolution(RESOLUTION);

		anim = "robots/huggable2/01/animations/" + "idle_still" + ".iy" ;
		pointatCT.setLooped();
		setSpeed(pointatCT, (SPEED_CONST * (1f / pointatSpeed)), anim);
		pointatCT.installDefaultAnimation(ResourceLocator
				.getPathForResource(anim), "IDLE", null);

		/******************* LEFT POINTAT ***********************/
		HuggablePointatAdverbConverter lcv = new HuggablePointatAdverbConverter("LeftPointatConverter",
				new Key[] {LEFT_POINTAT_TARGET, LEFT_POINTAT_TARGET, LEFT_POINTAT_TARGET}, LEFT_POINTAT_WRITE_KEY, 
				(Base.iTransform) FindByName.
				findFirst("torsoCenterBn", huggable.getRootTransform()));
		pointatCT.declareAdverbConverter(lcv.getName(),
				LEFT_POINTAT_WRITE_KEY, lcv);

		pointatCT.setLooped();
		anim = "robots/huggable2/01/animations/" + "leftPoints/upperRight" + ".iy";
		setSpeed(pointatCT, (SPEED_CONST * (1f / pointatSpeed)), anim);
		// TODO hand craft the anims for the upper and lower bounds of the blend
		// space to ensure percise control
		pointatCT.installBlendedAnimation(new String[] {
				// note the ordering consitutes key data along with the adverbs
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/upperRight" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/up" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/upperLeft" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/right" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/direct" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/left" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/lowerRight" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/low" + ".iy"), 
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "leftPoints/lowerLeft" + ".iy") },
				"LEFT_POINTAT", "LeftPointatConverter",
				null);

		pointatManager.addAnim("LEFT_POINTAT",
				HuggableUtils.jointPrefs(POINTAT_MOTOR_SYSTEM, Arrays
						.asList(HuggableCommons.pointAtNodes), 0.0f, true, true, true));

		// connect the IDLE and LEFT_POINTAT anim nodes in both directions
		pointatCT.connectEnds("IDLE", "LEFT_POINTAT", (float) pointTimingHint);
		pointatCT.connectEnds("LEFT_POINTAT", "IDLE", (float) pointTimingHint);
		

		/****************** RIGHT POINTAT *********************/
		
		HuggablePointatAdverbConverter rcv = new HuggablePointatAdverbConverter("RightPointatConverter",
				new Key[] {RIGHT_POINTAT_TARGET, RIGHT_POINTAT_TARGET, RIGHT_POINTAT_TARGET}, RIGHT_POINTAT_WRITE_KEY, 
				(Base.iTransform) FindByName.
				findFirst("torsoCenterBn", huggable.getRootTransform()));
		pointatCT.declareAdverbConverter(rcv.getName(),
				RIGHT_POINTAT_WRITE_KEY, rcv);

		pointatCT.setLooped();
		anim = "robots/huggable2/01/animations/" + "rightPoints/upperRight" + ".iy";
		setSpeed(pointatCT, (SPEED_CONST * (1f / pointatSpeed)), anim);
		pointatCT.installBlendedAnimation(new String[] {
				// note the ordering consitutes key data along with the adverbs
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/upperRight" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/up" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/upperLeft" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/right" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/direct" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/left" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/lowerRight" + ".iy"),
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/low" + ".iy"), 
				ResourceLocator.getPathForResource("robots/huggable2/01/animations/" + "rightPoints/lowerLeft" + ".iy") },
				"RIGHT_POINTAT", "RightPointatConverter",
				null);

		pointatManager.addAnim("RIGHT_POINTAT",
				HuggableUtils.jointPrefs(POINTAT_MOTOR_SYSTEM, Arrays
						.asList(HuggableCommons.pointAtNodes), 0.0f, true, true, true));

		// connect the IDLE and RIGHT_POINTAT anim nodes in both directions
		pointatCT.connectEnds("IDLE", "RIGHT_POINTAT", (float) pointTimingHint);
		pointatCT.connectEnds("RIGHT_POINTAT", "IDLE", (float) pointTimingHint);
		
		
		// signal the end
		pointatCTContext = WorkingMemory.where();

		// IDLE is the end node for pointat, matching the idle handle given to pointatManager.
		pointatCT.end("IDLE");
		WorkingMemory.end(POINTAT_MOTOR_SYSTEM);

	}

	// a silly helper
	protected void installAnim(CreationTools CT, final String animName,
			final String animPath, final float runAtSpeed) {
		System.out
				.println("Installing " + animName + " from " + animPath);
		CT.setLooped();
		float defaultSpeed = SPEED_CONST;
		// With SPEED_CONST factors cancelling, the rate is 1/runAtSpeed. For example, runAtSpeed 2
		// gives 0.5.
		MSUtils.setSpeed(CT, (defaultSpeed * (1f / SPEED_CONST) * (1f / runAtSpeed)),
				animPath);
		CT.installDefaultAnimation(ResourceLocator
				.getPathForResource(animPath), animName, null);

	}
	
	protected void connectAnims(CreationTools CT, String node, String idle, float interpolationSpeed) {
		System.out
		.println("Connecting ends: " + node + " and " + idle);
		/* route from IDLE -> node, node -> node */
		CT.connectEnds(idle, node, interpolationSpeed);
		CT.connectEnds(node, node);
		
		// also node -> IDLE
		CT.connectEnds(node,idle, interpolationSpeed);
	}

	private LogicalDOF bodyUpDown;

	public void muzzleEnable() {
		lastMuzzleUpdate = System.currentTimeMillis();
		muzzleEnabled = true;
		mouthSystemWeight = 1.0f;
		muzzleBlender.setWeight(1.0f);
		WorkingMemory.begin(MUZZLE_MOTOR_SYSTEM);
		WorkingMemory.end(MUZZLE_MOTOR_SYSTEM);
	}
	
	public void muzzleDisable() {
		System.out.println("VISEME: disabled");
		muzzleEnabled = false;
		mouthSystemWeight = 0.0f;
		muzzleBlender.setWeight(0.0f);
		WorkingMemory.begin(MUZZLE_MOTOR_SYSTEM);
		// This clears the idle-return suppression within the muzzle system scope, so it can fall
		// back to IDLE.
		WorkingMemory.set(MSManager.Read.SUPPRESS_IDLE_RETURN, false);
		WorkingMemory.end(MUZZLE_MOTOR_SYSTEM);
	}

	float audioEnergy = 0;
	@Override
	public void update() {

		// Weights are cleared before any system updates, so each frame's providers see only the
		// preferences written in this frame.
		hMonitor.clearWeights();
		if (doSpeechEyes || doSpeechBody) {
			if (energyProvider != null) {
				audioEnergy = energyProvider.getEnergyBasedOnElapsedTime();
				if (energyProvider.finished())
					energyProvider = null;
			}
			else if (audioEnergy > 0.001f)
				audioEnergy *= 0.95f;
		}
		
		WorkingMemory.begin(MUZZLE_MOTOR_SYSTEM);
		// handle speech animation: disable the muzzle once updates stop arriving
		if (muzzleEnabled) {
			// Speech keeps the muzzle on only while setMuzzleCTTarget refreshes lastMuzzleUpdate
			// through muzzleEnable. If more than 200 ms pass with no refresh, the muzzle weight
			// drops to 0.
			if (System.currentTimeMillis()-lastMuzzleUpdate > 200)
				muzzleDisable();
		}
		muzzleCT.getMotorSystem().update();
		WorkingMemory.end(MUZZLE_MOTOR_SYSTEM);

		WorkingMemory.begin(BODY_MOTOR_SYSTEM);
		// update any modulations
		bodyManager.update();
		bodyCT.getMotorSystem().update();
		String targetAnim = iPosegraph_keys.Read.MOTOR_DESIRED.get();
		String actualAnim = iPosegraph_keys.Write.MOTOR_NODE_LABEL.get();
		updateBodySound(targetAnim, actualAnim);

		WorkingMemory.end(BODY_MOTOR_SYSTEM);

		WorkingMemory.begin(POINTAT_MOTOR_SYSTEM);			
		// The pointat request is rewritten every frame until the posegraph reports it as desired.
		// A single write from setLeft/RightPointATTarget could otherwise be missed.
		if (pointatToUpdate != null) {
			// keep requesting the pointat until the posegraph has taken it
			pointatCTContext.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, pointatToUpdate);
			
			if (pointatCTContext.get(iPosegraph_keys.Read.MOTOR_DESIRED).equals(pointatToUpdate))
				pointatToUpdate = null;
		}
		
		pointatManager.update();
		pointatCT.getMotorSystem().update();
		WorkingMemory.end(POINTAT_MOTOR_SYSTEM);

		WorkingMemory.begin(BLINK_MOTOR_SYSTEM);
		blinker.blinkRandom();
		// The request in BLINK_KEY is only reset to "no" when the body is idle in both target and
		// actual. Until then a blink from triggerBlink or blinkRandom stays pending and fires once
		// the body reaches IDLE_STILL.
		if (WorkingMemory.get(BLINK_KEY, "no").equals("blink")
				// only blink while the body is idle
				&& targetAnim.equals("IDLE_STILL")
				&& actualAnim.equals("IDLE_STILL")) {
			blinkTarget = 1;
			blinkTimer = blinkTime;
			WorkingMemory.set(BLINK_KEY, "no");
		}
		blinkCT.getMotorSystem().update();
		// decrement the timer
		if (blinkTimer >= 0.0f && (blinkTimer -= 1.0f) < 0.0f)
			// signal the target to return
			blinkTarget = 0;

		// update the blend weight based on the timer
		blinkWeight = blinkBW * blinkWeight + (1.0f - blinkBW)* blinkTarget;
		// lidSystemWeight is the blink system's blend weight. The idle and body providers scale
		// their eye-joint weights by (1 - lidSystemWeight), so the lid share and the rest together
		// make 1.
		lidSystemWeight = blinkWeight;

		WorkingMemory.end(BLINK_MOTOR_SYSTEM);

		// IDLE is the ultimate fallback for the systems it's connected
		// to.
		// therefore, it should be updated last. Otherwise, the order of
		// polling stuff doesn't really matter.
		WorkingMemory.begin(IDLE_MOTOR_SYSTEM);
		idleCT.getMotorSystem().update();
		WorkingMemory.end(IDLE_MOTOR_SYSTEM);

		if (huggableLookAt != null) {
			WorkingMemory.begin(LOOKAT_MOTOR_SYSTEM);
			// any modulation of the lookat weights
			lookatWeightsFromJointPrefs.update();
			// any interpolation mechanism must be invoked on a per
			// run/frame basis -- put it here
			huggableLookAt.update();
			WorkingMemory.end(LOOKAT_MOTOR_SYSTEM);
		}

		if (doSpeechBody) {
			float current = bodyUpDown.getPosition();
			float bounceAmount = 1.0f * audioEnergy;
			float newTarget = current + bounceAmount;
			// Positive targets are capped at the DOF maximum, and zero or negative ones are
			// floored at the minimum.
			if (newTarget > 0.0f) {
				newTarget = Math.min(newTarget, bodyUpDown.getMax());
			} else {
				newTarget = Math.max(newTarget, bodyUpDown.getMin());
			}
			bodyUpDown.setPosition(newTarget);
			// TODO figure out why it's going out of bounds
			if (newTarget < bodyUpDown.getMin() || newTarget > bodyUpDown.getMax()) {
				System.err.println("ERROR IN BOUNCING WITH AUDIO "  +newTarget + " out of " + 
				bodyUpDown.getMin() + " & " + bodyUpDown.getMax());
			}
		}

	}

	String lastAnim = "";

	
	
	// handles triggering audio files to go along with anims
	public void updateBodySound(String targetAnim, String actualAnim) {
		try {
			// valueOf throws for a null name or one not in FULLBODYANIMS. The catch logs it and
			// leaves lastAnim unchanged for that frame.
			FULLBODYANIMS anim = FULLBODYANIMS.valueOf(targetAnim);
			String soundFile = anim.getSoundfile();
			// play only when the anim has just been entered from idle
			if (soundFile != null && lastAnim.equals("IDLE_STILL")
					&& actualAnim.equals(targetAnim)
			 // TODO this is a hack, need to figure out more robust way
				) {
				playSound(soundFile);
			}
			lastAnim = actualAnim;
		} catch (Exception e) {
			System.err.println("Problem! Target animation: "+targetAnim+", Actual animation: " + actualAnim);
			System.err.println(e);
		}
	}

	/********** INTERFACE ****************/

	public void setBodyCTTarget(String target) {
		System.out.println("Setting Body Anim to: " + target);
		// Targets whose names start with "POSE" set SUPPRESS_IDLE_RETURN, so the pose is held
		// rather than returning to idle. resetBodyCTPose clears it.
		MSManager.Read.SUPPRESS_IDLE_RETURN.set(target.startsWith("POSE"));
		bodyCTContext.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, target);
	}

	public void resetBodyCTPose() {
		MSManager.Read.SUPPRESS_IDLE_RETURN.set(false);
	}

	public void triggerBlink() {
		blinkCTContext.set(BLINK_KEY, "blink");
		System.out.println("Setting Blink");
	}

	public void setMuzzleCTTarget(float muzzleLevel) {
		muzzleBlender.setWeight(1.0f);
		muzzleEnable();
		
		Vec muzzle = new Vec(1);
		muzzle.set(0, muzzleLevel);
		// The target is written both to the scope opened here and to the context captured at
		// setup, so it lands wherever the muzzle motor system reads.
		WorkingMemory.begin(MUZZLE_MOTOR_SYSTEM);
		WorkingMemory.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, "MUZZLE");
		WorkingMemory.set(MUZZLE_TARGET, muzzle);
		muzzleCTContext.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, "MUZZLE");
		muzzleCTContext.set(MUZZLE_TARGET, muzzle);
		WorkingMemory.end(MUZZLE_MOTOR_SYSTEM);
	}

	public void setLookATTarget(Vec3 target) {
		System.out.println("set LOOKAT_TARGET to " + target);
		WorkingMemory.set(LOOKAT_TARGET, target);
	}
	
	public void setLeftPointATTarget(Vec3 target) {
		System.out.println("set LEFT_POINTAT_TARGET to " + target);
		pointatToUpdate = "LEFT_POINTAT";
		WorkingMemory.set(LEFT_POINTAT_TARGET, target);
	}
	
	public void setRightPointATTarget(Vec3 target) {
		System.out.println("set RIGHT_POINTAT_TARGET to " + target);
		pointatToUpdate = "RIGHT_POINTAT";
		WorkingMemory.set(RIGHT_POINTAT_TARGET, target);
	}

	public static void setSpeed(CreationTools ct, float speed, String anim) {
		int frames = FrameCount.numFrames(anim);
		// Speeds at or below 1 also shorten the sample count. For example, 100 frames at speed
		// 1/1.3 ≈ 0.769 give (int)(100 * 0.761) = 76 samples. Speeds above 1 keep the full frame
		// count.
		if (!(speed > 1.0f)) {
			frames = (int) (frames*(speed*0.99f));
		}
		ct.sampleNumberAndRate(frames, speed);
	}

	// audio/speech playback
	
	public void playSpeech(String filename) {
		System.out.println("Playing speech audio file: " + filename);
		
		// Play the audio file
		soundPlayer.playAudioFile("robots/huggable2/01/speech/" + filename);
		
		// Play the audio mag energy file for motors
		if (doSpeechEyes || doSpeechBody) {
			try {
				// The energy file shares the audio file's base name. For example, "hi.wav" reads
				// "hi.mag.bin" from the speech folder. The audio has already started, so a failure
				// here only loses the motor modulation.
				String energyFilePath = ResourceLocator.getPathForResource("robots/huggable2/01/speech/" + FilenameUtils.removeExtension(filename) + ".mag.bin");
				// Each call replaces energyProvider with a provider for the new file; without one
				// the update would read an empty provider, so it is made only when the file exists.
				if(energyFilePath != null && new File(energyFilePath).isFile()) {
					energyProvider = new AudioEnergyProvider(energyFilePath);
					energyProvider.start();
				}
			} catch (Exception e) {
				System.err.println("Failed to run energyProvider for this audio. Problem file: " + filename);
				System.err.println(e);
			}
		}
	}
	
	public void playSound(String filename) {
		System.out.println("Playing sound audio file: " + filename);
		
		// Play the audio file
		soundPlayer.playAudioFile("robots/huggable2/01/sounds/" + filename);
		
		// Play the audio mag energy file for motors, if there is one
		if (doSpeechEyes || doSpeechBody) {
			try {
				String energyFilePath = ResourceLocator.getPathForResource("robots/huggable2/01/sounds/" + FilenameUtils.removeExtension(filename) + ".mag.bin");
				// For sounds the energy file is optional and is loaded only if it exists.
				if(energyFilePath != null && new File(energyFilePath).isFile()) {
					energyProvider = new AudioEnergyProvider(energyFilePath);
					energyProvider.start();
				}
			} catch (Exception e) {
				System.err.println("Failed to run energyProvider for this audio. Problem file: " + filename);
				System.err.println(e);
			}
		}
	}

	// GETTERS
	
	//// BODY
	public String getBodyAnimTargetStatus() {
		// This returns null until the posegraph has written the key.
		String status = (String) bodyCTContext.get(iPosegraph_keys.Read.MOTOR_DESIRED, null);
		return status;
	}
    public String getBodyAnimActualStatus() {
        String status = (String) bodyCTContext.get(iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION, null);
        return status;
    }
    
	//// MUZZLE
	public String getMuzzleAnimTargetStatus() {
		String status = (String) muzzleCTContext.get(iPosegraph_keys.Read.MOTOR_DESIRED, null);
		return status;
	}
    public String getMuzzleAnimActualStatus() {
        String status = (String) muzzleCTContext.get(iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION, null);
        return status;
    }
	
	////// SOUNDS
    public boolean getSoundPlayerStatus() {
    	boolean status = soundPlayer.isPlaying();
    	return status;
    }

}
