/*
 * Drives the robot's gaze toward the position stored under the target key by chaining look-at
 * controllers: four eye controllers (left/right and up/down for each eye) and two or three neck or
 * base controllers that are handed the eye controllers. The constructor builds every controller
 * against the incoming hierarchy and maps each eye axis onto a translational model DOF found
 * through the DOF manager. It shares a private copy of the hierarchy between the left/right neck,
 * which writes unfiltered values into it, and the up/down neck, which reads them back in the HEAD
 * and BASE setups. The two necks are then linked to each other, and doIt updates the necks first
 * and the eyes last, each behind its own LOOKAT toggle.
 */
package prg.content.soro.alpha;

import prg.innards.Key;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.research.lookat.RobotLookAt2;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.TranslationalModelDOF;
import prg.research.motor.motoraction.LookAtMotorAction;
import prg.research.motor.motoraction.MotorAction;
import prg.research.motor.util.DOFManager;

public class SoroLookAt extends MotorAction {

	private static final long serialVersionUID = -5454153099966249352L;

	// lookat eyes
	protected RobotLookAt2.EyeLookat lEyeLRLookAt, lEyeUDLookAt, rEyeLRLookAt, rEyeUDLookAt;
	// neck
	protected RobotLookAt2.NeckLookat baseLRLookAt, headUDLookAt;
	/**
	 * Typed broadly enough to hold either the TorsoLookat built for BOTH or the NeckLookat built
	 * for BASE; the BASE branch casts it back to reach NeckLookat methods.
	 */
	protected LookAtMotorAction baseUDLookAt;

	// A constant to control speed
	private static final float SPEED_CONST = 1.0f;

	enum LOOK_SETUP {
		BASE, HEAD, BOTH
	}

	/**
	 * Keys naming the weight and relativeness inputs the controllers read: the two eye keys are
	 * shared by all four eye controllers, and the motor relativeness key by every neck and base
	 * controller.
	 */
	public static final Key LOOKAT_EYE_WEIGHT = new Key("lookat eye weight");
	public static final Key LOOKAT_EYE_RELATIVENESS = new Key("lookat eye relativeness");
	public static final Key LOOKAT_BASE_LR_WEIGHT = new Key("lookat base lr weight");
	public static final Key LOOKAT_HEAD_UD_WEIGHT = new Key("lookat head ud weight");
	public static final Key LOOKAT_BASE_UD_WEIGHT = new Key("lookat base ud weight");
	public static final Key LOOKAT_MOTORS_RELATIVENESS = new Key("lookat motors relativeness");

	/**
	 * Read by the constructor to choose which up/down controllers exist; field initializers run
	 * before the constructor body, so the constructor sees BASE here unless this initializer
	 * changes.
	 */
	protected LOOK_SETUP lookSetup = LOOK_SETUP.BASE;

