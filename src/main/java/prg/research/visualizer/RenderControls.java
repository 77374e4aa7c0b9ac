/*
 * Builds a Swing control window for a scene list and its motor renderer, and keeps it in step
 * through update(). The constructor picks a renderer, then creates widgets whose listeners call
 * this class's setters by method name; those setters forward values to the renderer or its
 * interpolating buffer and store them as InnardsDefaults properties. The scene-list mode buttons
 * only set flags, which update() consumes later. The client must call update() once per behavior
 * tick: it refreshes the readouts every 20 ticks and writes the renderer's current settings back
 * into the selectors every 300 ticks.
 */
package prg.research.visualizer;

import java.util.Iterator;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.iUpdateable;
import prg.innards.buffer.TemporalInterpolatingBuffer;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.iNamedObject;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingIntField;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingRadioButtons;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.visualizer.transport.FPSSelector;
import prg.innards.util.FramerateMonitor;
import prg.innards.util.log.Log;
import prg.research.RobotWorldController;
import prg.research.rendering.MotorRenderer;

public class RenderControls implements iUpdateable {
	BasicSceneList theSceneList;
	RobotWorldController worldController;
	FramerateMonitor behaviorFPSMonitor;
	SwingTextLabel behaviorFPSOutputBox;
	SwingTextLabel renderFPSOutputBox;
	SwingTextLabel delayMSOutputBox;
	SwingTextLabel delayFramesOutputBox;
	SwingTextLabel railsOutputBox;
	SwingTextLabel speedDeltaOutputBox;
	SwingIntField delaySelector;
	SwingIntField leadSelector;
	MotorRenderer motorRenderer;
	FPSSelector behaviorFPSSelector;
	
	/**
	 * Chains to the scene-list constructor, so the window is built before worldController is
	 * assigned; worldController is only read later, in update().
	 */
	public RenderControls(RobotWorldController controller) {
		this(controller.getSceneList());
		worldController = controller;
	}
	public RenderControls(BasicSceneList sceneList) {
		this(sceneList, null); 
	}
	public RenderControls(BasicSceneList sceneList, MotorRenderer renderer) {


		// A renderer passed in wins; otherwise the first MotorRenderer child of the scene list is
		// used, and if there is none, motorRenderer stays null.
		if(renderer!=null) motorRenderer = renderer;
		if (sceneList!=null) {
			theSceneList = sceneList;
    		theSceneList.useOnList(true);
    		if(renderer==null){
    		    // use the first MotorRenderer found in the scene list
    		    Iterator children = theSceneList.getChildrenIterator();
    		    while(children.hasNext()){
    		        Object child = children.next();
    		        if(child instanceof MotorRenderer){
    		            motorRenderer = (MotorRenderer) child;
    		            break;
    		        }
    		    }
    		}
        }
		SwingWindow win = new SwingWindow("RenderControls");
		win.setBottomToTopMode(true);

		// SceneList UpdateMode
		if(motorRenderer==null){
    		// The exception is only printed, never thrown; construction goes on without the
    		// renderer panels.
    		Exception ex = new Exception("No MotorRenderer in SceneList at time of RenderControls Construction.\n  No MotorRenderer Controls will be shown");
    		ex.printStackTrace();
    	}
    	if(sceneList!=null){
    		SwingBox b = new SwingBox("SceneList Update");
    		// The labels differ from the values sent: choosing "1/3" delivers "sg" to
    		// setScenelistUpdates, which turns on oneThirdMode.
    		b.addView(new SwingRadioButtons("Update:", new String[]{"All","MotorsOnly","1/3"}, new Object[]{"All","MotorsOnly","sg"}, "All", this, "setScenelistUpdates"));
    		win.addView(b);
    	}

		//  Renderer controls: render type, render delay, rail count.
		if(motorRenderer!=null){
			// Five characters sizes the labels to match display(float), which cuts text to five
			// characters.
			String widestCharString = "88888";

    		SwingBox rb = new SwingBox("Motor Rendering");
				rb.setBottomToTopMode(true);
				SwingBox b = new SwingBox("Threaded Renderer Status");
					b.setBottomToTopMode(true);
					railsOutputBox = new SwingTextLabel(widestCharString);
					b.addView(new SwingLabeledView("rails:",railsOutputBox));

					speedDeltaOutputBox = new SwingTextLabel(widestCharString);
					b.addViewToRight(new SwingLabeledView("Speed(M/m):",speedDeltaOutputBox));

					leadSelector = new SwingIntField(0, 100000);
					leadSelector.setListener(this,"setTRLead");
					leadSelector.setCountProgrammaticTextAsNewInput(false);

					b.addView(new SwingLabeledView("Desired Lead (frames):", leadSelector));

					delaySelector = new SwingIntField(0, 10000);
					delaySelector.setListener(this, "setTRDelayMS");
					delaySelector.setCountProgrammaticTextAsNewInput(false);
					b.addView(new SwingLabeledView("Desired Delay (ms):", delaySelector));
				rb.addView(b);

					b = new SwingBox("Threaded Renderer Delay");
					delayFramesOutputBox = new SwingTextLabel(widestCharString);
					b.addView(new SwingLabeledView("Frames:", delayFramesOutputBox));

					delayMSOutputBox = new SwingTextLabel(widestCharString);
					b.addViewToRight(new SwingLabeledView("MS:", delayMSOutputBox));
				rb.addView(b);

					b = new SwingBox("Render FPS");
					{
						b.setBottomToTopMode(true);
						renderFPSOutputBox = new SwingTextLabel("0.000");
						b.addView(new SwingLabeledView("Actual:",renderFPSOutputBox));

						renderFPSSelector = new SwingIntField(1, 500);
						// The text is set before the listener is attached, so the "-1" placeholder
						// is not forwarded to setTRFPS.
						renderFPSSelector.setText("-1");
						renderFPSSelector.setListener(this, "setTRFPS");
						renderFPSSelector.setCountProgrammaticTextAsNewInput(false);
						b.addViewToRight(new SwingLabeledView("Desired:", renderFPSSelector));

						b.addView(new SwingRadioButtons("Render Time:",new String[]{"Real","Virtual"},new Object[]{"Real","Virtual"},"Virtual",this,"chooseRenderTime"));
					}

					// Threaded rendering starts on when a renderer exists, unless the
					// MotorRenderer.useRemoteUpsampler property is 1; the call below comes after
					// all selectors exist, because useThreadedRenderer writes into them.
					boolean startThreadedNow = motorRenderer!=null;
					if(InnardsDefaults.getIntProperty("MotorRenderer.useRemoteUpsampler",0)==1){
						startThreadedNow = false;
					}
					b.addView(new SwingOnOffButton("Threaded Render:",startThreadedNow,this,"useThreadedRenderer"));
				rb.addView(b);

			win.addView(rb);
			if(startThreadedNow) useThreadedRenderer(true);
		}

        SwingBox bf = new SwingBox("Behavior FPS");
		behaviorFPSMonitor = new FramerateMonitor(1);
		behaviorFPSOutputBox = new SwingTextLabel("0.000");
		bf.addView(new SwingLabeledView("Actual:",behaviorFPSOutputBox));

		behaviorFPSSelector = new FPSSelector(0.3f, 100);
		bf.addViewToRight(new SwingLabeledView("Desired:",behaviorFPSSelector));
     	win.addView(bf);
	}

