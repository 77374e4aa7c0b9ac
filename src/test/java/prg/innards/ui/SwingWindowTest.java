/*
 * Pins down what callers rely on in SwingWindow. Windows register in ObjectRetainer under their
 * title and show only when asked. They stack rows bottom-up when told to, and tell close listeners
 * before hiding or disposing. They drop the scroll pane once a view can't live in one, and leave
 * every row in sight after a menu bar arrives. Each test uses its own title so the shared retainer
 * doesn't mix windows across tests.
 */
package prg.innards.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.appcore.SwingMenuManager;

/**
 * The rules other code takes for granted of a SwingWindow.
 */
public class SwingWindowTest
{
  /**
   * Only the marker interface matters: adding such a panel should take the window's rows out of
   * their JScrollPane.
   */
  static class GLPanel extends JPanel implements SwingWindow.IncompatibleWithScrollBars
  {
  }

  @Test
  public void registeredByTitleAndShownOnlyWhenAsked()
  {
    SwingWindow shown = new SwingWindow("Window Rules Shown");
    // Passing false as the second argument leaves the window hidden until showWindow. The
    // one-argument constructor used above shows the window at once.
    SwingWindow hidden = new SwingWindow("Window Rules Hidden", false, SwingWindow.CLOSE);
    assertSame(shown, ObjectRetainer.getRetainer().getWindowNamed("Window Rules Shown"));
    assertSame(hidden, ObjectRetainer.getRetainer().getWindowNamed("Window Rules Hidden"));
    assertTrue(shown.isVisible());
    assertFalse(hidden.isVisible());
    hidden.showWindow();
    assertTrue(hidden.isVisible());
  }

  @Test
  public void bottomToTopPutsNewRowsAbove() throws Exception
  {
    final SwingWindow win = new SwingWindow("Window Rules Rows", true, SwingWindow.HIDE);
    win.setBottomToTopMode(true);
    final JButton first = new JButton("first");
    final JButton second = new JButton("second");
    final JButton right = new JButton("right");
    win.addView(first);
    win.addView(second);
    win.addViewToRight(right);
    // Layout is validated on the event thread so the component positions read below are settled.
    SwingUtilities.invokeAndWait(new Runnable(){ public void run(){ win.validate(); } });

    Point p1 = SwingUtilities.convertPoint(first, 0, 0, win);
    Point p2 = SwingUtilities.convertPoint(second, 0, 0, win);
    Point pr = SwingUtilities.convertPoint(right, 0, 0, win);
    // In bottom-to-top mode the second row must lie wholly above the first, not merely start
    // higher.
    assertTrue("a later row goes above", p2.y + second.getHeight() <= p1.y);
    // addViewToRight puts right on the same row as second, the last row added, and to its right.
    assertEquals("addViewToRight joins the last row", p2.y, pr.y);
    assertTrue(pr.x >= p2.x + second.getWidth());
  }

  @Test
  public void closeTellsListenersThenHidesOrDisposes()
  {
    final List<Object> closed = new ArrayList<Object>();
    SwingWindow.SwingWindowCloseListener l = new SwingWindow.SwingWindowCloseListener()
    {
      public void windowClosing(Object theSwingWindow){ closed.add(theSwingWindow); }
    };
    SwingWindow hide = new SwingWindow("Window Rules Hide");
    SwingWindow close = new SwingWindow("Window Rules Close", true, SwingWindow.CLOSE);
    hide.addCloseListener(l);
    close.addCloseListener(l);

    // A HIDE window only hides: it stays displayable and registered, so showWindow can bring it
    // back.
    hide.close();
    assertFalse(hide.isVisible());
    assertTrue("a hidden window can be shown again", hide.isDisplayable());
    assertSame(hide, ObjectRetainer.getRetainer().getWindowNamed("Window Rules Hide"));

    // A CLOSE window is disposed and removed from the retainer, so looking up its title gives
    // null.
    close.close();
    assertFalse(close.isDisplayable());
    assertNull(ObjectRetainer.getRetainer().getWindowNamed("Window Rules Close"));

    // Each listener call gets the window itself, in the order the windows were closed.
    assertEquals(2, closed.size());
    assertSame(hide, closed.get(0));
    assertSame(close, closed.get(1));
  }

  @Test
  public void aViewIncompatibleWithScrollBarsTakesTheRowsOutOfTheScrollPane()
  {
    SwingWindow win = new SwingWindow("Window Rules Scroll");
    JButton b = new JButton("b");
    win.addView(b);
    // An ordinary view starts inside a scroll pane.
    assertNotNull(SwingUtilities.getAncestorOfClass(JScrollPane.class, b));
    GLPanel gl = new GLPanel();
    win.addViewFullWidthAndStretchy(gl);
    // Once a view implementing IncompatibleWithScrollBars is added, no row remains under a
    // JScrollPane, old or new, yet both views stay in the same window.
    assertNull(SwingUtilities.getAncestorOfClass(JScrollPane.class, b));
    assertNull(SwingUtilities.getAncestorOfClass(JScrollPane.class, gl));
    assertSame(win, SwingUtilities.getWindowAncestor(gl));
  }

  @Test
  public void theMenuBarLeavesEveryRowInSight() throws Exception
  {
    // Registering a menu with SwingMenuManager is what gives the window the JMenuBar checked
    // below.
    new SwingMenuManager().addMenu(new String[]{"File", "Nothing"}, this, "toString", null);
    final SwingWindow[] win = new SwingWindow[1];
    final JButton last = new JButton("last row");
    // built on the event thread, as launchables are: the window is packed before its bar comes
    SwingUtilities.invokeAndWait(new Runnable(){ public void run(){
      win[0] = new SwingWindow("Window Rules Menu Bar");
      win[0].addView(new JButton("first row"));
      win[0].addView(last);
    } });
    SwingUtilities.invokeAndWait(new Runnable(){ public void run(){ win[0].validate(); } });
    assertNotNull(win[0].getJMenuBar());
    JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, last);
    // A vertical scroll bar would mean the bar's height was taken from the rows' space and they
    // overflow the viewport.
    assertFalse("no scroll bar over the rows", scroller.getVerticalScrollBar().isVisible());
    // The last row's bounds, mapped into the scrolled view's coordinates, must lie inside the
    // visible rectangle.
    assertTrue("the last row shows whole", scroller.getViewport().getViewRect().contains(
        SwingUtilities.convertRectangle(last.getParent(), last.getBounds(), scroller.getViewport().getView())));
  }
}
