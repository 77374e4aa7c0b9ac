/*
 * Builds debugging widgets on demand, keyed by window name and then widget name. Each get or make
 * call looks the widget up, creates it and registers it in a window on first use, checks its
 * class, and then reads its value. addWidget creates windows lazily and fills windowMap and
 * widgetMap together, so a window name in one map is always in the other. Later calls with the
 * same names reuse the existing widget and ignore new min, max, initial or label arguments. Asking
 * for a different kind under a name that is already taken throws IllegalArgumentException.
 */
package prg.interfaces.software.android.ui;

import android.view.View;

import zaltefen.platform.android.ui.AndroidIntSlider;
import zaltefen.platform.android.ui.AndroidLabeledView;
import zaltefen.platform.android.ui.AndroidRadioButtons;
import zaltefen.platform.android.ui.AndroidTextField;
import zaltefen.platform.android.ui.AndroidTextLabel;
import zaltefen.platform.android.ui.AndroidTriggerButton;
import zaltefen.platform.android.ui.AndroidWindow;

import java.util.HashMap;
import java.util.Map;

import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.ui.iInflatorImplementation;
import prg.innards.util.log.Log;

/**
 * UI tool for debugging from the Android Console.
 */
public class AndroidInflator implements iInflatorImplementation {

	/**
	 * Maps window names to Android windows.
	 */
	protected Map<String, AndroidWindow> windowMap = new HashMap<String,AndroidWindow>();

	/**
	 * Holds, for each window, its widget names mapped to their views; an entry appears only
	 * alongside the matching windowMap entry.
	 */
	protected Map<String, Map<String, View>> widgetMap = new HashMap<String, Map<String, View>>();
	
	
	/**
	 * Returns the raw view, or null when the window or name is unknown, and never creates
	 * anything.
	 */
	@Override
	public Object getWidgetRep(String name, String windowName) {
		return getWidget(name, windowName);
	}

	/**
	 * Returns an inflatable widget by name
	 * @param name inflatable name
	 * @param windowName Window name 
	 * @return found widget or null if none is found
	 */
	protected View getWidget(String name, String windowName) {
		// Checking the window first avoids reading a null inner map; a known window with an
		// unknown name still yields null.
		if(widgetMap.containsKey(windowName)){
			return widgetMap.get(windowName).get(name);
		}
		return null;
	}

	/**
	 * Adds a new widget by name to a specific window, creating the window if needed.
	 * @param name inflatable name
	 * @param windowName window name
	 * @param widget widget to add
	 */
	protected void addWidget(String name, String windowName, View widget) {
		// The first widget for a window creates both the window and its name map at once, so
		// getWidget never finds a window without its map.
		AndroidWindow window = windowMap.get(windowName);
		if(window == null) {
			window = new AndroidWindow(windowName);
			windowMap.put(windowName, window);
			widgetMap.put(windowName, new HashMap<String,View>());
		}
		// Each caller in this class reaches this only after getWidget returned null, so a name is
		// registered once per window.
		window.addView(widget);
		widgetMap.get(windowName).put(name, widget);
	}
	
	@Override
	public float getFloat(String name, float min, float max, float initial, String windowName) {
		// The slider is created on the first call only; later calls read its current value, so
		// min, max and initial matter only once.
		return getFloatProvider(name, min, max, initial, windowName).evaluate();
	}

