/*
 * Updates the scene and the GL display, with a motors-only mode. When motorsOnly is set or the
 * window is hidden, update calls draw directly, which skips the root scene list and updates only
 * the scene list. Otherwise the GL context displays and, unless it is a TrivialGLContext, flushes
 * its buffer.
 */
package prg.research;

import java.awt.Dimension;

import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.gl.TrivialGLContext;

public class RobotWorldController extends WorldController {

	boolean motorsOnly = false;

	@Override
	public void frameChanged(Dimension size) {
		if (camera != null) {
			// Converted to float so the aspect is not an integer division; for example 640 by 480
			// gives 1.333.
			float width = size.width;
			float height = size.height;
			camera.setViewport(0, 0, (int) width, (int) height);
			camera.setAspect(width / height);
		}
	}

	@Override
	public void update() {
		if (motorsOnly || !windowVisible) {
			draw();
		}
		else {
			glContext.display();
			if (!(glContext instanceof TrivialGLContext)) {
				glContext.flushBuffer();
			}
		}
	}


	@Override
	public void draw() {
		if (!motorsOnly) {
			BasicContextIDManager.setCurrentContextFor(glContext);
			rootSceneList.update();
		}
		sceneList.update();
	}

	public void setMotorsOnly(boolean shouldI) {
		motorsOnly = shouldI;
	}

	@Override
	public void windowClosed(Object x) {
		windowVisible = false;
	}

	@Override
	public void windowExposed(Object x) {
		windowVisible = true;
	}
}
