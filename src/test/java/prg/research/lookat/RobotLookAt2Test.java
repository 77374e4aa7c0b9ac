package prg.research.lookat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.research.memory.WorkingMemory;

public class RobotLookAt2Test {

	/** the eye's turn about y, from where it looks along +z. */
	static double yaw(BasicFrameTransform eye) {
		Vec3 forward = new Vec3(0, 0, 1);
		eye.getCurrentRotation(new Quaternion()).rotateVec(forward);
		return Math.atan2(forward.x(), forward.z());
	}

	@Test
	public void anEyeTurnsTowardItsTargetWithinItsLimits() {
		BasicFrameTransform root = new BasicFrameTransform("rootBn");
		BasicFrameTransform eye = new BasicFrameTransform("eyeBn", new Vec3(0, 0, 1));
		root.addChild(eye);
		Key weight = new Key("eye weight"), target = new Key("eye target");
		RobotLookAt2.EyeLookat lookat = new RobotLookAt2.EyeLookat("eye left right", root, "eyeBn", new Vec3(0, 1, 0),
				-RobotLookAt2.RAD_45, RobotLookAt2.RAD_45, new Vec3(0, 0, 1), 0, weight, target, null, 1.0f, null, null, null);

		WorkingMemory.set(weight, 1); // an int literal, read back by the lookat as a Float
		WorkingMemory.set(target, new Vec3(0.5f, 0, 2)); // atan(0.5) to the left of straight ahead
		for (int i = 0; i < 300; i++) lookat.update();
		assertEquals(Math.atan(0.5), yaw(eye), 0.01);

		WorkingMemory.set(target, new Vec3(3, 0, 1.5f)); // 80 degrees, past the limit
		for (int i = 0; i < 300; i++) lookat.update();
		assertEquals(RobotLookAt2.RAD_45, yaw(eye), 0.01);
	}
}
