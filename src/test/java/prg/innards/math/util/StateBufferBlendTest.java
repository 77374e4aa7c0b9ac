/*
 * Checks that the blendable rotation and translation buffers keep a pending value and a committed
 * value apart. setCurrentValue with a weight blends the pending value toward the given one, and
 * the committed value does not change until commitState copies the pending value over. Rotation
 * blends are checked along the shorter arc and translation blends as linear interpolation.
 */
package prg.innards.math.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * The buffers behind a transform's rotation and translation: blends change the pending value,
 * and only a commit makes it the committed one.
 */
public class StateBufferBlendTest {

    @Test
    public void rotationBlendsAlongTheShorterArcAndCommits() {
        BlendableQuaternionStateBuffer b = new BlendableQuaternionStateBuffer("rotation");
        Quaternion quarter = new Quaternion(new Vec3(0, 1, 0), Math.PI / 2);
        // forceCurrentValue followed by commitState sets both the pending and the committed value
        // to the identity, so the blend below starts from a known value.
        b.forceCurrentValue(new Quaternion(), 0);
        b.commitState(0);
        b.setCurrentValue(quarter, 0.5f);

        Quaternion current = new Quaternion();
        b.getCurrentValue(current);
        // A weight of 0.5 from the identity toward a quarter turn about y lands on an eighth turn,
        // pi/4.
        assertEquals(0, Quaternion.distAngular(current, new Quaternion(new Vec3(0, 1, 0), Math.PI / 4)), 1e-5);
        Quaternion committed = new Quaternion();
        b.getCommittedValue(committed);
        assertEquals(new Quaternion(), committed);

        b.commitState(0);
        b.getCommittedValue(committed);
        assertEquals(current, committed);

        // weight 0 keeps, weight 1 takes the given value itself, even from the other hemisphere
        b.setCurrentValue(quarter, 0f);
        b.getCurrentValue(current);
        assertEquals(committed, current);
        Quaternion minusQuarter = new Quaternion(quarter).negate();
        b.setCurrentValue(minusQuarter, 1f);
        b.getCurrentValue(current);
        assertEquals(minusQuarter, current);
    }

    @Test
    public void translationBlendsLinearlyAndCommits() {
        BlendableVec3StateBuffer b = new BlendableVec3StateBuffer("translation");
        b.setCurrentValue(new Vec3(0, 2, 0));
        b.commitState(0);
        // A weight of 0.25 from (0,2,0) toward (4,2,0) gives (0,2,0) + 0.25*(4,0,0) = (1,2,0).
        b.setCurrentValue(new Vec3(4, 2, 0), 0.25f);
        Vec3 v = new Vec3();
        b.getCurrentValue(v);
        assertEquals(new Vec3(1, 2, 0), v);
        b.getCommittedValue(v);
        assertEquals(new Vec3(0, 2, 0), v);
        b.commitState(0);
        b.getCommittedValue(v);
        assertEquals(new Vec3(1, 2, 0), v);
    }
}