	public SoroLookAt(Base.iTransform root, Key TARGET_POS) {

		super("Tega Lookat", null);

		// First, we need to make a copy of whatever hierarchy came in
		Base.iTransform internalHierarchy = HierarchyUtils.copyHierarchy(root);

		/**
		 * 
		 * I should use actual values for eye1 min/max, rather than defaults.
		 */
		float eye1Min = -0.7853982f, eye1Max = 0.7853982f;
		// eye1 limits go to both left/right eye controllers and eye2 limits to both up/down ones;
		// the two pairs are the same symmetric range.
		float eye2Min = -0.7853982f, eye2Max = 0.7853982f;
		// Scale factors handed to outputToTranslation for the left/right and up/down eye outputs;
		// both are 1.
		float eyeLeftRightScale = 1, eyeUpDownScale = 1;

		// setup the lEyeLRLookAt
		lEyeLRLookAt = new RobotLookAt2.EyeLookat("left eye left right", root, "eyeRootJoint", new Vec3(0, 1, 0), eye1Min, eye1Max, new Vec3(0,
				0, 1), 0, LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1, null, null, null);
		// Each eye controller's output is bound to a model DOF looked up by its logical name; the
		// cast throws ClassCastException if that DOF's primary DOF is not translational.
		LogicalDOF lEyeLeftRightLogicalDOF = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("leftEye_subRootBn");
		TranslationalModelDOF lEyeLeftRightMD = (TranslationalModelDOF) lEyeLeftRightLogicalDOF.getPrimaryDOF();
		// The model DOF supplies the direction and initial translation, each requested into a
		// fresh Vec3, which outputToTranslation receives along with the bone name and the scale.
		lEyeLRLookAt.outputToTranslation("leftEye_subRootBn", lEyeLeftRightMD.getDirection(new Vec3()), lEyeLeftRightMD
				.getInitialTranslation(new Vec3()), eyeLeftRightScale);

		// setup the lEyeUDLookAt
		lEyeUDLookAt = new RobotLookAt2.EyeLookat("left eye up down", root, "eyeRootJoint", new Vec3(-1, 0, 0), eye2Min, eye2Max, new Vec3(0, 0,
				1), 0, LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1, null, null, null);
		// get up down pos from output
		LogicalDOF lEyeUpDownLogicalDOF = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("leftEye_subRootBn_1");
		TranslationalModelDOF lEyeUpDownMD = (TranslationalModelDOF) lEyeUpDownLogicalDOF.getPrimaryDOF();
		lEyeUDLookAt.outputToTranslation("leftEye_subRootBn", lEyeUpDownMD.getDirection(new Vec3()), lEyeUpDownMD.getInitialTranslation(new Vec3()),
				eyeUpDownScale);

		// setup the rEyeLRLookAt
		rEyeLRLookAt = new RobotLookAt2.EyeLookat("right eye left right", root, "eyeRootJoint", new Vec3(0, 1, 0), eye1Min, eye1Max, new Vec3(0,
				0, 1), 0, LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1, null, null, null);
		// The right eye repeats the left eye's setup, changing only the controller name and the
		// right-eye DOF and bone names.
		LogicalDOF rEyeLeftRightLogicalDOF = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("rightEye_subRootBn");
		TranslationalModelDOF rEyeLeftRightMD = (TranslationalModelDOF) rEyeLeftRightLogicalDOF.getPrimaryDOF();
		rEyeLRLookAt.outputToTranslation("rightEye_subRootBn", rEyeLeftRightMD.getDirection(new Vec3()), rEyeLeftRightMD
				.getInitialTranslation(new Vec3()), eyeLeftRightScale);

		// setup the rEyeUDLookAt
		rEyeUDLookAt = new RobotLookAt2.EyeLookat("right eye up down", root, "eyeRootJoint", new Vec3(-1, 0, 0), eye2Min, eye2Max, new Vec3(0, 0,
				1), 0, LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1, null, null, null);
		// get up down pos from output
		LogicalDOF rEyeUpDownLogicalDOF = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("rightEye_subRootBn_1");
		TranslationalModelDOF rEyeUpDownMD = (TranslationalModelDOF) rEyeUpDownLogicalDOF.getPrimaryDOF();
		rEyeUDLookAt.outputToTranslation("rightEye_subRootBn", rEyeUpDownMD.getDirection(new Vec3()), rEyeUpDownMD.getInitialTranslation(new Vec3()),
				eyeUpDownScale);

		/***********************************************************************
		 * CONFIGURE LOOK AT SETUP
		 */
		RobotLookAt2.NeckLookat useUDNeck = null;
		// Exactly one branch runs, chosen by lookSetup, and each leaves useUDNeck pointing at the
		// up/down neck that is later linked to the left/right neck.
		if (lookSetup == LOOK_SETUP.BOTH) {
			// make the head up down
			headUDLookAt = new RobotLookAt2.NeckLookat("head up down", root, "faceJoint", new Vec3(0, 0, 1), 0, LOOKAT_HEAD_UD_WEIGHT, TARGET_POS,
					LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeUDLookAt, rEyeUDLookAt);

			// In BOTH the base up/down is a TorsoLookat driven from headUDLookAt rather than from
			// the eyes, so doIt updates both base and head up/down; no unfiltered read hierarchy
			// is set in this branch.
			baseUDLookAt = new RobotLookAt2.TorsoLookat("base up down", root, "backJoint", new Vec3(0, 0, 1), 9f, LOOKAT_BASE_UD_WEIGHT, TARGET_POS,
					LOOKAT_MOTORS_RELATIVENESS, 0.5f, headUDLookAt);

			useUDNeck = headUDLookAt;
		}
		// ignoring base motor
		else if (lookSetup == LOOK_SETUP.HEAD) {

			// HEAD leaves baseUDLookAt null, so doIt skips it.
			headUDLookAt = new RobotLookAt2.NeckLookat("head up down", root, "faceJoint", new Vec3(0, 0, 1), 0, LOOKAT_HEAD_UD_WEIGHT, TARGET_POS,
					LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeUDLookAt, rEyeUDLookAt);

			// read the unfiltered values from internalHierarchy
			headUDLookAt.setReadUnfilteredFromThisHierarchy(internalHierarchy);

			useUDNeck = headUDLookAt;
		} else if (lookSetup == LOOK_SETUP.BASE) {

			// BASE leaves headUDLookAt null; this up/down neck is bound to backJoint and takes the
			// eye up/down controllers directly, passing 1f where the other necks pass 0.5f.
			baseUDLookAt = new RobotLookAt2.NeckLookat("base up down", root, "backJoint", new Vec3(0, 0, 1), 9f, LOOKAT_BASE_UD_WEIGHT, TARGET_POS,
					LOOKAT_MOTORS_RELATIVENESS, 1f, lEyeUDLookAt, rEyeUDLookAt);

			((RobotLookAt2.NeckLookat) baseUDLookAt).setReadUnfilteredFromThisHierarchy(internalHierarchy);

			// The cast recovers the NeckLookat type that setOtherNeck needs, since the field is
			// declared as LookAtMotorAction.
			useUDNeck = (RobotLookAt2.NeckLookat) baseUDLookAt;
		} else {
			// Reached only when lookSetup is null, because the three branches cover every enum
			// constant.
			throw new Error(("Unknown enum!:" + lookSetup));
		}

		// The left/right neck is built in every setup, bound to waistJoint and fed by both eye
		// left/right controllers.
		baseLRLookAt = new RobotLookAt2.NeckLookat("base left right", root, "waistJoint", new Vec3(0, 0, 1), 0, LOOKAT_BASE_LR_WEIGHT, TARGET_POS,
				LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeLRLookAt, rEyeLRLookAt);

		// Set an unfiltered hierarchy to write to
		baseLRLookAt.setWriteUnfilteredToThisHierarchy(internalHierarchy);

		// Link the two necks
		useUDNeck.setOtherNeck(baseLRLookAt);
		baseLRLookAt.setOtherNeck(useUDNeck);

	}

