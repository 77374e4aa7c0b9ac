package prg.innards.math;

import java.util.Locale;

/**
 * Small numeric helpers.
 */
public final class BaseMath {

    /** the tolerance of floatEqualTo */
    private static final float EPSILON = 1e-6f;

    /** v limited to [lo, hi] */
    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** whether a and b differ by at most EPSILON */
    public static boolean floatEqualTo(float a, float b) {
        return Math.abs(a - b) <= EPSILON;
    }

    /** the byte read as unsigned, 0..255 */
    public static int intify(byte b) {
        return b & 0xff;
    }

    /** the int read as unsigned, 0..2^32-1 */
    public static long longify(int i) {
        return i & 0xffffffffL;
    }

    /** v written with the given number of decimal places */
    public static String toDP(double v, int places) {
        return String.format(Locale.ROOT, "%." + places + "f", v);
    }

    /**
     * A float held in a changeable object, such as a count kept in a map and updated in place.
     */
    public static class MutableFloat {

        public float d;

        public MutableFloat(float d) {
            this.d = d;
        }

        public int intValue() {
            return (int) d;
        }
    }
}
