package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A mutable 2-vector of floats.
 */
public class Vec2 implements Serializable {

    private static final long serialVersionUID = 1L;

    protected float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() { return x; }
    public float y() { return y; }

    public float getX() { return x; }
    public float getY() { return y; }

    /** 0 is x, 1 is y. */
    public float get(int i) {
        switch (i) {
        case 0: return x;
        case 1: return y;
        default: throw new IndexOutOfBoundsException("Vec2 index " + i);
        }
    }

    /**
     * The angle that turns this direction onto o, in radians in (-pi, pi], counter-clockwise
     * (from +x toward +y) positive.
     */
    public double signedAngleBetween(Vec2 o) {
        return Math.atan2((double) x * o.y - (double) y * o.x, (double) x * o.x + (double) y * o.y);
    }

    /** out = a - b */
    public static Vec2 sub(Vec2 a, Vec2 b, Vec2 out) {
        float nx = a.x - b.x, ny = a.y - b.y;
        out.x = nx;
        out.y = ny;
        return out;
    }
}
