package prg.innards.graphics.animation;

import java.io.Serializable;

import prg.innards.math.linalg.Quaternion;

/**
 * A rotation track: rotations at keys, and a rotation at any time in between.
 */
public abstract class QuaternionInterpolator extends BaseInterpolator implements Interpolator, Serializable
{
	protected QuaternionSampledData data;

	public QuaternionInterpolator(String name, QuaternionSampledData data)
	{
		super(name);
		this.data = data;
	}

	/**
	 * Writes the rotation at time t into out and returns it. Before the first key it is the
	 * first rotation, after the last key the last one.
	 */
	public abstract Quaternion getValue(double t, Quaternion out);

	public QuaternionSampledData getQuaternionSampledData()
	{
		return data;
	}

	public QuaternionSampledData getData()
	{
		return data;
	}

	protected MonotonicSampledData getKeyData()
	{
		return data;
	}
}
