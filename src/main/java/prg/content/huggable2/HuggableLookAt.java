/*
 * Sets up and runs a lookat for the robot's neck: one left/right lookat on "neckRotateBn" plus one
 * up/down lookat whose joint depends on lookSetup. The constructor builds both against the given
 * root and target key, wires them to each other, and links them through a private copy of the
 * hierarchy. doIt then updates left/right before up/down each call, each gated by a switch in the
 * LOOKAT inflator group.
 */
package prg.content.huggable2;

import prg.innards.Key;
import prg.innards.graphics.Base.iTransform;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.research.lookat.RobotLookAt2;
import prg.research.lookat.RobotLookAt2.NeckLookat;
import prg.research.lookat.RobotLookAt2.TorsoLookat;
import prg.research.motor.motoraction.LookAtMotorAction;
import prg.research.motor.motoraction.MotorAction;

public class HuggableLookAt extends MotorAction
{
	private static final long serialVersionUID = -5454153099966249352L;

	
	/**
	 * These four eye lookats are passed into the neck lookats' constructors as they stand when the
	 * constructor runs.
	 */
	protected RobotLookAt2.EyeLookat lEyeLRLookAt;
	protected RobotLookAt2.EyeLookat lEyeUDLookAt;
	protected RobotLookAt2.EyeLookat rEyeLRLookAt;
	protected RobotLookAt2.EyeLookat rEyeUDLookAt;
	protected RobotLookAt2.NeckLookat neckLRLookAt;
	protected RobotLookAt2.NeckLookat headUDLookAt;
	/**
	 * Typed as LookAtMotorAction so it can hold either a TorsoLookat or a NeckLookat, depending on
	 * the setup branch.
	 */
	protected LookAtMotorAction baseUDLookAt;
	
	private static final float SPEED_CONST = 1.0f;
	
	enum LOOK_SETUP{BASE, HEAD, BOTH};
	
	/**
	 * These keys are handed to the lookats as the names under which their weights and relativeness
	 * are read.
	 */
	public static final Key LOOKAT_EYE_WEIGHT = new Key("lookat eye weight");
	public static final Key LOOKAT_EYE_RELATIVENESS = new Key("lookat eye relativeness");
	public static final Key LOOKAT_BASE_LR_WEIGHT = new Key("lookat base lr weight");
	public static final Key LOOKAT_HEAD_UD_WEIGHT = new Key("lookat head ud weight");
	public static final Key LOOKAT_BASE_UD_WEIGHT = new Key("lookat base ud weight");
	public static final Key LOOKAT_MOTORS_RELATIVENESS = new Key("lookat motors relativeness");

	
	/**
	 * The constructor reads this value after the field initializer has run, so the branch taken
	 * follows this initializer.
	 */
	protected LOOK_SETUP lookSetup = LOOK_SETUP.HEAD;
	
	public HuggableLookAt(iTransform root, Key TARGET_POS)
	{
		super("Huggable Lookat", null);
		
		// Private copy shared by the two necks: the left/right lookat is set to write its
		// unfiltered result here, and the up/down lookat in the HEAD and BASE setups is set to
		// read from it.
		iTransform internalHierarchy = HierarchyUtils.copyHierarchy(root);
		NeckLookat useUDNeck = null;
		
		if (lookSetup == LOOK_SETUP.BOTH)
		{
			// Ultimately we only have one lookat that deals with up/down so deal with lookat set up
			
			// first look at the head lookat (must be evaluated before base lr lookat)
		    headUDLookAt = new NeckLookat("head up down", root, "faceRootBn",
						new Vec3(0, 0, 1), 0, LOOKAT_HEAD_UD_WEIGHT,
						TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, .5f, lEyeUDLookAt, rEyeUDLookAt);
		
			// and finally base lookat to last copy setup
		    baseUDLookAt = new TorsoLookat("base up down", root, "hipBn",
						new Vec3(0, 0, 1), 9, LOOKAT_BASE_UD_WEIGHT,
						TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, .5f,  headUDLookAt);	
		    // useUDNeck records whichever NeckLookat handles up/down, so the left/right neck can
		    // be paired with it below.
		    useUDNeck = headUDLookAt;
		}
		else if (lookSetup == LOOK_SETUP.HEAD)
		{
			// do only head
		    headUDLookAt = new NeckLookat("head up down", root, "headUpDown",
						new Vec3(0, 0, 1), 0, LOOKAT_HEAD_UD_WEIGHT,
						TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, .5f, lEyeUDLookAt, rEyeUDLookAt);	
		    headUDLookAt.setReadUnfilteredFromThisHierarchy(internalHierarchy);
		    useUDNeck = headUDLookAt;
		}
		else if (lookSetup == LOOK_SETUP.BASE)
		{
			// do only torso
		    baseUDLookAt = new NeckLookat("base up down", root, "hipBn",
						new Vec3(0, 0, 1), 9, LOOKAT_BASE_UD_WEIGHT,
						TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, SPEED_CONST, lEyeUDLookAt, rEyeUDLookAt);	
			((NeckLookat)baseUDLookAt).setReadUnfilteredFromThisHierarchy(internalHierarchy);
		    useUDNeck = (NeckLookat)baseUDLookAt;
		}
		else throw new Error("Unknown enum!:" + lookSetup);
		
	    // and finally base lookat to last copy setup
	    neckLRLookAt = new NeckLookat("base left right", root, "neckRotateBn",
                         new Vec3(0, 0, 1), 0, LOOKAT_BASE_LR_WEIGHT,
                         TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, .5f, lEyeLRLookAt, rEyeLRLookAt);
	    // Pairs with the read set on the up/down neck, so the up/down lookat reads the copy that
	    // this left/right lookat writes.
	    neckLRLookAt.setWriteUnfilteredToThisHierarchy(internalHierarchy);
	    
	    // Both links are set so each neck holds a reference to the other.
	    useUDNeck.setOtherNeck(neckLRLookAt);
	    neckLRLookAt.setOtherNeck(useUDNeck);
	}
	
	/**
	 * Perform lookat. Updates the left/right neck lookat, then the head up/down lookat,
	 * each only if enabled in the LOOKAT inflator group.
	 */
	public void doIt(float weight)
	{
	   // Left/right is updated first so its write to the shared copy happens before the up/down
	   // update runs.
	   if (Inflator.getBoolean("Base Left Right", true, "LOOKAT"))
	      neckLRLookAt.update();
	   // headUDLookAt is only assigned in the HEAD and BOTH setups, hence the null check.
	   if (headUDLookAt != null && Inflator.getBoolean("Head Up Down", true, "LOOKAT"))
		   headUDLookAt.update();
	}

	
}
