package prg.innards.math.linalg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The conventions the rest of the tree relies on: (w,x,y,z) order, Hamilton products with the
 * right factor applied first, right-handed axis-angle in radians, and out arguments that may
 * also be inputs.
 */
public class QuaternionConventionsTest {

    static final float EPS = 1e-5f;
    static final double HALF_PI = Math.PI / 2;

    static void assertVec(float x, float y, float z, Vec3 v) {
        assertEquals("x of " + v, x, v.x(), EPS);
        assertEquals("y of " + v, y, v.y(), EPS);
        assertEquals("z of " + v, z, v.z(), EPS);
    }

    static Vec3 rotated(Quaternion q, Vec3 v) {
        Vec3 out = new Vec3();
        q.rotateVec(v, out);
        return out;
    }

    @Test
    public void rotatesVectorsRightHandedWithComponentsWFirst() {
        Quaternion q = new Quaternion(new Vec3(0, 0, 1), HALF_PI);
        float c = (float) Math.cos(Math.PI / 4);
        assertEquals(c, q.get(0), EPS);
        assertEquals(c, q.get(3), EPS);
        assertEquals(new Quaternion(q.get(0), q.get(1), q.get(2), q.get(3)), q);
        assertEquals(new Quaternion(q.w(), q.x(), q.y(), q.z()).hashCode(), q.hashCode());

        Vec3 v = new Vec3(1, 0, 0);
        q.rotateVec(v);
        assertVec(0, 1, 0, v);
        // an axis that is not unit length, as HierarchyFixenator passes, still gives a pure rotation
        assertVec(0, 1, 0, rotated(new Quaternion(new Vec3(0, 0, 2), HALF_PI), new Vec3(1, 0, 0)));

        Quaternion id = new Quaternion();
        assertEquals(new Quaternion(1, 0, 0, 0), id);
        assertVec(3, 4, 5, rotated(id, new Vec3(3, 4, 5)));
    }

    @Test
    public void productsApplyTheRightFactorFirst() {
        Quaternion aboutZ = new Quaternion(new Vec3(0, 0, 1), HALF_PI);
        Quaternion aboutX = new Quaternion(new Vec3(1, 0, 0), HALF_PI);
        Quaternion zx = Quaternion.mult(aboutZ, aboutX, new Quaternion());
        // x first takes y to z, then z leaves z alone; the other order would give -x
        assertVec(0, 0, 1, rotated(zx, new Vec3(0, 1, 0)));

        Quaternion right = new Quaternion(aboutZ);
        assertSame(right, right.concatRight(aboutX));
        assertEquals(zx, right);
        Quaternion left = new Quaternion(aboutX);
        left.concatLeft(aboutZ);
        assertEquals(zx, left);

        Quaternion alias = new Quaternion(aboutZ);
        Quaternion.mult(alias, aboutX, alias);
        assertEquals(zx, alias);
        alias.setValue(aboutX);
        Quaternion.mult(aboutZ, alias, alias);
        assertEquals(zx, alias);
    }

    @Test
    public void axisAngleRoundTripsWithAnglesInZeroToTwoPi() {
        Vec3 axis = new Vec3(1, 2, 2).normalize();
        Vec3 out = new Vec3();
        assertEquals(4.0, new Quaternion(axis, 4.0).toAxisAngle(out), EPS);
        assertVec(axis.x(), axis.y(), axis.z(), out);

        // a negative turn comes back as a positive one about the opposite axis
        assertEquals(1.0, new Quaternion().fromAxisAngle(new Vec3(0, 0, 1), -1).toAxisAngle(out), EPS);
        assertVec(0, 0, -1, out);

        // no rotation still gives a usable axis
        assertEquals(0.0, new Quaternion().toAxisAngle(out), 0);
        assertEquals(1, out.mag(), EPS);

        // from-to turns the first direction onto the second, also when they are opposite
        Vec3 from = new Vec3(0, 3, 0);
        Vec3 to = new Vec3(1, 0, 1);
        assertVec(0.70710677f, 0, 0.70710677f, rotated(new Quaternion(from, to), new Vec3(0, 1, 0)));
        assertVec(0, -1, 0, rotated(new Quaternion(from, new Vec3(0, -2, 0)), new Vec3(0, 1, 0)));
    }

