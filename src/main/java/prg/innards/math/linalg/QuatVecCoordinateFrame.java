package prg.innards.math.linalg;

/**
 * A rigid transform made of an orientation R and an origin o, with no scale: a point p maps to
 * R p + o.
 */
public class QuatVecCoordinateFrame extends CoordinateFrame {

    private static final long serialVersionUID = 1L;

    protected Quaternion orientation = new Quaternion();
    protected Vec3 origin = new Vec3();

    /** the identity frame */
    public QuatVecCoordinateFrame() {
    }

    public void getOrientation(Quaternion out) {
        out.setValue(orientation);
    }

    public void getOrigin(Vec3 out) {
        out.setValue(origin);
    }

    public void setOrientation(Quaternion q) {
        orientation.setValue(q);
    }

    public void setOrigin(Vec3 v) {
        origin.setValue(v);
    }

    /** out = R in + o; out may be in. */
    public void transformPoint(Vec3 in, Vec3 out) {
        orientation.rotateVec(in, out);
        Vec3.add(out, origin, out);
    }

    /** out = R in; out may be in. */
    public void transformDirection(Vec3 in, Vec3 out) {
        orientation.rotateVec(in, out);
    }

    /** out = (Ra Rb, Ra ob + oa), with a this frame and b the given one. */
    @Override
    public void multRight(CoordinateFrame b, CoordinateFrame out) {
        QuatVecCoordinateFrame fb = (QuatVecCoordinateFrame) b;
        QuatVecCoordinateFrame fo = (QuatVecCoordinateFrame) out;
        Vec3 o = new Vec3();
        transformPoint(fb.origin, o);
        Quaternion.mult(orientation, fb.orientation, fo.orientation);
        fo.origin.setValue(o);
    }

    @Override
    public void setValue(CoordinateFrame f) {
        QuatVecCoordinateFrame q = (QuatVecCoordinateFrame) f;
        orientation.setValue(q.orientation);
        origin.setValue(q.origin);
    }

    /** (R, o) becomes (R^-1, -R^-1 o). */
    @Override
    public void invert() {
        orientation.invert();
        orientation.rotateVec(origin);
        origin.scale(-1);
    }
}