	/**
	 * Needs a non-null motorRenderer; the button wired to it exists only when one was found.
	 * Selectors show -1 when the renderer has no buffer.
	 */
	public void useThreadedRenderer(boolean enabled){
		motorRenderer.useThreadedRenderer(enabled);
		if(enabled){
			renderFPSSelector.setText(""+motorRenderer.getDesiredTRFPS());
			int currentDesiredDelay = -1;
			int currentLeadTicks = -1;
			TemporalInterpolatingBuffer tib = motorRenderer.getTR();
			if(tib!=null) {
				currentDesiredDelay = tib.getDesiredDelayMS();
				currentLeadTicks = tib.getPreLead();
			}
			delaySelector.setText(""+currentDesiredDelay);
			leadSelector.setText(""+currentLeadTicks);
		}
	}
	/**
	 * "Real" maps to renderer mode 2 and "Virtual" to mode 3; any other value is reported and
	 * leaves the renderer unchanged.
	 */
	public void chooseRenderTime(Object renderTime){
		if(renderTime.equals("Real")){
			motorRenderer.chooseRenderTime(2);
		}
		else if(renderTime.equals("Virtual")){
			motorRenderer.chooseRenderTime(3);
		}
		else{
			Exception ex = (new Exception("invalid render time flag: "+renderTime));
			ex.printStackTrace();
		}

	}
	public void setTRFPS(int fps){
		if(motorRenderer!=null) motorRenderer.setTRFPS(fps);
		// The property is stored even without a renderer, so the chosen value is still recorded.
		InnardsDefaults.setIntProperty("MotorRenderer.ThreadedFPS",fps);
	}
	public void setTRLead(int leadTicks){

		if(motorRenderer!=null) {
			TemporalInterpolatingBuffer tib = motorRenderer.getTR();
			if(tib!=null) tib.setPreLead(leadTicks);
		}
		InnardsDefaults.setIntProperty("MotorRenderer.ThreadedLead",leadTicks);
	}
	public void setTRDelayMS(int delayMS){
		if(motorRenderer!=null) motorRenderer.setTRDelayMS(delayMS);
		InnardsDefaults.setIntProperty("MotorRenderer.ThreadedDelay",delayMS);
	}

