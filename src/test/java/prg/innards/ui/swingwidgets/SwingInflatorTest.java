/*
 * Drives one Inflator window through a Robot object that reads its widgets by name on each update.
 * The first update creates the widgets with their defaults. The test then changes them on the
 * event thread as a user would, and the second update must see the new values. The other tests
 * cover a name taken by a widget of another kind, and a name containing a percent sign.
 */
package prg.innards.ui.swingwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.innards.ui.ObjectRetainer;
import prg.innards.ui.SwingWindow;

/**
 * A window built by name through the Inflator, as a launchable builds it: what the user does to
 * its widgets reaches the launchable through the Inflator's getters and the trigger button.
 */
public class SwingInflatorTest
{
  /**
   * Every getter and maker here passes this title, which selects the one window they all build
   * into.
   */
  static final String WINDOW = "Inflator Test";

  /** A launchable-like object that polls the Inflator on each update. */
  static class Robot
  {
    float speed;
    boolean enabled;
    Vec3 lookAt;
    boolean sendPressed;

    /**
     * Each getter takes a name, a default and for the float a range, and the first call makes the
     * widget that getWidgetRep finds afterwards.
     */
    void update()
    {
      speed = Inflator.getFloat("speed", 0, 10, 2, WINDOW);
      enabled = Inflator.getBoolean("enabled", false, WINDOW);
      lookAt = Inflator.getVec3("look at", new Vec3(1, 2, 3), WINDOW);
      // An impulse reads true only once per press, so the update after next reads false again.
      sendPressed = Inflator.getBooleanImpulse("Send", WINDOW);
    }
  }

  @Test
  public void userInputReachesTheLaunchable() throws Exception
  {
    final Robot robot = new Robot();
    // An array so the anonymous target can count, and each click adds the bound argument.
    final int[] fired = {0};
    // An anonymous target: its method is only reachable with setAccessible.
    Object target = new Object()
    {
      public void fire(int times){ fired[0] += times; }
    };
    robot.update();
    // The argument and type arrays bind fire(int) to 3 on every click, so the two clicks below sum
    // to 6.
    Inflator.makeTriggerButton("fire", target, "fire", new Object[]{3}, new Class<?>[]{int.class}, WINDOW);

    SwingWindow win = (SwingWindow)Inflator.getWindow(WINDOW);
    assertSame(win, ObjectRetainer.getRetainer().getWindowNamed(WINDOW));
    assertTrue(win.isVisible());
    // Before any input the getters return their defaults: 2 for speed, false, and (1, 2, 3).
    assertEquals(2f, robot.speed, 1e-6);
    assertFalse(robot.enabled);
    assertVec(1, 2, 3, robot.lookAt);

    final SwingSlider slider = (SwingSlider)Inflator.getWidgetRep("speed", WINDOW);
    final SwingOnOffButton enabled = (SwingOnOffButton)Inflator.getWidgetRep("enabled", WINDOW);
    final SwingVecField lookAt = (SwingVecField)Inflator.getWidgetRep("look at", WINDOW);
    final SwingTriggerButton fire = (SwingTriggerButton)Inflator.getTriggerButton("fire", WINDOW);
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Setting the slider's value text and posting the action event stands in for typing and
        // pressing Enter.
        slider.val.setText("7.5");
        slider.val.postActionEvent();
        enabled.doClick();
        // Replacing the whole text with a comma-separated triple gives the field a new vector.
        lookAt.selectAll();
        lookAt.replaceSelection("4, 5, 6");
        lookAt.postActionEvent();
        fire.doClick();
        fire.doClick();
      }
    });
    // Send was made by getBooleanImpulse, so it is found by its label in the content pane instead
    // of through a getter.
    final SwingTriggerButton send = (SwingTriggerButton)find(win.getContentPane(), "Send");
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run(){ send.doClick(); }
    });

    robot.update();
    assertEquals(7.5f, robot.speed, 1e-4);
    assertTrue(robot.enabled);
    assertVec(4, 5, 6, robot.lookAt);
    assertTrue(robot.sendPressed);
    assertEquals(6, fired[0]);

    robot.update();
    assertFalse("one press gives one impulse", robot.sendPressed);
  }

  @Test
  public void monitorsOfANameTakenByAnotherWidgetGiveBackTheCallersValue()
  {
    Inflator.displayText("shared", "text", WINDOW);
    // "shared" already holds a text display, so each monitor of another kind returns the value
    // passed to it: 4.5, true and 3.
    assertEquals(4.5f, Inflator.monitorFloat("shared", 0, 10, 4.5f, WINDOW), 0);
    assertTrue(Inflator.monitorBoolean("shared", true, WINDOW));
    assertEquals(3, Inflator.monitorInt("shared", 0, 10, 3, WINDOW));
  }

  @Test
  public void aVectorIsShownUnderANameWithAPercentSign()
  {
    Inflator.displayVec3("load %", new Vec3(1, 2, 3), WINDOW);
    SwingTextLabel label = (SwingTextLabel)Inflator.getWidgetRep("load %", WINDOW);
    // The label shows the name, a colon and the vector in parentheses, so the percent sign must
    // pass through unchanged.
    assertTrue(label.getText(), label.getText().startsWith("load %: ("));
  }

  /**
   * Compares each component to within 1e-6.
   */
  static void assertVec(float x, float y, float z, Vec3 v)
  {
    assertEquals(x, v.x(), 1e-6);
    assertEquals(y, v.y(), 1e-6);
    assertEquals(z, v.z(), 1e-6);
  }

  /**
   * Depth-first search of c's descendants for the first AbstractButton whose text equals text;
   * returns null when none matches.
   */
  static Component find(Container c, String text)
  {
    for (Component k : c.getComponents())
    {
      // Calling equals on text keeps a button with null text from throwing.
      if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return k;
      if (k instanceof Container)
      {
        Component f = find((Container)k, text);
        if (f != null) return f;
      }
    }
    return null;
  }
}
