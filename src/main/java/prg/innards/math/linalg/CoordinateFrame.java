package prg.innards.math.linalg;

import java.io.Serializable;

/**
 * A rigid coordinate frame: a transform taking points given in this frame into its parent's
 * (or the world's) coordinates.
 */
public abstract class CoordinateFrame implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * out = this * b: the frame that first applies b and then this, as a parent's local-to-world
     * frame times a child's local frame. out may be this or b.
     */
    public abstract void multRight(CoordinateFrame b, CoordinateFrame out);

    /** Copies f into this frame. */
    public abstract void setValue(CoordinateFrame f);

    /** Replaces this frame by its inverse. */
    public abstract void invert();
}
