/*
 * Poses the model to one frame of an animation. The GO button calls goFromUI by name, which passes
 * the typed path and frame number to poseToAnim. poseToAnim resolves the path through
 * ResourceLocator, has AnimTools turn the animation into per-name value lists, and applies the
 * chosen frame to the model.
 */
package prg.research.animtools;

import java.util.HashMap;
import java.util.List;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingIntField;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingTextField;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.util.log.Log;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.HierarchyFixenator;

public class PoseToAnimFrame {
	AnimTools animTools;
	SwingTextField path;
	SwingIntField frame;
	public PoseToAnimFrame( Base.iTransform base, HierarchyFixenator hierarchy, DOFManager dm ) {
		animTools = new AnimTools( base, hierarchy, dm );
		SwingWindow win = new SwingWindow( "Pose To Frame" );
		win.addView( new SwingLabeledView("Anim Path", path = new SwingTextField( 30, SwingTextField.VALID_ALWAYS, false ) ) );
		win.addView( new SwingLabeledView("Anim Frame", frame = new SwingIntField( 0 ) ) );
		win.addView( new SwingTriggerButton( "GO", this, "goFromUI" ));
	}
	public void goFromUI() {
		poseToAnim( path.getText(), frame.getInt() );
	}
	public void poseToAnim( String anim, int frame ) {
		// Resolves the typed name to a resource path before loading; the log line shows what was
		// found.
		anim = ResourceLocator.getPathForResource( anim );
		Log.println( "anim = " + anim );
		HashMap<String, List<Float>> map = animTools.animToScalars( anim );
		Log.println( "frame = " + frame );
		animTools.setModelToPosition( map, frame );
	}
}
