/*
 * Turns the robot's head and neck toward a position that WorkingMemory holds under a key the
 * caller supplies. Two EyeLookat controllers drive the head joints and two NeckLookat controllers
 * drive the neck joints. The constructor builds them around a shared copy of the hierarchy. Each
 * doIt call makes sure a target exists, runs the enabled controllers, then passes every weight and
 * relativeness value through an Inflator monitor and stores the result back. The setAllWeights
 * methods overwrite the four weight keys the controllers are given.
 */
package prg.content.aida.core;

import prg.innards.Key;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.research.lookat.RobotLookAt2;
import prg.research.memory.WorkingMemory;
import prg.research.motor.motoraction.MotorAction;

public class AIDALookAt extends MotorAction
{
	protected RobotLookAt2.EyeLookat headUDLookAt, headLRLookAt;
	protected RobotLookAt2.NeckLookat neckUDLookAt, neckLRLookAt;

private static final float SPEED_CONST =(float) 1.3;

	public static final Key LOOKAT_NECK_RELATIVENESS = new Key("lookat neck relativeness"),
	LOOKAT_HEAD_RELATIVENESS = new Key("lookat head relativeness"),
	LOOKAT_HEAD_LR_WEIGHT = new Key("lookat head lr weight"),
	LOOKAT_HEAD_UD_WEIGHT = new Key("lookat head ud weight"),
	LOOKAT_NECK_LR_WEIGHT = new Key("lookat base lr weight"),
	LOOKAT_NECK_UD_WEIGHT = new Key("lookat base ud weight");
	/**
	 * Target that doIt writes into WorkingMemory whenever the target key holds nothing.
	 */
	public static final Vec3 DEFAULT_LOOKAT = new Vec3(0, 20, 80);
	
	protected Key TARGET_POS;
    
	public AIDALookAt(Base.iTransform root, Key TARGET_POS)
	{
		super("Aida LookAt", null);
		// A copy shared by all four controllers. Head left-right and neck up-down read unfiltered
		// values from it, while head up-down and neck left-right write to it, rather than using
		// the live root.
		Base.iTransform dummyHier = HierarchyUtils.copyHierarchy(root); 

		headLRLookAt = new RobotLookAt2.EyeLookat("head left right", root,  "headLeftRight",
				new Vec3(0, 0, 1), 0, LOOKAT_HEAD_LR_WEIGHT, TARGET_POS,
				LOOKAT_HEAD_RELATIVENESS,SPEED_CONST,  null, null, null);
		headLRLookAt.setReadUnfilteredFromThisHierarchy(dummyHier);

		// Head up down writes into the unfiltered hierarchy
		headUDLookAt = new RobotLookAt2.EyeLookat("head up down", root,  "headUpDown", new Vec3(
				0, 0, 1), 0, LOOKAT_HEAD_UD_WEIGHT, TARGET_POS,
				LOOKAT_HEAD_RELATIVENESS,SPEED_CONST,  null, null, null);
		headUDLookAt.setWriteUnfilteredToThisHierarchy(dummyHier);

		// the neck moves at half the head speed
		neckUDLookAt = new RobotLookAt2.NeckLookat("neck up down", root,  "neckUpDown",
				new Vec3(0, 0, 1), 50f, LOOKAT_NECK_UD_WEIGHT, TARGET_POS,
				LOOKAT_NECK_RELATIVENESS,SPEED_CONST*.5f,
				headUDLookAt, headUDLookAt);
		neckUDLookAt.setReadUnfilteredFromThisHierarchy(dummyHier);

		neckLRLookAt = new RobotLookAt2.NeckLookat("neck left right", root,  "neckLeftRight",
				new Vec3(0, 0, 1), 0f, LOOKAT_NECK_LR_WEIGHT, TARGET_POS,
				LOOKAT_NECK_RELATIVENESS,SPEED_CONST*.5f, headLRLookAt, headLRLookAt);
		neckLRLookAt.setWriteUnfilteredToThisHierarchy(dummyHier);
		// The two necks are linked in both directions, so both calls are needed.
		neckLRLookAt.setOtherNeck(neckUDLookAt);
		neckUDLookAt.setOtherNeck(neckLRLookAt);

		
		this.TARGET_POS = TARGET_POS;

		// Only relativeness is seeded here. The weight keys are first written either by doIt when
		// no target is present, or by a setAllWeights method.
		WorkingMemory.set(LOOKAT_NECK_RELATIVENESS, 1f);
		WorkingMemory.set(LOOKAT_HEAD_RELATIVENESS, 1f);
	}

