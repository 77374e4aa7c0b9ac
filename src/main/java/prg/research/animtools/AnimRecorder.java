/*
 * Samples the position of every logical DOF into a map from DOF name to a list of floats, and
 * hands that map to AnimTools to write either an .iy animation or a .mel script. A Swing window's
 * start and stop buttons call startRecording and stopRecording with "IY" or "MEL". Each update
 * tick does the sampling while a recording flag is set. Both formats share one fileName and one
 * frames map, so start must precede stop, and stop clears all of that state.
 */
package prg.research.animtools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingTextField;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.util.DOFManager;

/**
 * Quick app which records the current dof position into a HashMap(String,List of Float)
 * (e.g. leftArm.1.8) and saves out an Anim
 */
public class AnimRecorder implements iUpdateable {
	DOFManager dofManager;
	AnimTools animTools;
	float timebase;
	/**
	 * Export directory. stopRecording joins it to the file name by plain concatenation, so it must
	 * end with a separator for the file to land inside it.
	 */
	String dir = InnardsDefaults.getDirProperty( "AnimRecorder.export" );

	SwingTextField fileNameField, frameField;
	SwingTextLabel statusIY, statusMEL;
	public AnimRecorder( DOFManager newDofManager ) {
		dofManager = newDofManager;
		// Seconds per recorded sample, passed to scalarsToAnim; the default 3/90 equals 1/30.
		timebase = (float)InnardsDefaults.getDoubleProperty( "timer.interval", (3 / 90f) );//default is one frame
		animTools = new AnimTools( dofManager.getBasePathToModelFiles() + ".x" );
		createWindow();
	}

	protected void createWindow() {
		SwingWindow win = new SwingWindow( "AnimRecord export" );
		win.addView( fileNameField = new SwingTextField( 30, SwingTextField.VALID_AFTER_EDITING, false ) );
		fileNameField.setText( dofManager.getBasePathToModelFiles() );
		SwingBox iyExport = new SwingBox( "Export to .iy" );
		// The trigger buttons look up startRecording and stopRecording by name with one String
		// parameter, so renaming either method or changing its signature breaks the buttons.
		iyExport.addView( new SwingTriggerButton( "start", this, "startRecording", new Object[] { "IY" }, new Class[] { String.class } ) );
		iyExport.addView( new SwingTriggerButton( "stop", this, "stopRecording", new Object[] { "IY" }, new Class[] { String.class } ) );
		iyExport.addView( statusIY = new SwingTextLabel( "Status:Idle                                    " ) );
		win.addView( iyExport );
		SwingBox melExport = new SwingBox( "Export to .mel" );
		melExport.addView( new SwingTriggerButton( "start", this, "startRecording", new Object[] { "MEL" }, new Class[] { String.class } ) );
		melExport.addView( new SwingTriggerButton( "stop", this, "stopRecording", new Object[] { "MEL" }, new Class[] { String.class } ) );
		melExport.addView( new SwingTextLabel( "Frame: " ) );
		melExport.addViewToRight( frameField = new SwingTextField( 5, SwingTextField.VALID_AFTER_EDITING, false ) );
		melExport.addView( statusMEL = new SwingTextLabel( "Status:Idle                                    " ) );
		// Frame number given to scalarsToMELScript on stop; it is parsed with Integer.valueOf, so
		// non-numeric text here throws when a MEL recording stops.
		frameField.setText("0");
		win.addViewToRight( melExport );
	}
	
	boolean recordingIY = false;
	boolean recordingMEL = false;
	HashMap<String,List<Float>> frames;
	/**
	 * An empty name or a missing export directory sets a status message and nulls fileName, which
	 * makes the next stop save nothing. On success the extension is appended unless already
	 * present, e.g. "walk" becomes "walk.iy", and a fresh frames map replaces any earlier one.
	 */
	public void startRecording(String type) {
		fileName = fileNameField.evaluate().toString();
		if ( fileName.length() > 0 ) {
			if (type.equals("IY") && !fileName.endsWith( ".iy" )) fileName = fileName + ".iy";
			if (type.equals("MEL") && !fileName.endsWith( ".mel" )) fileName = fileName + ".mel";
			File f = new File( dir );
			if ( f.exists() ) {
				if (type.equals("IY")) {
					statusIY.setStringValue("Status:Recording");
					recordingIY = true;
				}
				if (type.equals("MEL")) {
					statusMEL.setStringValue("Status:Recording");
					recordingMEL = true;
				}
				frames = new HashMap<String,List<Float>>();
			}
			else {
				if (type.equals("IY")) statusIY.setStringValue("Status:Bad Path");
				if (type.equals("MEL")) statusMEL.setStringValue("Status:Bad Path");
				fileName = null;
			}
		}
		else {
			if (type.equals("IY")) statusIY.setStringValue("Status:no filename");
			if (type.equals("MEL")) statusMEL.setStringValue("Status:no filename");
			fileName = null;
		}
	}

	String fileName;
	
	/**
	 * Saves only when a start succeeded (fileName non-null), in the format named by type. Whatever
	 * the type, it then clears both recording flags, the file name and the frames map.
	 */
	public void stopRecording(String type) {
		if ( fileName != null) {
			if (type.equals("IY")) {
				statusIY.setStringValue("Status:Saving");
				animTools.scalarsToAnim( frames, dir + fileName, timebase );
			}
			if (type.equals("MEL")) {
				statusMEL.setStringValue("Status:Saving");
				animTools.scalarsToMELScript( frames, dir + fileName, Integer.valueOf( frameField.getText() ) );
			}
			if (type.equals("IY")) statusIY.setStringValue("Status:Saved");
			if (type.equals("MEL")) statusMEL.setStringValue("Status:Saved");
		}
		recordingIY = false;
		recordingMEL = false;
		fileName = null;
		frames = null;
	}
	public void update() {
		// Each IY tick appends every DOF's current position under its name, creating the list on
		// first sight, so 90 ticks leave 90 values per DOF.
		if ( recordingIY ) {
			for ( LogicalDOF d : dofManager.getLogicalDOFs().values() ) {
				List<Float> values = frames.get( d.getName() );
				if ( values == null ) {
					values = new LinkedList<Float>();
					frames.put( d.getName(), values );
				}
				values.add( d.getPosition() );
			}
		}
		if ( recordingMEL ) {
			for ( LogicalDOF d : dofManager.getLogicalDOFs().values() ) {
				List<Float> values = frames.get( d.getName() );
				if ( values == null ) {
					values = new LinkedList<Float>();
					frames.put( d.getName(), values );
				}
				values.add( d.getPosition() );
			}
			// Clearing the flag here means a MEL recording takes a single sample per start, so the
			// saved map holds one value per DOF.
			this.recordingMEL = false;
		}
	}
}
