/*
 * Builds joint-preference arrays for the motor server from the joints that animations use, and can
 * keep the torso, neck or eyes from following a look-at target. It does this by adding those
 * joints and giving them zero look-at weight. The three jointPrefs overloads all lead into the
 * List version. A single name becomes an array, an array is expanded into its animated joints, and
 * the resulting list is then extended and converted. The joint-name fields hold defaults that only
 * the seven-argument constructor replaces. setSpeed derives a sample count and rate for a
 * CreationTools instance, and a nested blend-weight provider takes its weight from a UI control.
 */
package prg.research.motor.util;

import java.util.List;

import prg.innards.Key;
import prg.innards.provider.iFloatProvider;
import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.animtools.FrameCount;
import prg.research.animtools.PrintAnimatedJoints;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.creature.posegraph.graphics.RouteBlendWeightProvider;
import prg.research.motor.weight.HierarchyStatusMonitor.JointPreference;
import prg.research.motor.weight.WeightUtils;

/**
 * utilities for motorserver tool
 * 
 */
public class MSUtils {	



	/**
	 * Default joint names used by jointPrefs. The no-argument constructor keeps all seven.
	 */
	protected String torsoJoint = "hipBn";
	protected String neckLeftRightJoint = "headLeftRightBn";
	protected String neckUpDownJoint = "headUpDownBn";
	protected String lEyeUpDownJoint = "lEyeBallUpDownBn";	
	protected String lEyeLeftRightJoint = "lEyeballLeftRightBn";
	protected String rEyeUpDownJoint = "rEyeBallUpDownBn";	
	protected String rEyeLeftRightJoint = "rEyeballLeftRightBn";

	

	public MSUtils(String torsoJoint, String neckLeftRightJoint,
			String neckUpDownJoint, String lEyeUpDownJoint,
			String lEyeLeftRightJoint, String rEyeUpDownJoint,
			String rEyeLeftRightJoint) {
		super();
		this.torsoJoint = torsoJoint;
		this.neckLeftRightJoint = neckLeftRightJoint;
		this.neckUpDownJoint = neckUpDownJoint;
		this.lEyeUpDownJoint = lEyeUpDownJoint;
		this.lEyeLeftRightJoint = lEyeLeftRightJoint;
		this.rEyeUpDownJoint = rEyeUpDownJoint;
		this.rEyeLeftRightJoint = rEyeLeftRightJoint;
	}

	public MSUtils() {
		super();		
	}

	/**
	 * Speeds above 1 keep the full frame count. Any other speed, including exactly 1, scales the
	 * count by speed times 0.99 and truncates it. For example, 100 frames at speed 1 gives 99, and
	 * at speed 0.5 gives (int) 49.5 = 49. The count and the speed are then passed to
	 * sampleNumberAndRate.
	 */
	public static void setSpeed(CreationTools ct, float speed, String anim) {
		int frames = FrameCount.numFrames(anim);
		if(speed > 1 ) {
			// faster playback keeps the original frame count
		} else
			frames = (int) ( frames * ((speed*0.99f)));
		Log.println("setSpeed for anim "+anim+" frames:"+frames+" speed:"+speed+" (orig="+FrameCount.numFrames(anim)+")");
		ct.sampleNumberAndRate(frames, speed);
	}


	/**
	 * Applies the same provider to each named joint in turn. The array returned by each call is
	 * passed into the next, so the returned array carries every change. An empty applyTo returns
	 * jps unchanged.
	 */
	protected JointPreference[] setEmotionProvider(iFloatProvider fp,
			String[] applyTo, JointPreference[] jps) {
		for (int i = 0; i < applyTo.length; i++) {
			jps = WeightUtils.setEmotionalProviderIfPresent(jps, applyTo[i], fp);
		}
		return jps;
	}

	public JointPreference[] jointPrefs(Key msKey, String anim, float emotion, boolean torsoLookAt, boolean headLRLookAt, boolean headUDLookAt,  boolean doEyesLookAt) {
		return jointPrefs(msKey, new String[] {anim}, emotion, torsoLookAt, headLRLookAt, headUDLookAt, doEyesLookAt);
	}

