package prg.innards.math.util;

import prg.innards.math.linalg.Quaternion;

/**
 * Holds a pending (current) rotation and a committed one. Changes go to the current value,
 * either outright or blended in, and commitState copies it into the committed value.
 */
public class BlendableQuaternionStateBuffer {

    protected final Quaternion current = new Quaternion();
    protected final Quaternion committed = new Quaternion();

    /** name is not kept. */
    public BlendableQuaternionStateBuffer(String name) {
    }

    /**
     * Replaces the current value. Callers pass 0 for flags and no other value is defined, so it
     * is not read.
     */
    public void forceCurrentValue(Quaternion q, int flags) {
        current.setValue(q);
    }

    /**
     * Turns the current value toward q by weight w along the shorter arc: 0 keeps it and 1 or
     * more replaces it with q itself.
     */
    public void setCurrentValue(Quaternion q, float w) {
        if (w >= 1)
            current.setValue(q);
        else
            Quaternion.slerp(current, q, w, current);
    }

    /** Copies the current value into the committed one; flags is not read, as above. */
    public void commitState(int flags) {
        committed.setValue(current);
    }

    public void getCurrentValue(Quaternion out) {
        out.setValue(current);
    }

    public void getCommittedValue(Quaternion out) {
        out.setValue(committed);
    }
}
