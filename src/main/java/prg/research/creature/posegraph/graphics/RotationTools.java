package prg.research.creature.posegraph.graphics;

import prg.innards.math.linalg.Quaternion;

/**
 * Splits a rotation into its turn about the z axis (the heading in the x-y plane) and the rest:
 * q = swing * twist, where twist turns about z and swing about an axis in the x-y plane.
 */
public class RotationTools {

	/**
	 * @return the angle in radians, in (-pi, pi], that q turns about the z axis.
	 */
	public static double findForwardRotation(Quaternion q) {
		if (q.w() == 0 && q.z() == 0) return 0; // a half turn about an axis in the plane
		double angle = 2 * Math.atan2(q.z(), q.w());
		if (angle > Math.PI) angle -= 2 * Math.PI;
		if (angle <= -Math.PI) angle += 2 * Math.PI;
		return angle;
	}

	/**
	 * Replaces the turn of q about the z axis by z radians, keeping the rest of q.
	 */
	public static void setZRotationOfQuaternion(Quaternion q, double z) {
		double len = Math.sqrt((double) q.w() * q.w() + (double) q.z() * q.z());
		Quaternion swing = new Quaternion(q);
		if (len > 0) {
			// swing = q * twist^-1
			Quaternion twistInverse = new Quaternion((float) (q.w() / len), 0, 0, (float) (-q.z() / len));
			swing.concatRight(twistInverse);
		}
		Quaternion twist = new Quaternion((float) Math.cos(z / 2), 0, 0, (float) Math.sin(z / 2));
		Quaternion.mult(swing, twist, q);
	}
}