	public JointPreference[] jointPrefs(Key msKey, String[] anims, float emotion, boolean torsoLookAt, boolean headLRLookAt, boolean headUDLookAt, boolean doEyesLookat) {
		List animatedJointsList = PrintAnimatedJoints.animatedJointsFromAnims(anims);
		return jointPrefs(msKey, animatedJointsList, emotion, torsoLookAt, headLRLookAt, headUDLookAt, doEyesLookat);
	}

	/**
	 * Appends to the caller's list, so the list is changed after the call. A joint is added only
	 * when its look-at flag is false and the list does not already contain it, so these names are
	 * never duplicated. One flag controls all four eye joints.
	 */
	public JointPreference[] jointPrefs(Key msKey, List animatedJointsList, float emotion, boolean torsoLookAt, boolean headLRLookAt, boolean headUDLookAt,  boolean doEyesLookat) {
		//add the joints that should not look at the target,
		//unless they are already part of the anim set of course
		if(!torsoLookAt && !animatedJointsList.contains(torsoJoint)) 
			animatedJointsList.add( torsoJoint );
		
		if(!headLRLookAt && !animatedJointsList.contains(neckLeftRightJoint)) 
			animatedJointsList.add( neckLeftRightJoint );
		if(!headUDLookAt && !animatedJointsList.contains(neckUpDownJoint)) 
			animatedJointsList.add( neckUpDownJoint );
		if(!doEyesLookat) {
			if(!animatedJointsList.contains(lEyeUpDownJoint)) 
				animatedJointsList.add( lEyeUpDownJoint );

			if(!animatedJointsList.contains(lEyeLeftRightJoint)) 
				animatedJointsList.add( lEyeLeftRightJoint );

			if(!animatedJointsList.contains(rEyeUpDownJoint)) 
				animatedJointsList.add( rEyeUpDownJoint );

			if(!animatedJointsList.contains(rEyeLeftRightJoint)) 
				animatedJointsList.add( rEyeLeftRightJoint );
		}


		// Sized exactly to the list, so toArray fills the given array rather than allocating a new
		// one.
		String[] animatedJoints = new String[animatedJointsList.size()];		
		animatedJointsList.toArray(animatedJoints);
		JointPreference[] jps = WeightUtils.jointPrefsFromNames(animatedJoints, msKey, emotion, 1);

		// Preferences are first built the same way for every joint, and only the excluded joints
		// are then set to zero look-at weight. Excluded joints that came from the animation are
		// zeroed as well.
		if(!torsoLookAt) WeightUtils.changeLookatWeight(jps, torsoJoint, 0);
		if(!headLRLookAt) WeightUtils.changeLookatWeight(jps, neckLeftRightJoint, 0);
		if(!headUDLookAt) WeightUtils.changeLookatWeight(jps, neckUpDownJoint, 0);
		if(!doEyesLookat) WeightUtils.changeLookatWeight(jps, new String[]{lEyeUpDownJoint, lEyeLeftRightJoint, rEyeUpDownJoint, rEyeLeftRightJoint}, new float[]{0,0,0,0});

		return jps;
	}

	
	//------------------------------------------------------------------------------------------
	//                     -- some blendweight providers --
	//------------------------------------------------------------------------------------------
	public static class SliderBWP implements RouteBlendWeightProvider {
		
		String name;

		public SliderBWP (String name) {
			this.name = name;
		}
		
		/**
		 * Ignores time and route fractions. The weight is read on each call from an Inflator float
		 * control labelled with the name plus " weight:", passed 0, 1 and 1.
		 */
		public double provideWeight(double time,
				double fractionOfRoute, double fractionAlpha) {
			return Inflator.getFloat(name+" weight:", 0f, 1f, 1f);
		}

		/**
		 * Leaves the blend alpha unchanged.
		 */
		public double manipulateAlpha(double time,
				double fractionOfRoute, double fractionAlpha) {
			return fractionAlpha;
		}
	}

}