	/**
	 * One-shot requests: update() clears each flag after acting on it once.
	 */
	boolean enableAll = false;
	boolean setMotorsOnly = false;
	public void setScenelistUpdates(Object option){
		// Choosing "All" or "MotorsOnly" ends 1/3 mode; choosing 1/3 leaves any pending flag set,
		// so it runs on the next tick.
		if(option.equals("All")) {
			enableAll = true;
			oneThirdMode = false;
		}
		else if(option.equals("MotorsOnly")){ 
			setMotorsOnly = true;
			oneThirdMode = false;
		}
		else if(option.equals("sg")){
			oneThirdMode = true;
		}
		else Log.println("Error, got "+option+" from buttons, expected \"All\" or \"MotorsOnly\"");
	}
	boolean oneThirdMode = false;
	
	SwingIntField renderFPSSelector;
	long ticks = 0;
	/**
	 * Client Must call update(), which uses/calls behaviorFPSSelector.update() and monitor.
	 */
	@Override
	public void update(){
		ticks++;
		behaviorFPSSelector.update();
		behaviorFPSMonitor.update();
		// In 1/3 mode ticks cycle by remainder: 0 enables all, 1 switches to motors only, 2
		// changes nothing. For example, ticks 3, 4 and 5 give all, motors, no change.
		if(oneThirdMode){
			if(ticks%3==0) enableAll = true;
			else if(ticks%3==1) setMotorsOnly = true;
		}
		// enableAll is checked first, so if both flags are set in one tick, setMotorsOnly stays
		// pending until the next update.
		if(enableAll){
			enableAll = false;
			theSceneList.enableAll();
			if(worldController!=null) worldController.setMotorsOnly(false);
		}
		else if(setMotorsOnly){
			setMotorsOnly = false;
			Iterator children = theSceneList.getChildrenIterator();
			while(children.hasNext()){
				// The cast expects every child to be an iNamedObject; hierarchy nodes and motor
				// renderers stay enabled, and every other child is disabled.
				iNamedObject o = (iNamedObject)children.next();
				if(o instanceof BasicHierarchy) continue;
				if(o instanceof MotorRenderer) continue;
				theSceneList.disableElement(o);
			}
			if(worldController!=null) worldController.setMotorsOnly(true);
		}
		// Readouts refresh every 20 ticks; the FPS labels are rewritten only when the value has
		// changed since the last refresh.
		if(ticks%20==0){
			float bFPS = behaviorFPSMonitor.getFPS();
			if(bFPS != lastBfps) {
				lastBfps = bFPS;
				display(bFPS, behaviorFPSOutputBox);
			}
			if(motorRenderer!=null){			
				float rFPS = motorRenderer.getTRFPS();
				if(rFPS != lastRfps) {
					lastRfps = rFPS;
					display(rFPS, renderFPSOutputBox);
				}

				float delayMS = motorRenderer.getTRDelayMS();
				float delayFrames = motorRenderer.getTRDelayFrames();
				TemporalInterpolatingBuffer tib = motorRenderer.getTR();
				int currentDesiredDelay = -1;
				int currentLeadTicks = -1;
				if(tib!=null){
					int rails = tib.getRails();
					// The speed delta is reset when read, so each shown value covers the 20 ticks
					// since the previous refresh.
					float speedDelta = tib.getAndResetSpeedDelta();
					display(rails,railsOutputBox);
					display(speedDelta,speedDeltaOutputBox);
					currentDesiredDelay = tib.getDesiredDelayMS();
					currentLeadTicks = tib.getPreLead();
				}
				display(delayMS, delayMSOutputBox);
				display(delayFrames, delayFramesOutputBox);
				// Every 300 ticks (every 15th refresh) the selectors are overwritten with the
				// renderer's current settings. Because programmatic text is not counted as input,
				// this does not call the setters back.
				if(ticks%300==0){					
					delaySelector.setText(""+currentDesiredDelay);
					renderFPSSelector.setText(""+motorRenderer.getDesiredTRFPS());
					leadSelector.setText(""+currentLeadTicks);
				}
			}
		}
	}
    /**
     * These start at 0, so an FPS reading of exactly 0 is never written and the label keeps its
     * initial "0.000".
     */
    float lastBfps;
    float lastRfps;
    /**
     * Cuts the text without rounding: 29.970149 shows as "29.97", 3.14159 as "3.141", and 0.5
     * stays "0.5" because it is shorter than five characters.
     */
    protected void display(float value, SwingTextLabel label){
    	String text = ""+value;
    	int length = 5;
    	if(text.length()<length) length = text.length();
    	label.setStringValue(text.substring(0, length));
    }
    /**
     * Whole numbers are shown in full, with no five-character cut.
     */
    protected void display(int value, SwingTextLabel label){
    	String text = ""+value;
    	label.setStringValue(text);
    }
}
