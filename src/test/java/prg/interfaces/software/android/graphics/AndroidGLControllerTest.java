package prg.interfaces.software.android.graphics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import zaltefen.platform.android.ui.AndroidStart;
import zaltefen.platform.android.ui.AndroidWindow;

@RunWith(RobolectricTestRunner.class)
public class AndroidGLControllerTest {

	@Test
	public void aSynchronousUpdateIsDrawnByTheRenderPump() throws Exception {
		new AndroidStart().startActivity();
		AndroidGLController glController = new AndroidGLController(true, 1, false);
		final int[] drawn = { 0 };
		glController.getSceneList().addChild(new BasicUtilities.OnePassElement("draw count", Base.pass_render) {
			public void performPass() {
				if (AndroidGLController.getGL() != null)
					drawn[0]++;
			}
		});
		new AndroidWindow("main gl").addView(glController);
		AndroidStart.tick(0.1); // the view is laid out, and its surface comes to exist

		int before = drawn[0];
		// the controller lets a frame it waited for too long go (the first, while the render pump's
		// classes load in the sandbox), so a few updates, until one is drawn
		for (int i = 0; i < 5 && drawn[0] == before; i++)
			glController.update();
		assertTrue("an update drew a frame", drawn[0] > before);
		assertNotNull(glController.getGLVersion());
	}
}
