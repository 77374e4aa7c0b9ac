/*
 * Runs the project's Android widgets inside a Robolectric activity and checks their layout, menus
 * and text callbacks. The test object is itself the callback target: widgets are handed it with a
 * method name ("show", "open", "debug", "edited"), and each such method appends a line to calls,
 * which the tests compare as one string. A fresh activity is built before every test and serves as
 * the Context for views and menus.
 */
package zaltefen.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import prg.innards.appcore.android.AndroidMainActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidWidgetsTest
{
  AndroidMainActivity activity;
  /**
   * Callback record in call order; its toString, such as "[debug true, open log]", is what the
   * assertions compare. JUnit makes a new test object per test, so each test starts with an empty
   * list.
   */
  public List<String> calls=new ArrayList<String>();

  public void show()
  {
    calls.add("show");
  }

  public void open(String what)
  {
    calls.add("open "+what);
  }

  public void debug(Boolean on)
  {
    calls.add("debug "+on);
  }

  public void edited(String text)
  {
    calls.add("edited "+text);
  }

  @Before
  public void startActivity()
  {
    // setup() takes the activity through create, start and resume, so views attached to it can
    // take focus.
    activity=Robolectric.buildActivity(AndroidMainActivity.class).setup().get();
  }

  @Test
  public void layoutKeepsRowsAndRadioButtonsSitBesideTheirTitle()
  {
    // addToRight on an empty layout opens a row, and b joins that row at index 1; add(c) then
    // starts a second row, giving 2 children.
    AndroidLayoutView layout=new AndroidLayoutView();
    TextView a=new TextView(activity), b=new TextView(activity), c=new TextView(activity);
    layout.addToRight(a);// with no row yet it makes one
    layout.addToRight(b);
    layout.add(c);
    assertEquals(2,layout.getChildCount());
    assertSame(b,((LinearLayout)layout.getChildAt(0)).getChildAt(1));
    assertSame(c,((LinearLayout)layout.getChildAt(1)).getChildAt(0));
    // Removing c takes its row too, and a second remove of the same view answers false.
    assertTrue(layout.remove(c));
    assertEquals(1,layout.getChildCount());// its row went with it
    assertFalse(layout.remove(c));

    // The title label and the RadioGroup share one row, so the radio widget has a single child.
    AndroidRadioButtons<String> radio=new AndroidRadioButtons<String>("Mode",new String[] {"slow","fast"},"slow",false);
    LinearLayout row=(LinearLayout)radio.getChildAt(0);
    assertEquals(1,radio.getChildCount());
    assertTrue(row.getChildAt(0) instanceof AndroidTextLabel);
    assertTrue(row.getChildAt(1) instanceof RadioGroup);
  }

  @Test
  public void menuBarReplaysItsEntriesOntoANewMenuAndCallsTheirTargets()
  {
    AndroidMenubar bar=new AndroidMenubar();
    // This entry exists before any menu is set, yet appears after setMenu, so the bar keeps its
    // entries and replays them onto each menu it is given.
    bar.addMenu(new String[] {"Windows","Main"},this,"show",null);// before there is a menu
    bar.setMenu(new MenuBuilder(activity));
    bar.addCheckboxMenu(new String[] {"Tools","Debug"},this,"debug",false);
    bar.addMenu(new String[] {"Tools","Open","Log"},this,"open","log");
    // setEnabled answers true only for a path that names an entry; "Windows/None" matches none.
    assertTrue(bar.setEnabled(new String[] {"Windows","Main"},false));
    assertFalse(bar.setEnabled(new String[] {"Windows","None"},false));

    MenuBuilder menu=new MenuBuilder(activity);
    // Replay onto a fresh menu gives two top menus, Windows and Tools, and keeps the disabled
    // state set earlier.
    bar.setMenu(menu);
    assertEquals(2,menu.size());
    assertEquals("Windows",menu.getItem(0).getTitle());
    assertFalse(menu.getItem(0).getSubMenu().getItem(0).isEnabled());
    MenuItemImpl debug=(MenuItemImpl)menu.getItem(1).getSubMenu().getItem(0);
    MenuItemImpl log=(MenuItemImpl)menu.getItem(1).getSubMenu().getItem(1);
    // Path parts after the top menu are joined with "/" into one item title.
    assertEquals("Open/Log",log.getTitle());
    assertTrue(debug.isCheckable());
    // The checkbox starts false and each invoke flips it and passes the new state: true, then
    // false. The entry registered with null reaches show(), which takes no argument.
    debug.invoke();
    debug.invoke();
    log.invoke();
    ((MenuItemImpl)menu.getItem(0).getSubMenu().getItem(0)).invoke();
    assertEquals("[debug true, debug false, open log, show]",calls.toString());
    // The state change reaches the item already on the live menu.
    assertTrue(bar.setCheckboxMenuState(new String[] {"Tools","Debug"},true));
    assertTrue(debug.isChecked());

    assertTrue(bar.removeMenu(new String[] {"Tools"}));
    // Removing Tools drops its top menu; a second removal answers false.
    assertEquals(1,menu.size());
    assertFalse(bar.removeMenu(new String[] {"Tools"}));
  }

  @Test
  public void textFieldCallsBackOnlyWhenAnEditEnds()
  {
    // Starts with "1" and calls edited(String) with the text when an edit ends.
    AndroidTextField field=new AndroidTextField("1",this,"edited");
    Button other=new Button(activity);
    AndroidLayoutView layout=new AndroidLayoutView();
    layout.add(field);
    layout.add(other);
    // The field has to be in the window for focus to move away from it later.
    activity.setMainView(layout);

    field.setText("2");
    // Setting text alone does not call back.
    assertEquals("[]",calls.toString());
    // The Done action ends the edit, giving "edited 2"; the Enter key press ends the next one,
    // giving "edited 3".
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    field.setText("3");
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ENTER));
    field.requestFocus();
    field.setText("4");
    // A button takes focus in touch mode only when allowed to; the focus leaving the field ends
    // the edit, giving "edited 4".
    other.setFocusableInTouchMode(true);
    other.requestFocus();
    assertEquals("[edited 2, edited 3, edited 4]",calls.toString());
    assertEquals("4",field.provide());
  }
}
