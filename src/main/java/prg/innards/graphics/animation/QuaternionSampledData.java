package prg.innards.graphics.animation;

import prg.innards.math.linalg.Quaternion;

/**
 * One rotation a key.
 */
public class QuaternionSampledData extends MonotonicSampledData
{
	protected Quaternion[] values;

	/**
	 * @param keys ascending keys
	 * @param values one rotation a key; the arrays and the rotations are kept, not copied
	 */
	public QuaternionSampledData(double[] keys, Quaternion[] values)
	{
		super(keys);
		this.values = values;
	}

	/**
	 * Writes the value of sample i into out and returns it.
	 */
	public Quaternion getValue(int i, Quaternion out)
	{
		out.setValue(values[i]);
		return out;
	}
}
