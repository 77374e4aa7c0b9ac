package prg.innards.math.linalg;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A mutable vector of any fixed length.
 */
public class Vec implements Serializable {

    private static final long serialVersionUID = 1L;

    protected double[] value;

    /** n zeros */
    public Vec(int n) {
        value = new double[n];
    }

    /** a copy of the array */
    public Vec(double[] values) {
        value = values.clone();
    }

    public Vec(Vec v) {
        this(v.value);
    }

    public int size() {
        return value.length;
    }

    /** the same as size() */
    public int dim() {
        return value.length;
    }

    public float get(int i) {
        return (float) value[i];
    }

    public void set(int i, double v) {
        value[i] = v;
    }

    /** Copies all of v's values; v must have the same size. */
    public void set(Vec v) {
        System.arraycopy(v.value, 0, value, 0, value.length);
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
