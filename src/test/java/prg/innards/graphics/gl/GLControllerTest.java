/*
 * Runs a counting GL controller through a desktop launcher. It checks that timer ticks draw the
 * controller, that closing its window deregisters it and stops drawing, and that showing the
 * window again registers it and drawing resumes. Command-line properties set up the launcher
 * before doLaunch, and the test thread then polls shared fields with waitFor. The finally block
 * stops the timer and disposes the window on the Swing thread.
 */
package prg.innards.graphics.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.SwingLauncher;
import prg.innards.ui.SwingWindow;

/**
 * The GL controller's life through the desktop launcher (needs a display, as under xvfb-run).
 */
public class GLControllerTest {

    /** A desktop launcher whose shutdown stops the timer without ending the JVM. */
    public static class TestSwingLauncher extends SwingLauncher {
        public void shutdown() {
            stopMainTimer();
        }
    }

    /** Counts the draws the scene lists get. */
    public static class CountingGLController extends GLController {
        /**
         * Set at the end of launch and read by the test thread right after doLaunch; volatile so
         * that thread sees the write.
         */
        static volatile CountingGLController launched;
        /**
         * Counted after super.draw returns, and read from the test thread.
         */
        volatile int draws;

        public void launch() {
            super.launch();
            launched = this;
        }

        public void draw() {
            super.draw();
            draws++;
        }
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds. It returns true as soon as the
     * condition holds and false on timeout; any exception from the condition propagates.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void ticksDrawTheScenesUntilTheWindowIsClosedAndAgainOnceItIsShown() throws Throwable {
        final TestSwingLauncher l = new TestSwingLauncher();
        // Names the controller class for the launcher to create, and a short timer interval so
        // ticks come quickly.
        InnardsDefaults.setCommandLineProperty("launchable.class", CountingGLController.class.getName());
        InnardsDefaults.setCommandLineProperty("timer.interval", "0.01");
        l.doLaunch();
        final CountingGLController c = CountingGLController.launched;
        try {
            assertTrue("ticks reach draw", waitFor(() -> c.draws >= 5));
            assertTrue(l.isRegistered(c));
            // The context is cast to TrivialGLContext to reach its window.
            final Frame w = ((TrivialGLContext)c.getContext()).getWindow();
            assertTrue(w instanceof SwingWindow);
            assertTrue(w.isVisible());

            // the close box
            SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
            assertTrue("closing deregisters", waitFor(() -> !l.isRegistered(c)));
            // With no ticks reaching draw, the count must not change over 200 ms.
            int drawsWhenClosed = c.draws;
            Thread.sleep(200);
            assertEquals(drawsWhenClosed, c.draws);

            SwingUtilities.invokeAndWait(() -> w.setVisible(true));
            // Both must hold at once: registered again and at least one new draw.
            assertTrue("showing registers again", waitFor(() -> l.isRegistered(c) && c.draws > drawsWhenClosed));
        } finally {
            l.shutdown();
            // Disposes the window on the Swing event thread after the timer has stopped.
            SwingUtilities.invokeAndWait(() -> ((TrivialGLContext)c.getContext()).getWindow().dispose());
        }
    }
}
