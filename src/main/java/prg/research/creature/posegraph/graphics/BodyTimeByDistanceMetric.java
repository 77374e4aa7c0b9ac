/*
 * Supplies the per-frame time cost for this metric, passing its constructor flag unchanged to
 * IndependentBodyMetric and reading velocities from its own instance fields.
 */
package prg.research.creature.posegraph.graphics;

import prg.innards.math.linalg.Quaternion;
import prg.research.creature.posegraph.base.Metric;

/**
 * Computes a travel time between frames: within the same animation by the
 * difference in animation time, otherwise from the angular and translational
 * distance over fixed velocities.
 */
public class BodyTimeByDistanceMetric extends IndependentBodyMetric implements Metric
{
	public BodyTimeByDistanceMetric(boolean invalidateBlendedCaches) { super(invalidateBlendedCaches); }
	public BodyTimeByDistanceMetric() { super(false); }

	public static double DEFAULT_VELOCITY_ROTATION = 0.5;
	/**
	 * Computed once when the class loads, so it stays 5.0 even if DEFAULT_VELOCITY_ROTATION
	 * changes later; the instance fields copy the defaults at construction.
	 */
	public static double DEFAULT_VELOCITY_TRANSLATION = DEFAULT_VELOCITY_ROTATION * 10;

	public double VELOCITY_ROTATION = DEFAULT_VELOCITY_ROTATION;
	public double VELOCITY_TRANSLATION = DEFAULT_VELOCITY_TRANSLATION;

	protected double _frameDistance(BodyPose.StaticFrame frame1, BodyPose.StaticFrame frame2)
	{	 	
		double distanceR;
		double timeR;
		double timeT;
		
		double salt = 0.0;
		// Same animation moving forward costs the time difference: 1.2 after 1.0 costs 0.2. salt
		// is always 0.
		if (frame2.getID() == frame1.getID() && frame2.getAnimationTime() > frame1.getAnimationTime()) //continuing to walk
		{
			return frame2.getAnimationTime() - frame1.getAnimationTime() + salt;
		}
		// Same animation going backward by more than one cycle length counts as wrapping the loop
		// and costs one sample hint; equal times and shorter backward gaps fall through to the
		// distance estimate.
		if (frame2.getID() == frame1.getID() && frame2.getAnimationTime() < frame1.getAnimationTime() && 
				frame1.getAnimationTime() - frame2.getAnimationTime() > frame1.getAnimationLengthHint()) //walking over the loop
		{
			return frame1.getAnimationSampleHint() + salt;
		}

		distanceR = Quaternion.distAngular(frame1.value, frame2.value);
		timeR = distanceR / VELOCITY_ROTATION;
		timeT = 0;
		if (frame1.hasTranslationInformation() && frame2.hasTranslationInformation())
		{
			double distanceT = frame1.translationalDelta.distanceFrom(frame2.translationalDelta);
			timeT = distanceT / VELOCITY_TRANSLATION;
		}
		// Rotation and translation are taken to move at once, so the slower one decides: with
		// default velocities, angular distance 0.3 gives 0.6, translation distance 2 gives 0.4,
		// and the result is 0.6.
		return Math.max(timeR, timeT) + salt;
	}
	
}
