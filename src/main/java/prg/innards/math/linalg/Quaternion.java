package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A mutable quaternion with components in the order (w, x, y, z), w being the scalar part.
 * <p>
 * Rotations follow the Hamilton product: a*b applies b first and a after, and a vector v is
 * turned into q v q^-1. Axis-angle forms are right-handed, with the angle in radians. Instance
 * methods change this quaternion and return it. The static forms write into their last
 * argument, which may also be one of the inputs, and return it.
 */
public class Quaternion implements Serializable {

    private static final long serialVersionUID = 1L;

    protected float w = 1, x, y, z;

    /** the identity (1, 0, 0, 0) */
    public Quaternion() {
    }

    public Quaternion(Quaternion q) {
        setValue(q);
    }

    public Quaternion(float w, float x, float y, float z) {
        setValue(w, x, y, z);
    }

    /** the rotation by angle radians about axis */
    public Quaternion(Vec3 axis, double angle) {
        fromAxisAngle(axis, angle);
    }

    /** the shortest rotation turning direction from onto direction to */
    public Quaternion(Vec3 from, Vec3 to) {
        fromFromTo(from, to);
    }

    public float w() { return w; }
    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }

    /** 0 is w, 1 is x, 2 is y, 3 is z. */
    public float get(int i) {
        switch (i) {
        case 0: return w;
        case 1: return x;
        case 2: return y;
        case 3: return z;
        default: throw new IndexOutOfBoundsException("Quaternion index " + i);
        }
    }

    public Quaternion setValue(Quaternion q) {
        return setValue(q.w, q.x, q.y, q.z);
    }

    public Quaternion setValue(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** the same as fromAxisAngle */
    public Quaternion setValue(Vec3 axis, double angle) {
        return fromAxisAngle(axis, angle);
    }

    private Quaternion set(double w, double x, double y, double z) {
        return setValue((float) w, (float) x, (float) y, (float) z);
    }

    /** The rotation by angle radians about axis, right-handed; axis need not be unit length. */
    public Quaternion fromAxisAngle(Vec3 axis, double angle) {
        double s = Math.sin(angle / 2) / axis.mag();
        return set(Math.cos(angle / 2), axis.x() * s, axis.y() * s, axis.z() * s);
    }

    /**
     * The shortest rotation turning direction from onto direction to; neither needs to be unit
     * length. Opposite directions give a half turn about an axis perpendicular to from.
     */
    public Quaternion fromFromTo(Vec3 from, Vec3 to) {
        Vec3 f = new Vec3(from).normalize();
        Vec3 t = new Vec3(to).normalize();
        double d = f.dot(t);
        if (1 + d < 1e-6) {
            Vec3 axis = f.cross(new Vec3(1, 0, 0));
            if (axis.mag() < 1e-3f) axis = f.cross(new Vec3(0, 1, 0));
            axis.normalize();
            return set(0, axis.x(), axis.y(), axis.z());
        }
        Vec3 c = f.cross(t);
        set(1 + d, c.x(), c.y(), c.z());
        return normalize();
    }

    /**
     * Writes the unit rotation axis into axisOut and returns the angle in [0, 2pi). With no
     * rotation the angle is 0 and the axis is +x.
     */
    public double toAxisAngle(Vec3 axisOut) {
        double vm = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (vm == 0) {
            axisOut.setValue(1, 0, 0);
            return 0;
        }
        axisOut.setValue((float) (x / vm), (float) (y / vm), (float) (z / vm));
        return 2 * Math.atan2(vm, w);
    }

    /** this = this * q, so q is applied first. */
    public Quaternion concatRight(Quaternion q) {
        return mult(this, q, this);
    }

    /** this = q * this, so q is applied after. */
    public Quaternion concatLeft(Quaternion q) {
        return mult(q, this, this);
    }

    public Quaternion invert() {
        double n2 = (double) w * w + (double) x * x + (double) y * y + (double) z * z;
        return set(w / n2, -x / n2, -y / n2, -z / n2);
    }

    public Quaternion conjugate() {
        return setValue(w, -x, -y, -z);
    }

    public Quaternion negate() {
        return setValue(-w, -x, -y, -z);
    }

    /** Scales to unit length; a zero quaternion stays zero. */
    public Quaternion normalize() {
        double n = Math.sqrt(dot(this, this));
        if (n > 0) scale(1 / n);
        return this;
    }

    /** Scales all four components. */
    public Quaternion scale(double s) {
        return set(w * s, x * s, y * s, z * s);
    }

    /** v = q v q^-1 */
    public void rotateVec(Vec3 v) {
        rotateVec(v, v);
    }

    /** out = q in q^-1 */
    public void rotateVec(Vec3 in, Vec3 out) {
        double s = 2 / dot(this, this);
        double w = this.w, x = this.x, y = this.y, z = this.z;
        double xx = x * x, yy = y * y, zz = z * z;
        double xy = x * y, xz = x * z, yz = y * z;
        double wx = w * x, wy = w * y, wz = w * z;
        double vx = in.x(), vy = in.y(), vz = in.z();
        out.setValue(
                (float) ((1 - s * (yy + zz)) * vx + s * (xy - wz) * vy + s * (xz + wy) * vz),
                (float) (s * (xy + wz) * vx + (1 - s * (xx + zz)) * vy + s * (yz - wx) * vz),
                (float) (s * (xz - wy) * vx + s * (yz + wx) * vy + (1 - s * (xx + yy)) * vz));
    }

    private static double dot(Quaternion a, Quaternion b) {
        return (double) a.w * b.w + (double) a.x * b.x + (double) a.y * b.y + (double) a.z * b.z;
    }

    /** out = a * b (Hamilton product): b is applied first and a after. */
    public static Quaternion mult(Quaternion a, Quaternion b, Quaternion out) {
        double aw = a.w, ax = a.x, ay = a.y, az = a.z;
        double bw = b.w, bx = b.x, by = b.y, bz = b.z;
        return out.set(
                aw * bw - ax * bx - ay * by - az * bz,
                aw * bx + ax * bw + ay * bz - az * by,
                aw * by - ax * bz + ay * bw + az * bx,
                aw * bz + ax * by - ay * bx + az * bw);
    }

    /** out = a + b, component by component */
    public static Quaternion add(Quaternion a, Quaternion b, Quaternion out) {
        return out.setValue(a.w + b.w, a.x + b.x, a.y + b.y, a.z + b.z);
    }

    /** out = w*a + b, component by component */
    public static Quaternion add(Quaternion a, float w, Quaternion b, Quaternion out) {
        return out.setValue(w * a.w + b.w, w * a.x + b.x, w * a.y + b.y, w * a.z + b.z);
    }

    /**
     * The quaternion logarithm (ln|q|, v/|v| * atan2(|v|, w)); for a unit quaternion of angle
     * theta about axis a this is (0, theta/2 * a).
     */
    public static Quaternion ln(Quaternion in, Quaternion out) {
        double vm = Math.sqrt((double) in.x * in.x + (double) in.y * in.y + (double) in.z * in.z);
        double n = Math.sqrt((double) in.w * in.w + vm * vm);
        double k = vm > 0 ? Math.atan2(vm, in.w) / vm : 0;
        return out.set(Math.log(n), in.x * k, in.y * k, in.z * k);
    }

    /** The quaternion exponential e^w (cos|v|, v/|v| * sin|v|), the inverse of ln. */
    public static Quaternion exp(Quaternion in, Quaternion out) {
        double vm = Math.sqrt((double) in.x * in.x + (double) in.y * in.y + (double) in.z * in.z);
        double e = Math.exp(in.w);
        double k = vm > 0 ? e * Math.sin(vm) / vm : 0;
        return out.set(e * Math.cos(vm), in.x * k, in.y * k, in.z * k);
    }

    /**
     * Spherical interpolation of unit quaternions along the shorter arc: t=0 gives a, t=1 gives
     * b or -b (the same rotation), whichever lies on a's side.
     */
    public static Quaternion slerp(Quaternion a, Quaternion b, double t, Quaternion out) {
        double d = dot(a, b);
        double sign = 1;
        if (d < 0) {
            d = -d;
            sign = -1;
        }
        double ka, kb;
        if (1 - d < 1e-9) {
            ka = 1 - t;
            kb = t;
        } else {
            double theta = Math.acos(Math.min(1, d));
            double st = Math.sin(theta);
            ka = Math.sin((1 - t) * theta) / st;
            kb = Math.sin(t * theta) / st;
        }
        kb *= sign;
        return out.set(ka * a.w + kb * b.w, ka * a.x + kb * b.x, ka * a.y + kb * b.y, ka * a.z + kb * b.z);
    }

    /** slerp of a and b taken to unit length, with the result taken to unit length. */
    public static Quaternion slurp(Quaternion a, Quaternion b, float t, Quaternion out) {
        Quaternion na = new Quaternion(a).normalize();
        Quaternion nb = new Quaternion(b).normalize();
        return slerp(na, nb, t, out).normalize();
    }

    /** The angle in radians of the rotation between a and b; q and -q count as the same. */
    public static double distAngular(Quaternion a, Quaternion b) {
        double d = Math.abs(dot(a, b)) / Math.sqrt(dot(a, a) * dot(b, b));
        return 2 * Math.acos(Math.min(1, d));
    }

    /** the same measure as distAngular */
    public static double distAngularRadians(Quaternion a, Quaternion b) {
        return distAngular(a, b);
    }

    /**
     * Negates a if it lies on the far side of ref (a . ref &lt; 0), so interpolating between them
     * takes the shorter arc. Returns whether a was negated.
     */
    public static boolean replaceWithShortestArcRepresentativeIfNecessary(Quaternion a, Quaternion ref) {
        if (dot(a, ref) < 0) {
            a.negate();
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Quaternion)) return false;
        Quaternion q = (Quaternion) o;
        return Float.floatToIntBits(w) == Float.floatToIntBits(q.w)
                && Float.floatToIntBits(x) == Float.floatToIntBits(q.x)
                && Float.floatToIntBits(y) == Float.floatToIntBits(q.y)
                && Float.floatToIntBits(z) == Float.floatToIntBits(q.z);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[] { w, x, y, z });
    }

    @Override
    public String toString() {
        return "(w=" + w + ", x=" + x + ", y=" + y + ", z=" + z + ")";
    }
}
