package prg.innards.graphics.animation;

import prg.innards.math.linalg.Vec3;

/**
 * One vector a key.
 */
public class Vec3SampledData extends MonotonicSampledData
{
	protected Vec3[] values;

	/**
	 * @param keys ascending keys
	 * @param values one vector a key; the arrays and the vectors are kept, not copied
	 */
	public Vec3SampledData(double[] keys, Vec3[] values)
	{
		super(keys);
		this.values = values;
	}

	/**
	 * Writes the value of sample i into out and returns it.
	 */
	public Vec3 getValue(int i, Vec3 out)
	{
		out.setValue(values[i]);
		return out;
	}
}
