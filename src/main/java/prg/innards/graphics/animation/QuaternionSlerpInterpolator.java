package prg.innards.graphics.animation;

import prg.innards.math.linalg.Quaternion;

/**
 * Turns from the rotation of one key to the next at a steady angular speed (spherical linear
 * interpolation, along the shorter arc).
 */
public class QuaternionSlerpInterpolator extends QuaternionInterpolator
{
	public QuaternionSlerpInterpolator(String name, QuaternionSampledData data)
	{
		super(name, data);
	}

	public Quaternion getValue(double t, Quaternion out)
	{
		int left = data.getLeftIndex(t);
		if (left < 0) return data.getValue(0, out);
		if (left >= data.getLastIndex()) return data.getValue(data.getLastIndex(), out);

		Quaternion a = data.getValue(left, new Quaternion());
		Quaternion b = data.getValue(left + 1, new Quaternion());
		float fraction = getFractionBetweenTwoKeys(data.getKey(left), data.getKey(left + 1), t);
		return Quaternion.slurp(a, b, fraction, out);
	}
}
