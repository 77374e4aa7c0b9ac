package prg.innards.graphics.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.graphics.gl.GLU;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

public class BasicCameraTest {

    static double[] inCamera(BasicCamera cam, double x, double y, double z) {
        double[] out = new double[4];
        GLU.transform(cam.getModelViewMatrix(), 0, new double[]{x, y, z, 1}, out);
        return new double[]{out[0], out[1], out[2]};
    }

    @Test
    public void theMatricesFollowThePositionAndLookAt() {
        BasicCamera cam = new BasicCamera();
        cam.setCamera(new Vec3(3, 4, 10), new Vec3(3, 4, 0), new Vec3(0, 1, 0));
        // the look-at point straight ahead, right and up as on the screen
        assertArrayEquals(new double[]{0, 0, -10}, inCamera(cam, 3, 4, 0), 1e-5);
        assertArrayEquals(new double[]{1, 0, -10}, inCamera(cam, 4, 4, 0), 1e-5);
        assertArrayEquals(new double[]{0, 1, -10}, inCamera(cam, 3, 5, 0), 1e-5);

        // from +x looking at the origin, -z is to the right
        cam.setCamera(new Vec3(10, 0, 0), new Vec3(0, 0, 0), new Vec3(0, 1, 0));
        assertArrayEquals(new double[]{1, 0, -10}, inCamera(cam, 0, 0, -1), 1e-5);

        // the look-at point shows in the middle of the viewport, and unprojects back onto the
        // plane facing the camera
        cam.setViewport(0, 0, 800, 600);
        cam.setPerspective(60, 800f / 600, 1, 1000);
        Vec2 middle = cam.project(new Vec3(0, 0, 0));
        assertEquals(400, middle.x(), 1e-3);
        assertEquals(300, middle.y(), 1e-3);
        Vec3 back = cam.unProject(400, 300, cam.getVisblePlanePerpendicularToCamera());
        assertEquals(0, back.distanceFrom(new Vec3(0, 0, 0)), 1e-3);
        // a point higher on the screen is higher in the world, on the same plane
        Vec3 above = cam.unProject(400, 450, cam.getVisblePlanePerpendicularToCamera());
        assertEquals(0, above.x(), 1e-3);
        assertEquals(10 * 0.5 * Math.tan(Math.toRadians(30)), above.y(), 1e-3);
        // the plane no farther than 4 along the view
        assertArrayEquals(new double[]{-1, 0, 0, 6}, cam.getVisblePlanePerpendicularToCamera(4), 1e-6);
    }

    @Test
    public void theCamera2DMapsItsFrameOntoTheViewport() {
        Camera2D cam = new Camera2D();
        cam.setViewport(0, 0, 100, 50);
        cam.setFrame(0, 10, 0, 5);
        Vec2 p = cam.project(new Vec2(5, 2.5f));
        assertEquals(50, p.x(), 1e-4);
        assertEquals(25, p.y(), 1e-4);
        // mouse coordinates count down from the top of the view
        Vec3 top = cam.unProject(20, 0);
        assertEquals(2, top.x(), 1e-4);
        assertEquals(5, top.y(), 1e-4);
        assertEquals(0, top.z(), 1e-4);
    }
}