	@Override
	public void doIt(float weight)
	{
		// without a target, fall back to the default lookat position with minimal weights;
		// otherwise keep the current one
		if (WorkingMemory.get(this.TARGET_POS, false) == null)
		{
			WorkingMemory.set(this.TARGET_POS, DEFAULT_LOOKAT);
			setAllWeightsToZero();
		}
		else
		{
			Vec3 pos = (Vec3) WorkingMemory.get(this.TARGET_POS);
			WorkingMemory.set(this.TARGET_POS, pos);
		}

		// Each axis can be switched off by a boolean in the LOOKAT group that defaults to true.
		// The toggles named Base gate the neck controllers.
		if (Inflator.getBoolean("Base Left Right", true, "LOOKAT"))
		  neckLRLookAt.update();
		if (Inflator.getBoolean("Base Up Down", true, "LOOKAT"))
		  neckUDLookAt.update();
		if (Inflator.getBoolean("Head Up Down", true, "LOOKAT"))
		  headUDLookAt.update();
		if (Inflator.getBoolean("Head Left Right", true, "LOOKAT"))
		  headLRLookAt.update();

		// Each value is shown through a monitor with range 0 to 1. The returned value is stored
		// back under the same key, so the controllers read it on the next doIt.
		Float headLRWeight = Inflator.monitorFloat(
				"Head LeftRight Weight Target", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_HEAD_LR_WEIGHT), "AIDALookAt");
		Float headUDWeight = Inflator.monitorFloat(
				"Head UpDown Weight Target", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_HEAD_UD_WEIGHT), "AIDALookAt");
		Float neckLRWeight = Inflator.monitorFloat(
				"Neck LeftRight Weight Target", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_NECK_LR_WEIGHT), "AIDALookAt");
		Float neckUDWeight = Inflator.monitorFloat(
				"Neck UpDown Weight Target", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_NECK_UD_WEIGHT), "AIDALookAt");
		Float neckRel = Inflator.monitorFloat("Neck Relativeness", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_NECK_RELATIVENESS),"AIDALookAt");
		Float headRel = Inflator.monitorFloat("Head Relativeness", 0, 1,
				(Float) WorkingMemory.get(LOOKAT_HEAD_RELATIVENESS),"AIDALookAt");
		WorkingMemory.set(LOOKAT_HEAD_LR_WEIGHT, headLRWeight);
		WorkingMemory.set(LOOKAT_HEAD_UD_WEIGHT, headUDWeight);
		WorkingMemory.set(LOOKAT_NECK_LR_WEIGHT, neckLRWeight);
		WorkingMemory.set(LOOKAT_NECK_UD_WEIGHT, neckUDWeight);
		WorkingMemory.set(LOOKAT_NECK_RELATIVENESS, neckRel);
		WorkingMemory.set(LOOKAT_HEAD_RELATIVENESS, headRel);
	}

	public void setAllWeightsToFull()
	{
		WorkingMemory.set(LOOKAT_HEAD_LR_WEIGHT, new Float(1));
		WorkingMemory.set(LOOKAT_HEAD_UD_WEIGHT, new Float(1));
		WorkingMemory.set(LOOKAT_NECK_LR_WEIGHT, new Float(1));
		WorkingMemory.set(LOOKAT_NECK_UD_WEIGHT, new Float(1));
	}

	public void setAllWeightsToZero()
	{
		// The floor is 0.01 rather than 0, which is the same lower bound setAllWeightsToWeight
		// clamps to.
		WorkingMemory.set(LOOKAT_HEAD_LR_WEIGHT, new Float(.01));
		WorkingMemory.set(LOOKAT_HEAD_UD_WEIGHT, new Float(.01));
		WorkingMemory.set(LOOKAT_NECK_LR_WEIGHT, new Float(.01));
		WorkingMemory.set(LOOKAT_NECK_UD_WEIGHT, new Float(.01));
	}

	public void setAllWeightsToWeight(float weight)
	{
		// Each weight is clamped to [0.01, 1]. For example, 0 becomes 0.01, 0.4 stays 0.4 and 1.5
		// becomes 1.
		WorkingMemory.set(LOOKAT_HEAD_LR_WEIGHT,new Float(BaseMath.clamp(weight,.01f,1)  ));
		WorkingMemory.set(LOOKAT_HEAD_UD_WEIGHT, new Float(BaseMath.clamp(weight,.01f,1)));
		WorkingMemory.set(LOOKAT_NECK_LR_WEIGHT, new Float(BaseMath.clamp(weight,.01f,1)));
		WorkingMemory.set(LOOKAT_NECK_UD_WEIGHT, new Float(BaseMath.clamp(weight,.01f,1)));
	}
}
