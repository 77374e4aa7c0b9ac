package prg.innards.graphics.animation;

import prg.innards.math.linalg.Vec3;

/**
 * Moves from the vector of one key to the next in a straight line at a steady speed.
 */
public class Vec3LinearInterpolator extends Vec3Interpolator
{
	public Vec3LinearInterpolator(String name, Vec3SampledData data)
	{
		super(name, data);
	}

	public Vec3 getValue(double t, Vec3 out)
	{
		int left = data.getLeftIndex(t);
		if (left < 0) return data.getValue(0, out);
		if (left >= data.getLastIndex()) return data.getValue(data.getLastIndex(), out);

		Vec3 a = data.getValue(left, new Vec3());
		Vec3 b = data.getValue(left + 1, new Vec3());
		float fraction = getFractionBetweenTwoKeys(data.getKey(left), data.getKey(left + 1), t);
		return Vec3.lerp(a, b, fraction, out);
	}
}