	/**
	 * Runs the updates in a fixed order: base left/right, base up/down, head up/down, then the
	 * four eyes. Each can be switched off at runtime through a boolean named for it in the LOOKAT
	 * group, which defaults to true.
	 */
	@Override
	public void doIt(float weight) {

		if (Inflator.getBoolean("Base Left Right", true, "LOOKAT"))
			baseLRLookAt.update();

		// The null checks are needed because BASE and HEAD each leave one of the two up/down
		// controllers unbuilt; only BOTH builds both.
		if (baseUDLookAt != null) {
			if (Inflator.getBoolean("Base Up Down", true, "LOOKAT"))
				baseUDLookAt.update();
		}
		if (headUDLookAt != null) {
			if (Inflator.getBoolean("Head Up Down", true, "LOOKAT"))
				headUDLookAt.update();
		}
		if (Inflator.getBoolean("Left Eye Left Right", true, "LOOKAT"))
			lEyeLRLookAt.update();
		if (Inflator.getBoolean("Left Eye Up Down", true, "LOOKAT"))
			lEyeUDLookAt.update();
		if (Inflator.getBoolean("Right Eye Left Right", true, "LOOKAT"))
			rEyeLRLookAt.update();
		if (Inflator.getBoolean("Right Eye Up Down", true, "LOOKAT"))
			rEyeUDLookAt.update();
	}

}
