/*
 * Creates Swing widgets on demand the first time a named value is asked for in a named window,
 * then reads from or writes to that same widget whenever the name is used again. Each call that
 * reads or makes a widget goes through getWidgetMapFromWindow, which keeps one name-to-widget map
 * per window name in windows and registers this inflator as that window's close listener the first
 * time the name is seen. Get calls create a widget, add it to the window found through
 * ObjectRetainer and store it, then check its class and read it; set calls only act on widgets
 * already made. Monitor calls either push the program's value into the widget or return a value
 * the user changed, and the make...Monitor calls also register their widget with the Launcher. In
 * most calls a name held by a widget of the wrong class is logged and a fallback value is
 * returned.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.ui.ObjectRetainer;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.iInflatorImplementation;
import prg.innards.util.log.Log;

/**
 * The Swing version of the inflator functionality.
 * 
 * Holds a map of widget maps by window name, each holding the widgets created
 * in that window by name.
 * 
 * @see prg.innards.ui.iInflatorImplementation
 * @see prg.innards.ui.ObjectRetainer
 */
public class SwingInflator implements iInflatorImplementation, SwingWindow.SwingWindowCloseListener {
	/**
	 * Outer key is the window name, inner key the widget name. A window's inner map is made once
	 * and the same map object is returned on every later call, so an entry put in by one method is
	 * found by all others. Values put here are never null, so a null lookup means the name is
	 * unused in that window, and this class never removes entries.
	 */
	protected Map<String, Map<String,Object>> windows = new HashMap<String, Map<String,Object>>();
	
	/**
	 * Registered on each window by getWidgetMapFromWindow; since windows is left untouched, a
	 * closed window's widgets stay in their map and later calls with that window name reuse them
	 * instead of building new ones.
	 */
	@Override
	public void windowClosing(Object theSwingWindow) {
		// nothing to do when a window closes
	}

	/* @see prg.innards.ui.iInflatorImplementation#getFloatProvider(java.lang.String, float, float, float, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public iFloatProvider getFloatProvider(String name, float min, float max, float initial, String windowName) {
		// The SwingSlider kind is shared with getFloat and monitorFloat, so one name in one window
		// gives all three the same slider; min, max and initial only matter on the call that
		// creates it.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingSlider(name, min, max, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingSlider)o);
			widgets.put(name, o);
		}
		// After creation this check always passes; it fails only when another kind already holds
		// the name, e.g. getBoolean("speed", ...) followed by getFloatProvider("speed", ...) logs
		// and returns null.
		if (!(o instanceof SwingSlider)) {
			Log.println("Error, asked for inflatable iFloatProvider named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place already!...");
			return null;
		}
		
		// The slider itself is handed back, so the caller can read its live value later without
		// calling the inflator again.
		return (iFloatProvider)o;
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getSnapbackFloat(java.lang.String, float, float, float, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public float getSnapbackFloat(String name, float min, float max,
			float initial, String windowName) {
		
		// Uses its own widget kind, so a name used here clashes with getFloat or getFloatProvider
		// on the same name in the same window.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingSnapbackSlider(name, min, max, initial, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((Component)o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingSnapbackSlider)) {
			Log.println("Error, asked for inflatable float named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"place...");
			// On a class clash 0 comes back, which the caller cannot tell from a real reading of
			// 0.
			return 0;
		}
		
		// The value read now is returned, not the widget, so the caller must call again for each
		// fresh reading.
		return ((SwingSnapbackSlider)o).evaluate();
	}

	/* @see prg.innards.ui.iInflatorImplementation#getVec3(java.lang.String, prg.innards.math.linalg.Vec3, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public Vec3 getVec3(String name, Vec3 initial, String windowName) {
		
		// initial only fills a newly made field; later calls return whatever the field holds.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingVecField(3, 20, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			// Only the field goes in the map, not the labeled view around it, which is why the
			// check below tests for SwingVecField.
			win.addView(new SwingLabeledView(name, (SwingVecField) o));
			widgets.put(name, o);
		}
		if (!(o instanceof SwingVecField)) {
			Log.println("Error, asked for inflatable vec field named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return null;
		}
		
		return ((SwingVecField)o).getVec3();
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getFloat(java.lang.String, float, float, float, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public float getFloat(String name, float min, float max,
			float initial, String windowName) {
		
		// Builds the same SwingSlider as getFloatProvider but returns its current value; a clash
		// returns 0.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingSlider(name, min, max, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingSlider)o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingSlider)) {
			Log.println("Error, asked for inflatable float named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return 0;
		}
		
		return ((SwingSlider)o).evaluate();
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getInt(java.lang.String, int, int, int, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public int getInt(String name, int min, int max,
			int initial, String windowName) {
		
		// SwingIntSlider is shared with monitorInt, setInt and setIntMinMax; the two set calls
		// only work on a name after this or monitorInt has created the slider.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingIntSlider(name, min, max, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingIntSlider) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingIntSlider)) {
			Log.println("Error, asked for inflatable int named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return 0;
		}
		
		return ((SwingIntSlider)o).getIntValue();
	}

	/**
	 * Helper method to reduce code duplication and support object
	 * retention by looking up a window in the ObjectRetainer (creating it
	 * if needed) and then returning a map of the Swing widgets within it
	 * for further use, using a map maintained in this Inflator.
	 */
	protected Map<String, Object> getWidgetMapFromWindow(String windowName) {
		// On the first call for a window name the retainer's window is used, or a new SwingWindow
		// is built when the retainer has none; either way this inflator is added as close listener
		// once, because later calls find the map and skip this block.
		Map<String, Object> widgets = windows.get(windowName);
			
		if (widgets == null) {
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			if (win == null) {
				win = new SwingWindow(windowName);				
			}
			widgets = new HashMap<String, Object>();
			windows.put(windowName, widgets);
			win.addCloseListener(this);
		}
		return widgets;
	}

