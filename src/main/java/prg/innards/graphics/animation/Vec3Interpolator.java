package prg.innards.graphics.animation;

import java.io.Serializable;

import prg.innards.math.linalg.Vec3;

/**
 * A vector track (a translation, say): vectors at keys, and a vector at any time in between.
 */
public abstract class Vec3Interpolator extends BaseInterpolator implements Interpolator, Serializable
{
	protected Vec3SampledData data;

	public Vec3Interpolator(String name, Vec3SampledData data)
	{
		super(name);
		this.data = data;
	}

	/**
	 * Writes the vector at time t into out and returns it. Before the first key it is the first
	 * vector, after the last key the last one.
	 */
	public abstract Vec3 getValue(double t, Vec3 out);

	public Vec3SampledData getVec3SampledData()
	{
		return data;
	}

	protected MonotonicSampledData getKeyData()
	{
		return data;
	}
}
