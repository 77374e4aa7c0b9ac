package prg.innards.math.util;

import prg.innards.math.linalg.Vec3;

/**
 * A Vec3StateBuffer whose current value can also be blended toward a new value.
 */
public class BlendableVec3StateBuffer extends Vec3StateBuffer {

    public BlendableVec3StateBuffer(String name) {
        super(name);
    }

    /** Moves the current value toward v by weight w: 0 keeps it and 1 replaces it. */
    public void setCurrentValue(Vec3 v, float w) {
        Vec3.lerp(current, v, w, current);
    }
}
