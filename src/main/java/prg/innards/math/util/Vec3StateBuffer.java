package prg.innards.math.util;

import prg.innards.math.linalg.Vec3;

/**
 * Holds a pending (current) Vec3 and a committed one. Changes go to the current value, and
 * commitState copies it into the committed value.
 */
public class Vec3StateBuffer {

    protected final Vec3 current = new Vec3();
    protected final Vec3 committed = new Vec3();

    /** name is not kept. */
    public Vec3StateBuffer(String name) {
    }

    /** Replaces the current value. */
    public void setCurrentValue(Vec3 v) {
        current.setValue(v);
    }

    /**
     * Copies the current value into the committed one. Callers pass 0 for flags and no other
     * value is defined, so it is not read.
     */
    public void commitState(int flags) {
        committed.setValue(current);
    }

    public void getCurrentValue(Vec3 out) {
        out.setValue(current);
    }

    public void getCommittedValue(Vec3 out) {
        out.setValue(committed);
    }
}
