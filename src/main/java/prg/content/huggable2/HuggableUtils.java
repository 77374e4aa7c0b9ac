/*
 * Holds small helpers used across the robot's content: clamping and linear remapping of floats,
 * animation speed setup, random integers, joint preference arrays for blending, name conversions
 * between file names and labels, a monotonic check on motion samples and a minutes:seconds
 * formatter. Most are static; randInt and isMonotonic need an instance, and randInt keeps its
 * generator on that instance.
 */
package prg.content.huggable2;

import java.util.List;
import java.util.Random;

import prg.innards.Key;
import prg.innards.math.linalg.Vec;
import prg.innards.ui.Inflator;
import prg.research.animtools.FrameCount;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.creature.posegraph.graphics.RouteBlendWeightProvider;
import prg.research.motor.weight.HierarchyStatusMonitor;
import prg.research.motor.weight.WeightUtils;

public class HuggableUtils
{
	public static float clamp(float in, float lo, float hi)
	{
		float res = in;
		if(res < lo)	res = lo;
		if(res > hi)	res = hi;
		return res;
	}

	public static void setSpeed(CreationTools ct, float relativeSpeed, String animName)
	{
		// For relativeSpeed at or below 1 the frame count shrinks; the compound assignment
		// truncates, so 100 frames at 0.5 gives 100 * 0.495 = 49.5, stored as 49.
		int numFrames = FrameCount.numFrames(animName);
		if (relativeSpeed <= 1)
			numFrames *= relativeSpeed * .99f;
		ct.sampleNumberAndRate(numFrames, relativeSpeed);
	}
	
	/**
	 * Created lazily on first randInt and kept for the life of this instance.
	 */
	private Random r;
	public int randInt(int low, int hi)
	{
		// get a random number in [low, hi)
		
		if(r == null)	r = new Random();

		// nextInt needs a positive bound, so hi must be greater than low or this throws.
		return r.nextInt(hi - low) + low;
	}
	public int randInt(int hi)
	{
		return randInt(0, hi);
	}

	/**
	 * Adds any joints whose lookat is disabled to the caller's list itself, so the list passed in
	 * is changed, and then zeroes the lookat weight of those same joints in the built array.
	 */
	public static HierarchyStatusMonitor.JointPreference[] jointPrefs(Key msKey, List<String> animatedJointsList, float emWeight, boolean useLookAt, boolean useLookAtHead, boolean useLookAtEyes)
	{
		// NOTE: Careful when modifying this array. The order is IMPORTANT and may break things if not constructued correctly.
		if(!useLookAt && !animatedJointsList.contains("platformJoint3"))	animatedJointsList.add("platformJoint3");
		if(!useLookAtHead && !animatedJointsList.contains("neckTilt"))		animatedJointsList.add("neckTilt"); // head (up down tilt)
		if(!useLookAtEyes)	// eyes
		{
			for(String str : HuggableCommons.eyeDeformationNodes)
				if(!animatedJointsList.contains(str))		animatedJointsList.add(str);
		}
		
		String[] animatedJoints = new String[animatedJointsList.size()];
		animatedJointsList.toArray(animatedJoints);
		
		HierarchyStatusMonitor.JointPreference[] jp = WeightUtils.jointPrefsFromNames(animatedJoints,
				msKey, emWeight, 1);
		// now zero the lookat weight of the joints whose lookat is disabled
		if(!useLookAt)
			WeightUtils.changeLookatWeight(jp, "platformJoint3", 0.0f);
		if(!useLookAtHead)
			WeightUtils.changeLookatWeight(jp, "neckTilt", 0.0f);
		if(!useLookAtEyes)
		{
			// eyes
		    for (String str : HuggableCommons.eyeDeformationNodes)
				WeightUtils.changeLookatWeight(jp, str, 0.0f);
		}
		return jp;
	}

	/**
	 * Linear remap, e.g. map(5, 0, 10, 0, 100) = 50; min_in equal to max_in divides by zero and
	 * yields infinite or NaN.
	 */
	public static float map(float in, float min_in, float max_in, float min_out, float max_out)
	{
		 return (in - min_in) * (max_out - min_out) / (max_in - min_in) + min_out;
	}
	
	/**
	 * Blend weight provider whose weight is a 0 to 1 inflator slider, default 1, labelled with the
	 * given name plus " weight:"; alpha is passed through as lowertimeonroute.
	 */
	public static class SliderBWP implements RouteBlendWeightProvider
	{
		String name;
		
		public SliderBWP(String name)
		{
			this.name = name;
		}
		
		public double provideWeight(double gesturei, double routemainfraction, double lowertimeonroute)
		{
			return Inflator.getFloat(name + " weight:", 0, 1, 1);
		}
		
		public double manipulateAlpha(double gesturei, double routemainfraction, double lowertimeonroute)
		{
			return lowertimeonroute;
		}
	}
	
	/**
	 * Drops everything from the last '.' on, turns underscores into spaces and title-cases
	 * letters, so "happy_wave.anim" gives "Happy Wave"; digits and other characters are dropped,
	 * and input with no '.' throws.
	 */
	public static String stripAndCap(String in)
	{
		String tmp = in.substring(0, in.lastIndexOf('.'));
		String out = "";
		boolean firstInWord = true;
		for(int i = 0; i < tmp.length(); i++)
		{
			char c = tmp.charAt(i);
			if(c == '_')
			{
				firstInWord = true;
				out += " ";
			}
			else if(Character.isLetter(c))
			{
				if(firstInWord)
				{
					c = Character.toUpperCase(c);
					firstInWord = false;
				}
				else c = Character.toLowerCase(c);
				out += c;
			}
		}
		return out;
	}
	
	/**
	 * Roughly the reverse of stripAndCap: "Happy Wave" gives "HAPPY_WAVE", keeping digits but
	 * dropping other punctuation.
	 */
	public static String capAndScore(String in)
	{
		String out = "";
		for(int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);
			if(c == ' ')	out += "_";
			else
			{
				if(Character.isLetter(c))
				{
					c = Character.toUpperCase(c);
					out += c;
				}
				if(Character.isDigit(c))
				{
					out += c;
				}
			}
		}
		return out;
	}
	
	public boolean isMonotonic(List<Vec> motion, int dim, boolean increasing, float wobble)
	{
		// Every later sample is compared with this first one, not with its neighbour; an empty
		// list throws here.
		float currentBest = motion.get(0).get(dim);
		for(Vec v : motion.subList(1, motion.size()))
		{
			if(increasing)
			{
				// values must rise above the first one by at least wobble
				if(v.get(dim) - currentBest < wobble)	return false;
			}
			else
			{
				// values must fall below the first one by at least wobble
				if(currentBest - v.get(dim) < wobble)	return false;
			}
		}
		return true;
	}
	
	/**
	 * 125000 ms gives 125 s, 2 min 5 s, so "02:05"; minutes are not capped, so an hour shows as
	 * "60:00".
	 */
	public static String msToTimer(long ms)
	{
		long sec = ms / 1000;
		long min = sec / 60;
		sec = sec % 60;

		String label = "";
		if(min < 10)	label += "0";
		label += min;
		label += ":";
		if(sec < 10)	label += "0";
		label += sec;
		return label;
	}
}
