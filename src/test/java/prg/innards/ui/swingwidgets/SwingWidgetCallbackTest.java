/*
 * Checks what each widget sends to its target method. Radio buttons pass their label or their
 * matching value. An on/off button calls back only for clicks, not for setState. A vector field
 * calls with a float array and keeps its last parsed vector. A trigger button commits a half-typed
 * int field before calling. Targets are anonymous or local classes, reached by method name. The
 * last test drives the real mouse and keyboard through java.awt.Robot, so it needs a display.
 */
package prg.innards.ui.swingwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;

/**
 * Callbacks of the widgets: which calls reach the target and with what.
 */
public class SwingWidgetCallbackTest
{
  @Test
  public void radioButtonsCallTheTargetWithTheValueTypeOrObject()
  {
    final List<Object> got = new ArrayList<Object>();
    // Labels as values: the method takes a String.
    Object byName = new Object(){ public void pick(String s){ got.add("name:" + s); } };
    // With null values the labels themselves are the values, so pick receives "b".
    SwingRadioButtons names = new SwingRadioButtons("mode", new String[]{"a", "b"}, null, "a", byName, "pick");
    // Values in an Object[]: the method takes an Object.
    Object byValue = new Object(){ public void pick(Object o){ got.add(o); } };
    // Here the values array maps the label "two" to 2, which is what pick receives.
    SwingRadioButtons numbers = new SwingRadioButtons("n", new String[]{"one", "two"}, new Object[]{1, 2}, "one", byValue, "pick", 5, 8);

    ((AbstractButton)SwingInflatorTest.find(names, "b")).doClick();
    ((AbstractButton)SwingInflatorTest.find(numbers, "two")).doClick();
    // selectButton changes the selection from code without a callback, so got keeps only the two
    // clicks.
    names.selectButton("a");
    assertEquals(2, got.size());
    assertEquals("name:b", got.get(0));
    assertEquals(2, got.get(1));
    // evaluate gives the selected value: the label "a" for names and 2 for numbers.
    assertEquals("a", names.evaluate());
    assertEquals(2, numbers.evaluate());
  }

  @Test
  public void onOffButtonCallsTheTargetOnlyForUserClicks()
  {
    final List<Boolean> got = new ArrayList<Boolean>();
    final SwingOnOffButton[] button = new SwingOnOffButton[1];
    // As a camera view's select button: switching it off by hand is refused with setState.
    Object target = new Object()
    {
      public void activePressed(boolean active)
      {
        got.add(active);
        // Turning the button back on from inside its own callback must not call the target again,
        // as the size check below confirms.
        if (!active) button[0].setState(true);
      }
    };
    button[0] = new SwingOnOffButton("", true, target, "activePressed");
    button[0].doClick();
    assertEquals(1, got.size());
    assertFalse(got.get(0));
    // The click counts as UI activity until the next read; on() clears the flag, as the following
    // assertion checks.
    assertTrue(button[0].uiHappenedSinceLastEvaluate());
    assertTrue(button[0].on());
    assertFalse(button[0].uiHappenedSinceLastEvaluate());
    // setState from code neither calls the target nor sets the UI flag.
    button[0].setState(false);
    assertEquals(1, got.size());
    assertFalse(button[0].uiHappenedSinceLastEvaluate());
  }

  @Test
  public void vecFieldKeepsItsLastValidVectorAndCallsAFloatArrayMethod()
  {
    final List<float[]> got = new ArrayList<float[]>();
    class Params
    {
      public void changed(float[] f){ got.add(f); }
    }
    // The field holds four components, starting at 1, 2, 3 and 4, and calls changed with all four
    // as a float array.
    SwingVecField field = new SwingVecField(4, 40, new float[]{1, 2, 3, 4}, new Params(), "changed");
    type(field, "5 6 7 8");
    type(field, "nonsense");
    // getVec3 takes the first three of the four components, so x is 5 and z is 7.
    Vec3 v = field.getVec3();
    assertEquals(5f, v.x(), 0);
    assertEquals(7f, v.z(), 0);
    // After the unparsable text the field still shows the last good vector, formatted with commas;
    // the second call to changed also carried 8 as its fourth value.
    assertEquals("5.0, 6.0, 7.0, 8.0", field.getText());
    assertEquals(2, got.size());
    assertEquals(8f, got.get(1)[3], 0);
  }

  @Test
  public void aTriggerButtonClickCommitsTheFieldBeingEdited() throws Exception
  {
    final int[] got = {-1};
    final SwingIntField field = new SwingIntField(0);
    Object target = new Object(){ public void go(){ got[0] = field.getInt(); } };
    SwingTriggerButton go = new SwingTriggerButton("GO", target, "go");
    SwingWindow win = new SwingWindow("Trigger Commits");
    win.addView(field);
    win.addView(go);
    // java.awt.Robot sends real input events, which needs a screen; the auto delay spaces them 100
    // ms apart.
    Robot robot = new Robot();
    robot.setAutoDelay(100);
    robot.waitForIdle();
    // the user clicks into the field, types 3 without Enter, then clicks GO
    for (int i = 0; i < 30 && !field.isFocusOwner(); i++)
      click(robot, field);
    // Selecting all lets the typed 3 replace the field's initial 0.
    field.selectAll();
    robot.keyPress(KeyEvent.VK_3);
    robot.keyRelease(KeyEvent.VK_3);
    // No Enter was pressed, so go reads 3 only if clicking GO commits the edit before calling the
    // target.
    click(robot, go);
    robot.waitForIdle();
    assertEquals("3", field.getText());
    assertEquals(3, got[0]);
  }

  /**
   * Clicks the centre of c on screen, then waits until the event queue is idle so the press and
   * release are handled before the caller goes on.
   */
  static void click(Robot robot, Component c)
  {
    Point p = c.getLocationOnScreen();
    robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  //as the user does: replace the text and press return
  static void type(SwingTextField field, String text)
  {
    // postActionEvent fires the field's action listeners as Enter would.
    field.selectAll();
    field.replaceSelection(text);
    field.postActionEvent();
  }
}