	/* @see prg.innards.ui.iInflatorImplementation#getBoolean(java.lang.String, boolean, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public boolean getBoolean(String name, boolean initial, String windowName) {
		
		// SwingOnOffButton is shared with getBooleanProvider and monitorBoolean, so these calls on
		// one name act on one button.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingOnOffButton(name, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingOnOffButton) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingOnOffButton)) {
			Log.println("Error, asked for inflatable boolean named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return false;
		}
		
		return ((SwingOnOffButton)o).on();
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getBooleanImpulse(java.lang.String, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public boolean getBooleanImpulse(String name, String windowName) {
		
		// Unlike getBoolean, this reports a press once rather than a held state.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			// The stored object is a small latch, not a Swing widget; the trigger button added to
			// the window is given the latch and the method name "press", and only the latch goes
			// in the map.
			o = (Object) new iBooleanProvider() {
				boolean pressed;
				public void press() {
					pressed = true;
				}
				
				@Override
				public boolean provideBoolean() {
					// Reading clears the flag, so each press reaches one call only; two presses
					// between calls still give one true, then false on the next call.
					boolean r = pressed;
					pressed = false;
					return r;
				}
			};
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView(new SwingTriggerButton(name, o, "press"));
			widgets.put(name, o);
		}
		// Any iBooleanProvider passes, and SwingOnOffButton is one (getBooleanProvider returns it
		// as such), so a name first made by getBoolean passes here and that button's
		// provideBoolean is called instead of a latch's.
		if (!(o instanceof iBooleanProvider)) {
			Log.println("Error, asked for inflatable boolean named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...(should be an iBooleanProvider wrapper listening to a trigger button)");
			return false;
		}
		
		return ((iBooleanProvider)o).provideBoolean();
	}

	/* @see prg.innards.ui.iInflatorImplementation#getBooleanProvider(java.lang.String, boolean, java.lang.String) */
	@Override
	public iBooleanProvider getBooleanProvider(String name, boolean initial, String windowName) {
		// Returns the button itself as the provider, so its state can be read later without
		// another call; a clash returns null.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingOnOffButton(name, initial);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingOnOffButton) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingOnOffButton)) {
			Log.println("Error, asked for inflatable boolean named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return null;
		}
		
		return (SwingOnOffButton) o;
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#setString(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public void setString(String name, String setTo, String windowName) {
		// Makes the window's map if needed but never a widget: the text field must already exist
		// from getString, and only a SwingTextField is accepted here.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		Object o = widgets.get(name);
		if (o != null && o instanceof SwingTextField) {
			((SwingTextField)o).setText(setTo);
		} else if (o != null)
			Log.println("Error, asked for inflatable text named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		else
			Log.println("Error, asked for inflatable text named "+name+" in window "+windowName
					+" but it does not exist.");
	}

	/* @see prg.innards.ui.iInflatorImplementation#setInt(java.lang.String, int, java.lang.String) */
	@Override
	public void setInt(String name, int setTo, String windowName) {
		// Moves an existing int slider made by getInt or monitorInt; an unused name is only
		// logged.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		Object o = (Object) widgets.get(name);
		if (o != null && o instanceof SwingIntSlider)
			((SwingIntSlider)o).setValue(setTo);
		else if(o != null)
			Log.println("Error, asked for inflatable slider named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place.");
		else
			Log.println("Error, asked for inflatable slider named "+name+" in window "+windowName
					+" but it does not exist.");
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#setIntMinMax(java.lang.String, int, int, java.lang.String) */
	@Override
	public void setIntMinMax(String name, int min, int max, String windowName) {
		// Replaces the range given when the slider was made, which creating calls otherwise keep,
		// since they ignore min and max once the name exists.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		Object o = (Object) widgets.get(name);
		if (o != null && o instanceof SwingIntSlider)
			((SwingIntSlider)o).setMinMax(min, max);
		else if(o != null)
			Log.println("Error, asked for inflatable slider named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place.");
		else
			Log.println("Error, asked for inflatable slider named "+name+" in window "+windowName
					+" but it does not exist.");
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#setMultiChoice(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public void setMultiChoice(String name, String setToLabel, String windowName) {
		// selectButton is given a label, not a choice object; the buttons must already exist from
		// makeMultiChoice or getMultiChoice.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		Object o = widgets.get(name);
		if (o != null && o instanceof SwingRadioButtons)
			((SwingRadioButtons)o).selectButton(setToLabel);
		else if(o != null)
			Log.println("Error, asked for inflatable buttons named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place.");
		else
			Log.println("Error, asked for inflatable buttons named "+name+" in window "+windowName
					+" but it does not exist.");
	}

	/* @see prg.innards.ui.iInflatorImplementation#getString(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public String getString(String name, String initial, String windowName) {
		// Fields made here are 12 columns wide; the four-argument version lets the caller set the
		// width.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingTextField(12, SwingTextField.VALID_AFTER_EDITING, initial, false);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			// As in getVec3, only the field is stored, so the checks below see a SwingTextField.
			win.addView(new SwingLabeledView(name, (SwingTextField)o));
			widgets.put(name, o);
		}
		// A name made by makeMultiChoice can also be read as text when its selected object is a
		// String, e.g. choices {"low", "high"} give "high" while that button is selected.
		if (o instanceof SwingTextField) {
			return (String)((SwingTextField)o).evaluate();
		} else if (o instanceof SwingRadioButtons) {			
			if ( ((SwingRadioButtons)o).evaluate() instanceof String )
				return (String) ((SwingRadioButtons)o).evaluate();
			else {
				Log.println("Error - Objects of inflatable multichoice "+name+" in window "+windowName
						+ "are not Strings, but "+((SwingRadioButtons)o).evaluate().getClass());				
			}
		} else {
			Log.println("Error, asked for inflatable text named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
		// Each failing branch ends here with this fixed string instead of null.
		return "broken!";
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getString(java.lang.String, java.lang.String, java.lang.String, int) */
	@Override
	@SuppressWarnings("unchecked")
	public String getString(String name, String initial, String windowName, int windowSize) {
		// windowSize only takes effect when the field is created; a later call with another size
		// returns the existing field's text and leaves its width as it was.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingTextField(windowSize, SwingTextField.VALID_AFTER_EDITING, initial, false);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView(new SwingLabeledView(name, (SwingTextField)o));
			widgets.put(name, o);
		}
		if (o instanceof SwingTextField) {
			return (String)((SwingTextField)o).evaluate();
		} else if (o instanceof SwingRadioButtons) {			
			if ( ((SwingRadioButtons)o).evaluate() instanceof String )
				return (String) ((SwingRadioButtons)o).evaluate();
			else {
				Log.println("Error - Objects of inflatable multichoice "+name+" in window "+windowName
						+ "are not Strings, but "+((SwingRadioButtons)o).evaluate().getClass());				
			}
		} else {
			Log.println("Error, asked for inflatable text named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
		return "broken!";
	}

	/* @see prg.innards.ui.iInflatorImplementation#getMultiChoice(java.lang.String, java.lang.String[], java.lang.Object[], java.lang.String, java.lang.String) */
	@Override
	public Object getMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName) {
		// Five columns are used when the caller gives none.
		return getMultiChoice(name, labels, choices, initial, windowName, 5);
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#makeMultiChoice(java.lang.String, java.lang.String[], java.lang.Object[], java.lang.String, java.lang.String, java.lang.Object, java.lang.String) */
	@Override
	public void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, Object target, String methodname) {
		makeMultiChoice(name, labels, choices, initial, windowName, target, methodname, 5);		
	}
	
	/* additional versions with the number of columns given if desired - not part of usual API - for both above. */
	public Object getMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, int numColumns) {
		// The map returned here is the stored map object, so after makeMultiChoice adds the
		// buttons they can be read back from it.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		

		Object o = widgets.get(name);
		if (o == null) {
			// No target or method name is given, so the selection is read through evaluate below.
			makeMultiChoice(name, labels, choices, initial, windowName, null, null, numColumns);
			o = widgets.get(name);
			
		}
		if (o instanceof SwingRadioButtons) {
			return ((SwingRadioButtons)o).evaluate();
		} else {
			Log.println("Error, asked for inflatable multi-choice named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return null;
		}
	}
	
	/**
	 * Creates the buttons once; a later call on the same name, even with other labels, choices or
	 * target, does nothing and logs nothing, unlike the other make calls.
	 */
	public void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, Object target, String methodname, int numColumns) {
		
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingRadioButtons(name, labels, choices, initial, target, methodname, numColumns);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingRadioButtons) o);
			widgets.put(name, o);
		}
	}
	
	/**
	 * With null args the button is built without arguments and argTypes is unused; otherwise both
	 * are passed on. An existing button is kept, so the first call's target and method stay in
	 * effect.
	 */
	@Override
	public void makeTriggerButton(String name, Object target, String methodName, Object[] args, Class<?>[] argTypes, String windowName) {
		
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			if (args == null) {
				o = (Object) new SwingTriggerButton(name, target, methodName);
			} else {
				o = (Object) new SwingTriggerButton(name, target, methodName, args, argTypes);
			}
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingTriggerButton) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingTriggerButton)) {
			Log.println("Error, asked for inflatable to make trigger button "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
	}
	/**
	 * Only looks up: returns null with a log line when the name is unused or holds something other
	 * than a trigger button, including the latch stored by getBooleanImpulse.
	 */
	@Override
	public Object getTriggerButton(String name, String windowName) {
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		

		Object o = widgets.get(name);
		if (o == null) {
			Log.println("Error, asked for inflatable multi choice named "+name+" in window "+windowName
					+" but there is none...");
			return null;
			
		}
		if (o instanceof SwingTriggerButton) {
			return o;
		} else {
			Log.println("Error, asked for inflatable multi-choice named "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return null;
		}
	}

	/**
	 * Make a spring loaded button, calling one method when pressed and another when released.
	 * 
	 * @param name
	 * @param target
	 * @param downMethodName
	 * @param upMethodName
	 * @param windowName
	 */
	@Override
	public void makeSpringLoadedButton(String name, Object target, String downMethodName, String upMethodName, String windowName) {		
		// As with makeTriggerButton, the first call's target and method names stay in effect for
		// this name.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingSpringLoadedButton(name, target, downMethodName, upMethodName);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingSpringLoadedButton) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingSpringLoadedButton)) {
			Log.println("Error, asked for inflatable to make trigger button "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
	}

	/**
	 * Displays the passed in boolean as a button; returns the button state if the
	 * user changed it since the last evaluation, otherwise the passed in value.
	 */
	@Override
	public boolean monitorBoolean(String name, boolean b, String windowName) {
		// The button is created showing b, so it starts in step with the program's value.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingOnOffButton(name, b);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingOnOffButton) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingOnOffButton)) {
			Log.println("Error, asked for inflatable to monitor boolean "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return b;
		}
		
		SwingOnOffButton s = (SwingOnOffButton)o;
		// Two-way sync, e.g. the program passes true but the user clicked the button off since the
		// last evaluate, so false is returned for the program to adopt; with no click, a button
		// showing false is set to true and true is returned.
		if (s.uiHappenedSinceLastEvaluate()) {
			return s.on();
		} else
			if (s.on() != b) {
				s.setState(b);
			}
		return b;
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#makeBooleanMonitor(java.lang.String, java.lang.Object, java.lang.String, java.lang.String) */
	@Override
	public void makeBooleanMonitor(String name, Object toMonitorObject,
			String toMonitorFieldName, String windowName) {
		// Unlike the get calls this must run only once per name and window: a second call throws
		// IllegalArgumentException, even from the same place in the code. The new button is
		// registered with the Launcher as an iUpdateable.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingBooleanMonitorOnOffButton(name, toMonitorObject, toMonitorFieldName);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingBooleanMonitorOnOffButton) o);
			widgets.put(name, o);
			Launcher.getLauncher().registerUpdateable((iUpdateable)o);
		}
		else {
			throw new IllegalArgumentException("ERROR, tried to makeBooleanMonitor \""+name
					+"\" but it already exists - unlike most inflatable calls, makeBooleanMonitor will not work "+
					"if called from multiple places or times");
		}
		if (!(o instanceof SwingBooleanMonitorOnOffButton)) {
			Log.println("Error, asked for inflatable to make boolean monitor "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
	}

	
	/* @see prg.innards.ui.iInflatorImplementation#makeIntMonitor(java.lang.String, int, int, java.lang.Object, java.lang.String, java.lang.String) */
	@Override
	public void makeIntMonitor(String name, int min, int max,
			Object toMonitorObject, String toMonitorFieldName,
			String windowName) {
		// Same once-only rule as makeBooleanMonitor; the slider is registered with the Launcher
		// and a repeat call throws.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingIntMonitorSlider(name, min, max, 
					toMonitorObject, toMonitorFieldName);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingIntMonitorSlider)o);
			widgets.put(name, o);
			Launcher.getLauncher().registerUpdateable((iUpdateable)o);
		} else {
			throw new IllegalArgumentException("ERROR, tried to makeIntMonitor \""+name
					+"\" but it already exists - unlike most inflatable calls, makeIntMonitor will not work "+
					"if called from multiple places or times");			
		}
		if (!(o instanceof SwingIntMonitorSlider)) {
			Log.println("Error, asked for inflatable to make int monitor "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
	}

	/* @see prg.innards.ui.iInflatorImplementation#makeFloatMonitor(java.lang.String, float, float, java.lang.Object, java.lang.String, java.lang.String) */
	@Override
	public void makeFloatMonitor(String name, float min, float max, Object toMonitorObject, String toMonitorFieldName, String windowName) {
		// Same once-only rule as makeIntMonitor, for a float slider.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingFloatMonitorSlider(name, min, max, 
					toMonitorObject, toMonitorFieldName);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingFloatMonitorSlider)o);
			widgets.put(name, o);
			Launcher.getLauncher().registerUpdateable((iUpdateable)o);
		} else {
			throw new IllegalArgumentException("ERROR, tried to makeFloatMonitor \""+name
					+"\" but it already exists - unlike most inflatable calls, makeFloatMonitor will not work "+
					"if called from multiple places or times");
		}
		if (!(o instanceof SwingFloatMonitorSlider)) {
			Log.println("Error, asked for inflatable to make float monitor "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
		}
	}

	/* @see prg.innards.ui.iInflatorImplementation#monitorInt(java.lang.String, int, int, int, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public int monitorInt(String name, int min, int max, int i, String windowName) {
		// Shares the SwingIntSlider with getInt, so min and max only apply when this call creates
		// it.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingIntSlider(name, min, max, i);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingIntSlider) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingIntSlider)) {
			Log.println("Error, asked for inflatable to monitor int "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return i;
		}
		
		SwingIntSlider s = (SwingIntSlider)o;
		// E.g. the program passes 7 while the untouched slider shows 4, so the slider is set to 7
		// and 7 is returned; if the user dragged it to 4 since the last evaluate, 4 is returned
		// instead.
		if (s.uiHappenedSinceLastEvaluate()) {
			return s.getIntValue();
		} else { 
			if (s.getIntValue() != (float)i) {
				s.setValue(i);				
			}
		}
		return i;
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#monitorFloat(java.lang.String, float, float, float, java.lang.String) */
	@Override
	@SuppressWarnings("unchecked")
	public float monitorFloat(String name, float min, float max, float f, String windowName) {
		// Shares the SwingSlider with getFloat and getFloatProvider, so a monitored float can also
		// be read through either.
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			o = (Object) new SwingSlider(name, min, max, f);
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingSlider) o);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingSlider)) {
			Log.println("Error, asked for inflatable to monitor float "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return f;
		}
		
		SwingSlider s = (SwingSlider)o;
		// When the user has not moved the slider it is written only if its value differs from f,
		// so an unchanged value is not set again on every call.
		if (s.uiHappenedSinceLastEvaluate()) {
			return s.evaluate();
		} else if (s.evaluate() != f) {
			s.setValue(f);
		}
		return f;
	}
	

	/**
	 * Shows "name: text" in a label; each later call on the name replaces the whole text.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void displayText(String name, String text, String windowName) {
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = widgets.get(name);
		if (o == null) {
			// The label is built and added to the window holding a longer, dash-padded string, and
			// only then set to the real text.
			o = (Object) new SwingTextLabel(name+": "+text+"--------------------------------------------");
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingTextLabel) o);
			((SwingTextLabel)o).setStringValue(name+": "+text);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingTextLabel)) {
			Log.println("Error, asked for inflatable to display text "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return;
		}
		
		SwingTextLabel s = (SwingTextLabel)o;
		String b = name+": "+text;		
		s.setStringValue(b);
	}

	/* @see prg.innards.ui.iInflatorImplementation#displayVec3(java.lang.String, prg.innards.math.linalg.Vec3, java.lang.String) */
	@Override
	public void displayVec3(String name, Vec3 vec, String windowName) {
		
		Map<String, Object> widgets = getWidgetMapFromWindow(windowName);
		
		// The text is formatted before the lookup, so it is built even when the name turns out to
		// be held by another widget kind.
		Object o = widgets.get(name);
		// %8f prints six decimals in a field at least eight characters wide. For example, 1.5
		// gives "1.500000" and 12.25 gives "12.250000". The name is joined outside the format
		// string, so a '%' in name is shown as it is.
		String text = name + String.format(": ( %8f, %8f, %8f)", vec.x(),vec.y(),vec.z());
		if (o == null) {
			// As in displayText, the label is added holding a longer zero-padded string before it
			// is set to the formatted value.
			o = (Object) new SwingTextLabel(text+": "+"000000000000000000000000000000000000000");
			SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
			win.addView((SwingTextLabel) o);
			((SwingTextLabel)o).setStringValue(text);
			widgets.put(name, o);
		}
		if (!(o instanceof SwingTextLabel)) {
			Log.println("Error, asked for inflatable to display text "+name+" in window "+windowName
					+" but there is "+o+" of class "+o.getClass()+" in "
					+"its place...");
			return;
		}
		
		SwingTextLabel s = (SwingTextLabel)o;
		s.setStringValue(text);
	}

	/* @see prg.innards.ui.iInflatorImplementation#getWidgetRep(java.lang.String, java.lang.String) */
	@Override
	public Object getWidgetRep(String name, String windowName) {
		// Returns the stored object as is, or null if the name is unused; for getVec3 and
		// getString this is the inner field rather than the labeled view, and for
		// getBooleanImpulse it is the latch. Still makes the window's map, and the window if
		// needed, on first use.
		Map<?, ?> widgets = getWidgetMapFromWindow(windowName);
		
		Object o = (Object) widgets.get(name);
		return o;
	}
	
	/* @see prg.innards.ui.iInflatorImplementation#getWindow(java.lang.String) */
	@Override
	public Object getWindow(String windowName) {
		// Asks the retainer directly without touching windows, so a window name not yet used here
		// gets no map and no close listener, and the result can be null when the retainer has no
		// such window.
		SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
		return win;
	}

}
