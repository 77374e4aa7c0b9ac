/*
 * A panel of on-off buttons, one per element of a collection, whose selected texts can be read
 * back as a set. Preset buttons switch the states to match a named set of texts. An optional user
 * preset is loaded from and saved to a preference file under the key PRESET. Every click, preset
 * and user preset ends in buttonPushed, which enforces single selection when asked and then runs
 * each listener added through addListener.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prg.innards.util.PreferenceFile;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingElementChooser extends SwingLayoutView implements ActionListener
	{
	List<SwingOnOffButton> buttons;
	/**
	 * Maps each preset name to the set of button texts it turns on; null when no presets were
	 * given.
	 */
	Map<String, Set<String>> presets;
	boolean multipleSelectionAllowed;
	PreferenceFile 			preferencesFile;
	SwingBox presetBox;
	/**
	 * Runnables made from listener methods; the list is created on the first addListener.
	 */
	LinkedList listeners;

	public SwingElementChooser(Set set, Map<String, Set<String>> presets)
	  {
	  	this(set, presets, null);
	  }

	public SwingElementChooser(Set set, Map<String, Set<String>> presets, String seperatePresetsName)
	  {
	  	this(set, presets, seperatePresetsName, null);
	  }

	public SwingElementChooser(Collection set, Map<String, Set<String>> presets, String seperatePresetsName, String userPrefsName)
	  {
	  	buttons = new LinkedList<>();
	  	multipleSelectionAllowed = true;
	  	if(presets!=null)
	  	  {
		  this.presets = presets;
	  	  Iterator presetIterator = presets.keySet().iterator();
		  // With a name, preset buttons go into their own box rather than this view, so the caller
		  // must place getPresetView to show them.
		  if(seperatePresetsName!=null)
			  {
			  presetBox = new SwingBox(seperatePresetsName);
			  }
	  	  while(presetIterator.hasNext())
	  		 {
	  		 String 					presetName   = (String)presetIterator.next();
	  		 SwingTriggerButton 			b = new SwingTriggerButton(presetName, this, "presetPushed", new Object[]{presetName}, new Class[]{String.class});
	  		 if(seperatePresetsName!=null)
				{
			  	presetBox.addView(b);
				}
			 else
				{
                addView(b);
				}
	  		 }
	  	  // The user preset view is built only when presets is non-null, so preferencesFile stays
	  	  // null otherwise.
	  	  if(userPrefsName!=null)
	  	  	{
	  	  	Component k = generateUserView(userPrefsName);
	  		 if(seperatePresetsName!=null)
				{
			  	presetBox.addView(k);
				}
			 else
				{
                addView(k);
				}
	  	  	}
	  	  }

	  Iterator ii = set.iterator();
	  while(ii.hasNext())
	  	{
	  	// Buttons are matched to presets by text, so each element shows and matches as its
	  	// toString form.
	  	String 		s = ii.next().toString();
	  	SwingOnOffButton b = new SwingOnOffButton(s);
	  	b.addActionListener(this);
	  	addView(b);
	  	buttons.add(b);
	  	}
	  }

	public SwingElementChooser setMultipleSelectionAllowed(boolean allowed)
	  {
	  multipleSelectionAllowed = allowed;
	  return this;
	  }

	protected Component generateUserView(String name)
	  {
	  preferencesFile = PreferenceFile.getPreferenceFile(name);
	  SwingBox b = new SwingBox("User");
	  SwingTriggerButton doUser = new SwingTriggerButton("Users Preset", this, "doUserPreset");
	  b.addView(doUser);
	  // The menu item saves the current selection; pushing the button itself applies the saved
	  // one.
	  doUser.addMenuItem("Save Current", this, "saveCurrent");
	  return b;
	  }

	public void saveCurrent()
	  {
	  Set<String> s = getSelectedSet();
	  List<String> list = new LinkedList<>(s);
	  preferencesFile.set("PRESET", (List)list);
	  preferencesFile.save();
	  }

	public void doUserPreset()
	  {
	  // A missing entry is applied as an empty list, which turns every button off.
	  List<String> list = (List)preferencesFile.get("PRESET", null);
	  if(list==null)
		  list = new LinkedList<>();
	  HashSet<String> s = new HashSet<>(list);
	  Iterator<SwingOnOffButton> ii = buttons.iterator();
	  while(ii.hasNext())
	  	  {
	  	  SwingOnOffButton b = ii.next();
	  	  // Texts absent from the preset are switched off, not left as they were.
	  	  b.setState(s.contains(b.getText()));
	  	  }
	  // Passing null skips the single-selection pass, so this only notifies listeners.
	  buttonPushed(null);
	  }

	public Component getPresetView()
	  {
	  // Null unless a separate presets name was given.
	  return presetBox;
	  }

	/**
	 * An unknown name logs a message and leaves every state unchanged, yet listeners are still
	 * run.
	 */
	public void presetPushed(String presetName)
	  {
	  Set<String> pb = presets.get(presetName);
	  if(pb!=null)
		  {
	      Iterator<SwingOnOffButton> ii = buttons.iterator();
	      while(ii.hasNext())
	  	    {
	  	    SwingOnOffButton b = ii.next();
	  	    b.setState(pb.contains(b.getText()));
	  	    }
		  }
	  else
		  {
          Log.println("invalid preset name");
		  }
	  buttonPushed(null);
	  }

    public SwingElementChooser(Set set)
	  {
	  	this(set,null);
	  }

    public void addListener(Object o, String methodName)
		{
        // The method is looked up once here and then run with no arguments on each change.
        Runnable r = ReflectionTools.getRunnableForMethodNamed(o, methodName);
        if(listeners==null)
            listeners = new LinkedList();
        listeners.add(r);
		}

	public void actionPerformed(ActionEvent e)
	  {
	  buttonPushed((SwingOnOffButton)e.getSource());
	  }

	public void buttonPushed(SwingOnOffButton whichPushed)
	  {
	  // In single-selection mode every other button that is on gets turned off. The pushed button
	  // keeps whatever state its click gave it.
	  if(!multipleSelectionAllowed && whichPushed!=null)
		  {
	      Iterator<SwingOnOffButton> ii = buttons.iterator();
	      while(ii.hasNext())
	         {
	         SwingOnOffButton b = ii.next();
	         if(b.on() && b!=whichPushed)
	  	  	      b.setState(false);
	         }
		  }
	  if(listeners!=null)
		  {
          Iterator ii = listeners.iterator();
          while(ii.hasNext())
			  {
              ((Runnable)(ii.next())).run();
			  }
		  }
	  }

	public Set<String> getSelectedSet()
	  {
	  // Order follows the buttons, which follow the iteration order of the collection given to the
	  // constructor.
	  LinkedHashSet<String> s = new LinkedHashSet<>();
		Iterator<SwingOnOffButton> ii = buttons.iterator();
		while(ii.hasNext())
			{
			SwingOnOffButton b = ii.next();
			if(b.on())
				s.add(b.getText());
			}
	  return s;
	  }
	}
