/*
 * A mount at (5,0,0) turned 90° about +y and a forward frame at (5,0,10), with up along +y, must
 * put the camera at (5,0,70) and its look-at at (5,0,69) after one update.
 */
package prg.innards.graphics.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

public class FaceMountedCameraCalculatorTest {

	@Test
	public void aTurnedMountPutsTheCameraTowardTheForwardFrame() {
		BasicFrameTransform mount = new BasicFrameTransform("mount", new Quaternion(new Vec3(0, 1, 0), Math.PI / 2), new Vec3(5, 0, 0));
		BasicFrameTransform ahead = new BasicFrameTransform("ahead", new Vec3(5, 0, 10));
		FaceMountedCameraCalculator faceMount = new FaceMountedCameraCalculator(mount, ahead, new Vec3(0, 1, 0));
		Camera2D camera = new Camera2D();
		faceMount.setCam2D(camera);
		faceMount.enable();
		faceMount.update();
		// 70 along the world direction from the mount to the forward frame, looking back along it
		Vec3 position = camera.getPosition(new Vec3()), lookAt = camera.getLookAt(new Vec3());
		assertEquals(position.toString(), 0, position.distanceFrom(new Vec3(5, 0, 70)), 1e-3);
		// The look-at is one unit from the camera back toward the mount along the same line.
		assertEquals(lookAt.toString(), 0, lookAt.distanceFrom(new Vec3(5, 0, 69)), 1e-3);
	}
}
