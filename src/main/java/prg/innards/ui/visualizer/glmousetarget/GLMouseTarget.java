package prg.innards.ui.visualizer.glmousetarget;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import prg.innards.graphics.gl.GLController;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;

/**
 * This class follows the mouse inside an OpenGL view. On a left-button press or drag,
 * it deprojects the mouse onto a plane and hands the resulting point to setPosition.
 */
public class GLMouseTarget implements iMouseEventDelegate {
    /**
     * Points handed to setPosition are deprojected onto the plane with this normal, offset by the
     * plane distance passed in handleMouseEvent.
     */
    protected GLController controller;
    protected Vec3 mousePlaneNormal = new Vec3(0, 0, 1);
    protected float mousePlaneZDistance = 40;

    public GLMouseTarget(GLController controller) {
        this.controller = controller;
        controller.registerMouseEventDelegate(this);
    }

    public void handleMouseEvent(MouseEvent mouseEvent, iMouseEventDispatcher dispatcher) {
        // Only plain left-button presses and drags move the target. Meta-down events are skipped,
        // and AWT also reports right-button events as meta-down.
        if (!mouseEvent.isMetaDown() && SwingUtilities.isLeftMouseButton(mouseEvent) && (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED || mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED)) {
            // The plane goes as four numbers: the normal and then the negated distance. The
            // distance is read through Inflator on every event, with the field passed in.
            Vec3 mousePos = controller.deprojectToGroundPlane(mouseEvent, new double[]{mousePlaneNormal.getX(), mousePlaneNormal.getY(), mousePlaneNormal.getZ(), -Inflator.getFloat("GLMouseTarget:Mouse Plane Z", 10, 200, mousePlaneZDistance)});
            setPosition(mousePos);
        }
    }

    /**
     * Override this to do something with the point.
     *
     * @param newPosition the deprojected mouse location.
     */
    public void setPosition(Vec3 newPosition) {
        // This default only prints the point. Subclasses override it to act on the point.
        System.out.println("Mouse position is " + newPosition);
    }


}