	@Override
	public iFloatProvider getFloatProvider(String name, float min, float max, float initial, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			widget = new AndroidFloatProviderSlider(name, min, max, initial);
			addWidget(name, windowName, widget);
		}
		// Any iFloatProvider passes, so a checkbox that getBooleanProvider stored under the same
		// name is returned here and reads as 1 or 0.
		if(!(widget instanceof iFloatProvider)) {
			throw new IllegalArgumentException("Asked for inflatable float named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
		return (iFloatProvider)widget;
	}

	@Override
	public float getSnapbackFloat(String name, float min, float max, float initial, String windowName) {
		// no snapback slider on Android; behaves like a plain float slider
		return getFloat(name, min, max, initial, windowName);
	}
	
	/**
	 * 
	 * Vec3 returns are not implemented.
	 */
	@Override
	public Vec3 getVec3(String name, Vec3 initial, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public int getInt(String name, int min, int max, int initial, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			widget = new AndroidIntSlider(name, min, max, initial);
			addWidget(name, windowName, widget);
		}
		if(!(widget instanceof AndroidIntSlider)) {
			throw new IllegalArgumentException("Asked for inflatable int named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
		// The slider's value is read as a float and the cast truncates toward zero, so 3.9 gives 3
		// and -3.9 gives -3.
		return (int)((AndroidIntSlider)widget).provide().floatValue();
	}

	@Override
	public boolean getBoolean(String name, boolean initial, String windowName) {
		return getBooleanProvider(name, initial, windowName).provideBoolean();
	}

	@Override
	public iBooleanProvider getBooleanProvider(String name, boolean initial, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			widget = new AndroidBooleanProviderCheckBox(name, initial);
			addWidget(name, windowName, widget);
		}
		// Only iBooleanProvider is checked, so an impulse button stored under this name also
		// passes and then reads as a one-shot click flag.
		if(!(widget instanceof iBooleanProvider)) {
			throw new IllegalArgumentException("Asked for inflatable boolean named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
		return (iBooleanProvider)widget;
	}

	@Override
	public boolean getBooleanImpulse(String name, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			widget = new AndroidBooleanImpulseButton(name);
			addWidget(name, windowName, widget);
		}
		if(!(widget instanceof AndroidBooleanImpulseButton)) {
			throw new IllegalArgumentException("Asked for inflatable boolean impulse named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
		// Returns true once per read after a click and clears the flag, so several clicks between
		// two reads yield a single true.
		return ((AndroidBooleanImpulseButton)widget).provideBoolean();
	}
	
	@Override
	public void setInt(String name, int setTo, String windowName) {
		Log.println("setInt() not implemented for AndroidInflator. Method call ignored.");
	}

    /**
     * 
     * Multi-chooser not implemented by AndroidInflator.
     */
	@Override
	public void setMultiChoice(String name, String setToLabel, String windowName) {
		Log.println("setMulti() not implemented for AndroidInflator. Method call ignored.");
	}

	@Override
	public void setIntMinMax(String name, int min, int max, String windowName) {
		Log.println("setIntMinMax() not implemented for AndroidInflator. Method call ignored.");
	}

	@Override
	public void setString(String name, String setTo, String windowName) {
		View widget = getWidget(name, windowName);
		// Only a labeled view wrapping a text field can be set; null fails the instanceof test, so
		// the missing case is handled in the next branch.
		if(widget instanceof AndroidLabeledView && ((AndroidLabeledView)widget).getContainedView() instanceof AndroidTextField) {
			((AndroidTextField)(((AndroidLabeledView)widget).getContainedView())).setText(setTo);
		} else if(widget == null) {
			throw new IllegalArgumentException("Asked to set inflatable string named "+name+" in window "+windowName+" but it does not exist");
		} else {
			throw new IllegalArgumentException("Asked to set inflatable string named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
	}
	
	@Override
	public String getString(String name, String initial, String windowName) {
		View widget = getWidget(name, windowName);
		// A missing string widget becomes a text field inside a labeled view, holding initial.
		if(widget == null) {
			widget = new AndroidLabeledView(name, new AndroidTextField(initial));
			addWidget(name, windowName, widget);
		}
		if(widget instanceof AndroidLabeledView && ((AndroidLabeledView)widget).getContainedView() instanceof AndroidTextField) {
			return ((AndroidTextField)(((AndroidLabeledView)widget).getContainedView())).provide();
		} else if(widget instanceof AndroidRadioButtons && ((AndroidRadioButtons)widget).provide() instanceof String) {
			return (String)((AndroidRadioButtons)widget).provide();
		} else {
			throw new IllegalArgumentException("Asked for inflatable string named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
	}

	@Override
	public String getString(String name, String initial, String windowName, int windowSize) {
		// windowSize has no effect; the call behaves like the three-argument form.
		return getString(name, initial, windowName);
	}

	@Override
	public void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, Object target, String methodname) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			// With no separate choices, each label is its own value, so choosing "fast" yields the
			// string "fast".
			if(choices == null) {
				choices = labels;
			}
			Object initialValue = null;
			// Takes the choice at the index of the first label equal to initial, so labels
			// {"a","b"} with initial "b" picks choices[1]; if nothing matches, initialValue stays
			// null, and choices must reach at least that index.
			for(int i = 0; i < labels.length; i++) {
				if(labels[i].equals(initial)) {
					initialValue = choices[i];
					break;
				}
			}
			widget = new AndroidRadioButtons(name, choices, initialValue, labels, true, target, methodname);
			addWidget(name, windowName, widget);
		} 
		// An existing group is kept as it is; the new labels, choices, target and method name are
		// ignored.
		if(!(widget instanceof AndroidRadioButtons)) {
			throw new IllegalArgumentException("Asked for inflatable to make radio buttons named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
	}

	@Override
	public Object getMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName) {
		makeMultiChoice(name, labels, choices, initial, windowName, null, null);
		// makeMultiChoice has either found or created a radio-button group under this name or
		// thrown, so this cast cannot fail.
		return ((AndroidRadioButtons)getWidget(name, windowName)).provide();
	}
	

	@Override
	public void makeTriggerButton(String name, Object target, String methodName, Object[] args, Class[] argTypes, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			widget = new AndroidTriggerButton(name, target, methodName, args, argTypes);
			addWidget(name, windowName, widget);
		} 
		// An existing trigger button keeps its original target, method and arguments.
		if(!(widget instanceof AndroidTriggerButton)) {
			throw new IllegalArgumentException("Asked for inflatable to make trigger button "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
	}

	/**
	 * Returns the trigger button Android widget representation.  
	 * This is probably only useful for getting the view back out and attaching to a view somewhere.
	 */
	@Override
	public Object getTriggerButton(String name, String windowName) {
		// Unlike the make calls, a missing or mismatched widget here is only logged, and the
		// method returns null instead of throwing.
		View widget = getWidget(name, windowName);
		if(widget == null) {
			Log.println("Error, asked for inflatable trigger button "+name+" in window "+windowName+" but there is none...");
			return null;
		} 
		if(!(widget instanceof AndroidTriggerButton)) {
			Log.println("Error, asked for inflatable trigger button "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
			return null;
		}
		return widget;
	}
	
	@Override
	public void makeSpringLoadedButton(String name, Object target, String downMethodName, String upMethodName, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public void makeBooleanMonitor(String name, Object toMonitorObject, String toMonitorFieldName, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public void makeIntMonitor(String name, int min, int max, Object toMonitorObject, String toMonitorFieldName, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public void makeFloatMonitor(String name, float min, float max, Object toMonitorObject, String toMonitorFieldName, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public boolean monitorBoolean(String name, boolean value, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public int monitorInt(String name, int min, int max, int value, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	@Override
	public float monitorFloat(String name, float min, float max, float value, String windowName) {
		throw new UnsupportedOperationException("AndroidInflator does not implement this functionality yet.");
	}

	/**
	 * Displays text on the inflator in the specified named window.
	 * TODO: auto-scroll to the bottom
	 */
	@Override
	public void displayText(String name, String text, String windowName) {
		View widget = getWidget(name, windowName);
		if(widget == null) {
			// The label starts empty; each call passes "name: text" to it, so name "speed" and
			// text "3" give "speed: 3".
			widget = new AndroidTextLabel("");
			addWidget(name, windowName, widget);
		}
		if(!(widget instanceof AndroidTextLabel)) {
			throw new IllegalArgumentException("Asked for inflatable to display text named "+name+" in window "+windowName+" but there is "+widget+" of class "+widget.getClass()+" in its place already");
		}
		((AndroidTextLabel)widget).accept(name+": "+text);
	}

	@Override
	public void displayVec3(String name, Vec3 vec, String windowName) {
		// Each component gets six decimals and at least eight characters, so 1.5 prints as
		// 1.500000 and -1.5 as -1.500000.
		String text = String.format("(%8f, %8f, %8f)", vec.x(), vec.y(), vec.z());
		displayText(name, text, windowName);
	}

	@Override
	public Object getWindow(String windowName) {
		// Returns null for a window name that has no widget yet, because windows exist only after
		// their first widget is added.
		return windowMap.get(windowName);
	}

}
