/*
 * Shows a Swing window where the user picks motor parameter keys and a motor channel. On each
 * update while the window is visible, it requests those keys once from the remote motor params
 * interface fetched with id 5. It then writes the chosen motor's value for each key into a reused
 * column of text labels. show() builds the sorted key list by reflection, and update() builds the
 * motor combo box lazily once the interface reports its index-to-name table. While recording,
 * update() also appends one CSV row per call: elapsed milliseconds, then one cell per key that has
 * a value.
 */
package prg.research.motor.hardware;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPVisualizer;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingComboBox;
import prg.innards.ui.swingwidgets.SwingElementChooser;
import prg.innards.ui.swingwidgets.SwingScrollView;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.util.log.Log;
import prg.research.motor.hardware.RemoteMotorParamsInterface.DeIndexedMotorParams;
import prg.research.motor.hardware.RemoteMotorParamsInterface.MotorParamsTypeKey;

public class RemoteMotorParamsTestDisplay implements
		iLaunchable, iUpdateable {

	/**
	 * Labels are reused by position across updates; the list only grows when more keys are
	 * selected than labels exist.
	 */
	LinkedList<SwingTextLabel> displays = new LinkedList<SwingTextLabel>();
	
	private SwingElementChooser paramSelector;
	private SwingComboBox motorChannelSelector;
	private SwingWindow win;
	/**
	 * Filled in show(); maps each key's toString back to the key, because update() looks
	 * selections up by their string form.
	 */
	HashMap<String,MotorParamsTypeKey> stringToMotorParamKey= new HashMap<String,MotorParamsTypeKey>();
	private FileWriter csvFile;
	
	@Override
	public void launch() {
		// launch registers a UDP manager and this display as updateables, then opens the window
		// directly instead of waiting for the menu.
		Launcher.getLauncher().registerUpdateable( IRCPUDPManager.createWithSuggestedID( (byte) 3, (byte) 34) ); 
		Launcher.getLauncher().registerUpdateable(this);
		IRCPVisualizer.addToMenu();
		show();
	}
	
	
	public RemoteMotorParamsTestDisplay() {
		// The latest instance is kept statically so the menu action reuses it instead of opening
		// another window.
		theInstance = this;
	}

	static RemoteMotorParamsTestDisplay theInstance;
	
	public static void addToMenu() {
		Launcher.getLauncher().addMenuItem("Visualizers", "Display Remote Motor Params", new Runnable() {
				@Override
				public void run() {
					// An instance is created and registered only when none exists yet; show() is
					// called either way and builds the window at most once.
					if (theInstance == null) {
						new RemoteMotorParamsTestDisplay();
						Launcher.getLauncher().registerUpdateable(theInstance);
					}
					theInstance.show();
				}
			}, "run", 0);
	}
	
	public void show() {
		
		// The window, selector and buttons are built only on the first call; later calls just make
		// the window visible again.
		if (win == null) {
			
			List<MotorParamsTypeKey> keys = new LinkedList<MotorParamsTypeKey>();
			
			try {
				
				// Only public fields whose declared type is exactly MotorParamsTypeKey are kept,
				// and they are read with a null target, as static fields.
				Field[] fs = RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.class.getFields();
				Log.println("fslength:" + fs.length);
				for (int i = 0; i < fs.length; i++) {
					Log.println("fs[" + i + "].getType:" + fs[i].getType());
					if (fs[i].getType().equals(MotorParamsTypeKey.class) ) {
						MotorParamsTypeKey k = (MotorParamsTypeKey) fs[i].get(null);
						Log.println("Adding key:" + k.toString());
						keys.add(k);
						stringToMotorParamKey.put( k.toString(), k );
					}
				}
			} catch (IllegalAccessException e) {
				// On failure the keys collected so far are still sorted and offered, so the window
				// opens with a partial list.
				Log.println("FAILED TO INIT REMOTE MOTOR PARAMS TEST!!");
				e.printStackTrace();
			}
			
			// Sorting by toString lists the keys alphabetically in the chooser.
			Collections.sort(keys, new Comparator<MotorParamsTypeKey>() {
				public int compare(MotorParamsTypeKey o1, MotorParamsTypeKey o2) {
					return o1.toString().compareTo(o2.toString() );
				}});
			
			paramSelector = new SwingElementChooser( keys, new HashMap(), "sets", "RMPI Display Preset");
		
			
			win = new SwingWindow("Debug Motor Params");
			
			win.addViewFullWidthAndStretchy( new SwingScrollView(paramSelector, 100));
			win.addView(paramSelector.getPresetView());
			win.addView(new SwingTriggerButton("Start Recording", this, "startFileRecording"));
			win.addView(new SwingTriggerButton("Stop Recording", this, "stopFileRecording"));
		}
		
		// Reopens a window the user has closed.
		if (!win.isVisible()) win.showWindow();
		
	}

	/**
	 * Until a motor is chosen, update() only fills labels if getIndexForName returns something
	 * other than -1 for this name.
	 */
	String currentMotor = "";
	public void chooseMotor(String m) {
		currentMotor = m;
		// The comparison skips setSelectedItem when the combo box already shows m, so a selection
		// made in the box does not set itself again.
		if (motorChannelSelector != null && ! motorChannelSelector.getSelectedItem().toString().equals(m) )
			motorChannelSelector.setSelectedItem(m);
	}
	
	public void update() {
		
		// While the window is hidden nothing is requested, shown or recorded.
		if (win == null || ! win.isVisible() ) return;
		
		Set s = paramSelector.getSelectedSet();
		Iterator ii = s.iterator();
		
		RemoteMotorParamsInterface rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface( (byte) 5);
		
		if (rmpi != null) {
			// The combo box is built once, only after names arrive; null or empty names are left
			// out, so its positions need not match motor indices.
			if (motorChannelSelector == null && rmpi.getIndicesToNames() != null) {
				if (rmpi.getIndicesToNames() != null) {

					String indicesToNames[] = rmpi.getIndicesToNames();
					motorChannelSelector = new SwingComboBox(300, "", true);
					motorChannelSelector.setListener(this, "chooseMotor");
					for (int i = 0; i < indicesToNames.length; i++) {
						String jointName = indicesToNames[i];
						if (jointName != null && jointName.length() > 0) {
							motorChannelSelector.addItem(jointName);
						}
					}
					motorChannelSelector.setMaximumRowCount(25);
					win.addView(motorChannelSelector);
				} else {
					Log.println("Waiting for motor names");
				}
			}

			// The index selects this motor's entry from each parameter's per-motor value array.
			int index = rmpi.getIndexForName(currentMotor);
			
			int i = 0;
			if (index != -1) {
				if(recordData){
					// Each row starts with milliseconds since recording began, for example 1500
					// one and a half seconds in.
					insertEntry(String.valueOf(System.currentTimeMillis()-startTime));
				}
				// i counts the labels used this pass, one per selected key.
				while (ii.hasNext()) {

					MotorParamsTypeKey k = stringToMotorParamKey
							.get(ii.next().toString());

					// A fresh request goes out on every pass, and the label shows the last
					// received value, so the display can lag by one or more updates.
					rmpi.requestParameterOnce(k);

					SwingTextLabel tl;
					if (displays.size() > i) {
						tl = displays.get(i);
					} else {
						tl = new SwingTextLabel(
								"XXXXXXXXXXXXXXXXXXXXXXXX: XXXXXXXXXXXXXXXXXXXXXXXXX");
						win.addView(tl);
						displays.add(tl);
					}

					DeIndexedMotorParams dimp = rmpi.getLastParamsDeIndexed(k);
					if (dimp != null) {
						String v = null;
						// Integer values take precedence over float values; if neither array is
						// present, the label keeps its old text.
						if (dimp.getValsByMotorIndex() != null) {
							v = "" + dimp.getValsByMotorIndex()[index];
						} else if (dimp.getFloatValsByMotorIndex() != null) {
							v = "" + dimp.getFloatValsByMotorIndex()[index];

						} else
							Log.println("no data for " + k + ", "
									+ currentMotor + ", " + index);

						if (v != null) {
							tl.setStringValue(k.toString() + ": " + v);
							if(recordData){
								insertEntry(v);
							}
						}
					}

					else
						Log.println("Waiting for first dimp");
					i++;
				}

				// Labels beyond the current selection are blanked. For example, with 5 labels and
				// 3 keys selected, labels 3 and 4 are cleared.
				for (; i < displays.size(); i++) {
					displays.get(i).setStringValue("");
				}
				if(recordData){
					insertNewLine();
				}
			}
		}
		else
			Log.println("RMPI == null!");
        
		
	}
	
	/**
	 * Gates every CSV write in update(); set only after the file has opened.
	 */
	private boolean recordData = false; 
	private long startTime =0;
	
	public void startFileRecording(){
		
		System.out.println("Recording Started");
		String filePath = ResourceLocator.getPathForResource("robots"); 
     	String fileName = "/motorParams.csv";
     	
		// An active recording is closed first, since the new FileWriter replaces the file at the
		// same path.
		if (recordData) stopFileRecording();
		try {
			// FileWriter without an append flag truncates, so each start overwrites
			// motorParams.csv.
			csvFile = new FileWriter(filePath+fileName);
		} catch (IOException e) {
			System.out.println("Failed creating a csv file at "+filePath+fileName);
			e.printStackTrace();
			// On failure recordData stays false, so update() writes nothing.
			return;
		}
     	
     	recordData=true; 
     	startTime = System.currentTimeMillis();
     	
     	// The header reflects the selection at start time; later selection changes do not update
     	// it.
     	Set s = paramSelector.getSelectedSet();
		Iterator ii = s.iterator();
		insertEntry("time");
		while (ii.hasNext()) {
			insertEntry(ii.next().toString());
		}
		insertNewLine();
	}
	
	public void stopFileRecording(){
		System.out.println("Writing out csv file");
		recordData=false; 
		// nothing to write if recording was never started
		if (csvFile == null) return;
		try {
			csvFile.flush();
			csvFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every cell is followed by a comma, so a header row reads like "time,keyA,keyB," before the
	 * newline.
	 */
	public void insertEntry(String s){
		try {
			csvFile.append(s);
			csvFile.append(',');
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void insertNewLine(){
		try {
			csvFile.append('\n');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
