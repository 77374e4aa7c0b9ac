/*
 * Checks that slerp and linear tracks built from sampled keys hit each key's value, interpolate by
 * the time's fraction of its interval, and hold the end values outside the key range. It also
 * checks getLeftIndex with a repeated key.
 */
package prg.innards.graphics.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

public class InterpolatorTest
{
	private static final Vec3 X = new Vec3(1, 0, 0);

	/** the angle of q about +x, in degrees */
	private static double degreesAboutX(Quaternion q)
	{
		// For a rotation by θ about x only, x = sin(θ/2) and w = cos(θ/2), so 2·atan2(x, w) gives
		// back θ.
		return Math.toDegrees(2 * Math.atan2(q.x(), q.w()));
	}

	@Test
	public void slerpHitsTheKeysTurnsSteadilyBetweenThemAndHoldsOutside()
	{
		// keys at 1, 2 and 4 s: 0, 90 and 180 degrees about x
		double[] keys = { 1, 2, 4 };
		Quaternion[] values = { new Quaternion(X, 0), new Quaternion(X, Math.PI / 2), new Quaternion(X, Math.PI) };
		QuaternionInterpolator track = new QuaternionSlerpInterpolator("neck.rotation", new QuaternionSampledData(keys,
				values));
		Quaternion q = new Quaternion();

		// The duration runs from the first key to the last: 4 − 1 = 3 s.
		assertEquals(3, track.getDuration(), 1e-9);
		assertEquals(90, degreesAboutX(track.getValue(2, q)), 1e-3);
		// a quarter of the way from 90 to 180 over the uneven second interval
		assertEquals(112.5, degreesAboutX(track.getValue(2.5, q)), 1e-3);
		// a third of the way through the first interval is a third of its angle, not a lerp's
		assertEquals(30, degreesAboutX(track.getValue(1 + 1 / 3.0, q)), 1e-3);
		// Slerp keeps the quaternion at unit length.
		assertEquals(1, q.w() * q.w() + q.x() * q.x() + q.y() * q.y() + q.z() * q.z(), 1e-5);
		assertEquals(0, degreesAboutX(track.getValue(0, q)), 1e-3);
		// 180° about x has w ≈ 0, and the sign of x may come out either way, giving ±180.
		assertEquals(180, Math.abs(degreesAboutX(track.getValue(9, q))), 1e-3);
	}

	@Test
	public void linearHitsTheKeysMovesStraightBetweenThemAndHoldsOutside()
	{
		double[] keys = { 0, 0.5, 2 };
		Vec3[] values = { new Vec3(0, 0, 0), new Vec3(1, 2, 0), new Vec3(4, 2, -3) };
		Vec3Interpolator track = new Vec3LinearInterpolator("root.position", new Vec3SampledData(keys, values));
		Vec3 v = new Vec3();

		assertEquals(new Vec3(1, 2, 0), track.getValue(0.5, v));
		// 0.25 s is halfway through [0, 0.5], giving (0.5, 1, 0).
		assertEquals(new Vec3(0.5f, 1, 0), track.getValue(0.25, v));
		// 1.0 s is a third of the way through [0.5, 2], so x = 1 + 3/3 = 2 and z = 0 − 3/3 = −1.
		assertEquals(2, track.getValue(1.0, v).x(), 1e-6);
		assertEquals(-1, v.z(), 1e-6);
		// Times before the first key hold its value.
		assertEquals(new Vec3(0, 0, 0), track.getValue(-1, v));
		assertEquals(new Vec3(4, 2, -3), track.getValue(2, v));
		assertEquals(new Vec3(4, 2, -3), track.getValue(7, v));
	}

	@Test
	public void leftIndexIsTheLastKeyAtOrBeforeTheTime()
	{
		MonotonicSampledData keys = new MonotonicSampledData(new double[] { 0, 1, 1, 3 });
		// A time before every key gives −1.
		assertEquals(-1, keys.getLeftIndex(-0.1));
		assertEquals(0, keys.getLeftIndex(0));
		assertEquals(0, keys.getLeftIndex(0.99));
		// With the key 1 at indices 1 and 2, the last one at or before the time (2) is returned.
		assertEquals(2, keys.getLeftIndex(1));
		assertEquals(2, keys.getLeftIndex(2.9));
		assertEquals(3, keys.getLeftIndex(3));
		// At or after the last key the index stays at 3.
		assertEquals(3, keys.getLeftIndex(30));
	}
}