    @Test
    public void slerpTakesTheShorterArc() {
        Quaternion a = new Quaternion();
        Quaternion b = new Quaternion(new Vec3(0, 1, 0), HALF_PI);
        Quaternion halfway = new Quaternion(new Vec3(0, 1, 0), Math.PI / 4);
        assertEquals(0, Quaternion.distAngular(Quaternion.slerp(a, b, 0.5, new Quaternion()), halfway), EPS);
        assertEquals(a, Quaternion.slerp(a, b, 0, new Quaternion()));

        // -b is the same rotation; the blend must not go the long way round
        Quaternion minusB = new Quaternion(b).negate();
        assertEquals(0, Quaternion.distAngular(Quaternion.slerp(a, minusB, 0.5, new Quaternion()), halfway), EPS);
        assertEquals(HALF_PI, Quaternion.distAngular(a, minusB), EPS);

        // slurp accepts quaternions that are not unit length and returns a unit one
        Quaternion s = Quaternion.slurp(new Quaternion(2, 0, 0, 0), new Quaternion(b).scale(3), 0.5f, new Quaternion());
        assertEquals(0, Quaternion.distAngular(s, halfway), EPS);
        assertEquals(1, s.w() * s.w() + s.y() * s.y(), EPS);
    }

    @Test
    public void lnGivesTheHalfAngleVectorAndExpUndoesIt() {
        Quaternion q = new Quaternion(new Vec3(1, 0, 0), HALF_PI);
        Quaternion l = Quaternion.ln(q, new Quaternion(q));
        assertEquals(0, l.w(), EPS);
        assertEquals(Math.PI / 4, l.x(), EPS);
        // the pose blender sums weighted logs: twice the log is twice the rotation
        Quaternion twice = Quaternion.add(l, 1f, l, new Quaternion());
        Quaternion.exp(twice, twice);
        assertEquals(0, Quaternion.distAngular(twice, new Quaternion(new Vec3(1, 0, 0), Math.PI)), EPS);
        Quaternion.exp(l, l);
        assertEquals(0, Quaternion.distAngular(l, q), EPS);
        assertEquals(q.w(), l.w(), EPS);
    }

    @Test
    public void vec3CrossAndSubReturnNewVectorsAndStaticFormsAllowAliasing() {
        Vec3 a = new Vec3(1, 0, 0);
        Vec3 b = new Vec3(0, 1, 0);
        Vec3 c = a.cross(b);
        assertNotSame(a, c);
        assertVec(0, 0, 1, c);
        assertVec(1, -1, 0, a.sub(b));
        assertVec(1, 0, 0, a);

        Vec3.cross(a, b, a);
        assertVec(0, 0, 1, a);
        Vec3.sub(a, b, a);
        assertVec(0, -1, 1, a);
        Vec3 to = new Vec3(4, 0, 0);
        Vec3.lerp(new Vec3(), to, 0.25f, to);
        assertVec(1, 0, 0, to);
        Vec3 v = new Vec3(1, 0, 0);
        new Quaternion(new Vec3(0, 0, 1), HALF_PI).rotateVec(v, v);
        assertVec(0, 1, 0, v);
    }

    @Test
    public void frameProductsApplyTheChildFirstAndInvertExactly() {
        QuatVecCoordinateFrame parent = new QuatVecCoordinateFrame();
        parent.setOrientation(new Quaternion(new Vec3(0, 0, 1), HALF_PI));
        parent.setOrigin(new Vec3(1, 0, 0));
        QuatVecCoordinateFrame child = new QuatVecCoordinateFrame();
        child.setOrientation(new Quaternion(new Vec3(1, 0, 0), HALF_PI));
        child.setOrigin(new Vec3(0, 2, 0));

        Vec3 p = new Vec3(0, 1, 0);
        Vec3 expected = new Vec3();
        child.transformPoint(p, expected); // (0,2,1)
        parent.transformPoint(expected, expected); // (-2,0,1) + (1,0,0)
        assertVec(-1, 0, 1, expected);

        QuatVecCoordinateFrame world = new QuatVecCoordinateFrame();
        parent.multRight(child, world);
        Vec3 got = new Vec3(p);
        world.transformPoint(got, got);
        assertVec(expected.x(), expected.y(), expected.z(), got);

        // the hierarchy writes the product into the left operand
        QuatVecCoordinateFrame inplace = new QuatVecCoordinateFrame();
        inplace.setValue(parent);
        inplace.multRight(child, inplace);
        inplace.transformPoint(p, got);
        assertVec(expected.x(), expected.y(), expected.z(), got);

        inplace.invert();
        inplace.transformPoint(expected, got);
        assertVec(0, 1, 0, got);
        // directions ignore the origin: the product turns y to z, so the inverse turns z to y
        inplace.transformDirection(new Vec3(0, 0, 1), got);
        assertVec(0, 1, 0, got);
    }

    @Test
    public void valuesCompareAndSerializeByValue() throws Exception {
        Quaternion q = new Quaternion(new Vec3(0, 1, 0), 0.3);
        Vec3 v = new Vec3(1.5f, -2, 3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(q);
            out.writeObject(v);
            out.writeObject(new Vec(new double[] { 1, 2, 3 }));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(q, in.readObject());
            assertEquals(v, in.readObject());
            assertEquals(3, new Vec3((Vec) in.readObject()).z(), 0);
        }
        assertEquals(new Vec3(1.5f, -2, 3).hashCode(), v.hashCode());
    }
}
