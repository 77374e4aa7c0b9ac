package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A mutable 3-vector of floats. Instance methods change this vector in place, except
 * {@link #cross(Vec3)} and {@link #sub(Vec3)}, which return a new vector. The static forms
 * write into their last argument and return it; that argument may also be one of the inputs.
 */
public class Vec3 implements Serializable {

    private static final long serialVersionUID = 1L;

    protected float x, y, z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(double x, double y, double z) {
        this((float) x, (float) y, (float) z);
    }

    public Vec3(Vec3 v) {
        this(v.x, v.y, v.z);
    }

    /** Takes the first three elements of v. */
    public Vec3(Vec v) {
        this(v.get(0), v.get(1), v.get(2));
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }

    /** 0 is x, 1 is y, 2 is z. */
    public float get(int i) {
        switch (i) {
        case 0: return x;
        case 1: return y;
        case 2: return z;
        default: throw new IndexOutOfBoundsException("Vec3 index " + i);
        }
    }

    /** A new array {x, y, z}. */
    public float[] getValue() {
        return new float[] { x, y, z };
    }

    public void set(int i, float v) {
        switch (i) {
        case 0: x = v; break;
        case 1: y = v; break;
        case 2: z = v; break;
        default: throw new IndexOutOfBoundsException("Vec3 index " + i);
        }
    }

    public void setX(float x) { this.x = x; }
    public void setZ(float z) { this.z = z; }

    public Vec3 setValue(Vec3 v) {
        return setValue(v.x, v.y, v.z);
    }

    public Vec3 setValue(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3 zero() {
        return setValue(0, 0, 0);
    }

    public Vec3 scale(float s) {
        return setValue(x * s, y * s, z * s);
    }

    /** Scales to unit length; a zero vector stays zero. */
    public Vec3 normalize() {
        float m = mag();
        if (m > 0) scale(1 / m);
        return this;
    }

    public float mag() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public float dot(Vec3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public float distanceFrom(Vec3 o) {
        float dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Unsigned angle to o in radians, in [0, pi]. */
    public float angleBetween(Vec3 o) {
        return (float) Math.atan2(cross(o).mag(), dot(o));
    }

    /** Removes the component along axis (which need not be unit length). */
    public void projectOut(Vec3 axis) {
        float aa = axis.dot(axis);
        float k = dot(axis) / aa;
        setValue(x - k * axis.x, y - k * axis.y, z - k * axis.z);
    }

    /** Keeps only the component along dir (which need not be unit length). */
    public void projectOnto(Vec3 dir) {
        float dd = dir.dot(dir);
        float k = dot(dir) / dd;
        setValue(k * dir.x, k * dir.y, k * dir.z);
    }

    /** A new vector this x o; this is left unchanged. */
    public Vec3 cross(Vec3 o) {
        return cross(this, o, new Vec3());
    }

    /** A new vector this - o; this is left unchanged. */
    public Vec3 sub(Vec3 o) {
        return sub(this, o, new Vec3());
    }

    /** out = a + b */
    public static Vec3 add(Vec3 a, Vec3 b, Vec3 out) {
        return out.setValue(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    /** out = w*a + b */
    public static Vec3 add(Vec3 a, float w, Vec3 b, Vec3 out) {
        return out.setValue(w * a.x + b.x, w * a.y + b.y, w * a.z + b.z);
    }

    /** out = a - b */
    public static Vec3 sub(Vec3 a, Vec3 b, Vec3 out) {
        return out.setValue(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /** out = a x b */
    public static Vec3 cross(Vec3 a, Vec3 b, Vec3 out) {
        return out.setValue(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /** out = (1-t)*a + t*b, so t=0 gives a and t=1 gives b exactly. */
    public static Vec3 lerp(Vec3 a, Vec3 b, float t, Vec3 out) {
        float s = 1 - t;
        return out.setValue(s * a.x + t * b.x, s * a.y + t * b.y, s * a.z + t * b.z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vec3)) return false;
        Vec3 v = (Vec3) o;
        return Float.floatToIntBits(x) == Float.floatToIntBits(v.x)
                && Float.floatToIntBits(y) == Float.floatToIntBits(v.y)
                && Float.floatToIntBits(z) == Float.floatToIntBits(v.z);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(getValue());
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
