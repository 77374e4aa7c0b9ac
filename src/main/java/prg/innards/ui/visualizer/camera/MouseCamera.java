/*
 * Drives a GL scene camera from mouse drags and keeps named camera views whose position, look-at,
 * up vector and lens settings live in InnardsDefaults under keys of the form MouseCamera.<camera
 * name>.<view name>.<setting>. Mouse events reach handleMouseEvent. With the menu-shortcut key
 * held, it sends drags to moveDrag, transDrag or panDrag according to the buttons, or in laptop
 * mode according to Shift and Alt. A button release writes the new position into the selected
 * view. The nested CameraView objects read and write those keys, load them into the camera when
 * made active, and can show editable fields in a views window that is built on first use. The
 * constructor registers with the controller and the menus, then builds the views so that
 * selectedView, which the release handlers and reset use, is set.
 */
package prg.innards.ui.visualizer.camera;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import prg.innards.NamedObject;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanAcceptor;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingFloatField;
import prg.innards.ui.swingwidgets.SwingInformationalDialog;
import prg.innards.ui.swingwidgets.SwingInputDialog;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.ui.swingwidgets.SwingVecField;
import prg.innards.util.log.Log;

/**
 * Drives the position, look and up accessors of CoordinateFrameCamera and its inherited up field,
 * and receives mouse events as a registered iMouseEventDelegate.
 */
public class MouseCamera extends CoordinateFrameCamera implements
		iMouseEventDelegate {
	/**
	 * Exponents applied to the magnitude of a pixel delta before scaling, so faster drags move
	 * more than proportionally; the sign is restored afterwards.
	 */
	float zoomExp = 1.2f;
	float transExp = 1.2f;
	float panExp = 1.2f;
	/**
	 * Divisors that turn the curved pixel delta into world units (zoom, translation) or a rotation
	 * amount (pan); larger values make the motion slower.
	 */
	float zoomScale = 30f;
	float transScale = 20f;
	float panScale = 300f;
	/**
	 * The controller's camera, also handed to the superclass; FOV, aspect, near and far are read
	 * from it and set on it directly.
	 */
	protected BasicCamera camera;
	/**
	 * Middle part of every defaults key, so cameras constructed with different names keep separate
	 * view sets.
	 */
	String name; // for defaults
	/**
	 * Views by name, always including main; the reset view is kept outside this map, so nextView
	 * and makeActive never reach it.
	 */
	public HashMap<String, CameraView> cameraViews = new HashMap<String, CameraView>();
	/**
	 * Only makeActive assigns this; release handlers, reset and makeContainedInImage persist into
	 * it.
	 */
	CameraView selectedView; // from cameraViews
	/**
	 * AWT component of the GL context, used only for its width and height when a stored aspect is
	 * 0.
	 */
	Component glView;
	/**
	 * View named reset whose stored position and look-at are the target of reset(); it appears in
	 * the window but can be neither selected nor deleted.
	 */
	CameraView resetControllerCameraView;
	/**
	 * Built on the first showViewsWindow call, then only shown again.
	 */
	protected SwingWindow cameraSelectorWindow;
	/**
	 * Null until the views window exists, which is why toggleLaptopMode checks it.
	 */
	SwingOnOffButton laptopButton;
	/**
	 * When true, all mouse handling goes through handleMouseEventLaptop; it is restored from a key
	 * without the camera name, so every MouseCamera shares it.
	 */
	boolean laptopMode;

	/**
	 * One named viewpoint stored in InnardsDefaults; its widgets stay null until addViewToWindow
	 * runs, and box != null is the test the methods use for that.
	 */
	public class CameraView extends NamedObject {
		/**
		 * The on state of this toggle marks the active view; the UI callbacks apply edits to the
		 * camera only while it is on.
		 */
		SwingOnOffButton selectedButton;
		SwingVecField positionField;
		SwingVecField lookatField;
		SwingVecField upField;
		SwingFloatField fovf;
		SwingFloatField aspectf;
		SwingFloatField nearf;
		SwingFloatField farf;
		SwingBox box;
		SwingWindow win;
		SwingTriggerButton deleteButton;

		/**
		 * Initialize camera state from the Defaults values by calling this
		 * constructor See {@link InnardsDefaults}.
		 * 
		 * @param name
		 *            Name of this default view - used in defaults file to
		 *            distinguish views
		 */
		public CameraView(String name) {
			super(name);
			// Loads stored values into the camera, with the camera's current values as fallbacks
			// for missing keys, then writes the camera state back. A new name therefore captures
			// the current camera, an existing name moves the camera to its saved view, and
			// creating any view changes the live camera.
			setCurrentPositionFromDefaults();
			setCurrentLensParametersFromDefaults();
			// After these writes every key exists; the lens write stores aspect as 0, so later
			// loads use the GL view's ratio.
			persistLensParametersFromCurrentState();
			persistPositionParametersFromCurrentState();
		}

		/**
		 * Reads selectedButton and win, so it needs addViewToWindow to have run; it is reached
		 * from the row's delete button. If this view is active, main takes over first so that
		 * selectedView does not point at a removed view.
		 */
		public void delete() {
			if (selectedButton.provideBoolean()) {
				MouseCamera.this.makeActive("main");
			}
			// Removes all thirteen keys this view writes: three position, three look-at, four lens
			// and three up components.
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastPos.X");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastPos.Y");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastPos.Z");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastLook.X");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastLook.Y");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".lastLook.Z");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".FOV");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".aspect");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".near");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".far");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".up.x");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".up.y");
			InnardsDefaults.removeProperty("MouseCamera." + MouseCamera.this.name + "."
					+ getName() + ".up.z");
			win.removeView(box);
			MouseCamera.this.cameraViews.remove(getName());
			// Rebuilds the Views list from the remaining map keys in iteration order with a
			// trailing comma, e.g. "main,top,"; the StringTokenizer in initCameraViews ignores the
			// empty tail.
			String names = "";
			for (String name : MouseCamera.this.cameraViews.keySet()) {
				names = names + name + ",";
			}
			InnardsDefaults.setProperty("MouseCamera." + MouseCamera.this.name
					+ ".Views", names);

		}

		/**
		 * allow or forbid selecting this view (grays out its select button)
		 * 
		 * @param selectable
		 */
		public void setSelectable(boolean selectable) {
			selectedButton.grayOut(!selectable);
		}

		/**
		 * allow this view to be deleted
		 * 
		 * @param deleteable
		 */
		public void setDeletable(boolean deleteable) {
			deleteButton.setEnabled(deleteable);
		}

		/**
		 * Builds this view's row: a select toggle that starts on only for the selected view,
		 * buttons to delete the view or copy the camera's current position or lens into it, lens
		 * fields, and vector fields for position, look-at and up, each wired by method name to the
		 * callbacks below.
		 */
		public void addViewToWindow(SwingWindow win) {
			this.win = win;
			this.box = new SwingBox(getName());
			box.setBottomToTopMode(true);
			box.addView(selectedButton = new SwingOnOffButton("",
					MouseCamera.this.selectedView == this, this,
					"activePressed"));
			box.addViewToRight(deleteButton = new SwingTriggerButton("delete",
					this, "delete"));
			box.addViewToRight(new SwingTriggerButton("Assimilate Position",
					this, "persistPositionParametersFromCurrentState"));
			box.addViewToRight(new SwingTriggerButton(
					"Assimilate Lens Params", this,
					"persistLensParametersFromCurrentState"));
			{
				// Fallbacks for missing keys come from the camera's current state, so the fields
				// always show numbers.
				Vec3 defaultPos = new Vec3();
				Vec3 defaultLook = new Vec3();
				Vec3 defaultUp = new Vec3();
				MouseCamera.this.positionInWorld(defaultPos);
				MouseCamera.this.lookInWorld(defaultLook);
				MouseCamera.this.upInWorld(defaultUp);
				Vec3 pos = new Vec3(InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastPos.X", defaultPos.x()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastPos.Y", defaultPos.y()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastPos.Z", defaultPos.z()));
				Vec3 look = new Vec3(InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastLook.X", defaultLook.x()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastLook.Y", defaultLook.y()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".lastLook.Z", defaultLook.z()));
				float FOV = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name + "." + getName() + ".FOV",
						MouseCamera.this.camera.getFov());
				float aspect = (float) InnardsDefaults.getDoubleProperty(
						"MouseCamera." + MouseCamera.this.name + "."
								+ getName() + ".aspect",
						MouseCamera.this.camera.getAspect());
				float near = (float) InnardsDefaults.getDoubleProperty(
						"MouseCamera." + MouseCamera.this.name + "."
								+ getName() + ".near",
						MouseCamera.this.camera.getNear());
				float far = (float) InnardsDefaults.getDoubleProperty(
						"MouseCamera." + MouseCamera.this.name + "."
								+ getName() + ".far",
						MouseCamera.this.camera.getFar());
				Vec3 up = new Vec3(InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".up.x", defaultUp.x()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".up.y", defaultUp.y()), InnardsDefaults.getDoubleProperty("MouseCamera."
						+ MouseCamera.this.name
						+ "."
						+ getName()
						+ ".up.z", defaultUp.z()));

				box.addViewToRight(new SwingLabeledView("FOV:",
						fovf = new SwingFloatField(FOV)));
				fovf.setListener(this, "fovUIChanged");
				// The field shows the stored aspect, which after persisting is 0 rather than the
				// camera's actual ratio.
				box.addViewToRight(new SwingLabeledView("aspect:",
						aspectf = new SwingFloatField(aspect)));
				aspectf.setListener(this, "aspectUIChanged");
				aspectf.grayOut(true); // assume always aspect of view
										// window
				box.addViewToRight(new SwingLabeledView("near:",
						nearf = new SwingFloatField(near)));
				nearf.setListener(this, "nearClipUIChanged");
				box.addViewToRight(new SwingLabeledView("far:",
						farf = new SwingFloatField(far)));
				farf.setListener(this, "farClipUIChanged");
				box.addView(new SwingLabeledView(
						"Position:",
						positionField = new SwingVecField(3, 24, pos, this,
								"positionUIChanged")));
				box.addView(new SwingLabeledView("LookAt:",
						lookatField = new SwingVecField(3, 24, look, this,
								"lookatUIChanged")));
				box.addView(new SwingLabeledView("Up:",
						upField = new SwingVecField(3, 24, up, this,
								"upVecChanged")));
				upField.setCountProgrammaticTextAsNewInput(false);
				// The row is added to the window only after all its fields exist.
				win.addView(box);
			}
		}

		/**
		 * Callback of the select toggle. Switching it off is undone at once, so a view is only
		 * deselected by activating another. Switching it on runs the outer makeActive, which turns
		 * the other toggles off.
		 */
		public void activePressed(boolean active) {
			if (!active) {
				selectedButton.setState(true);
			} else {
				MouseCamera.this.makeActive(getName());
			}
		}

		/**
		 * Called by the outer makeActive for every view. The active view reloads its stored
		 * position, look-at, lens and up into the camera; toggles are touched only once the row
		 * exists.
		 */
		public void makeActive(boolean active) {
			if (active) {
				if (box != null) {
					selectedButton.setState(true);
				}
				setCurrentPositionFromDefaults();
				setCurrentLensParametersFromDefaults();
			} else {
				if (box != null) {
					selectedButton.setState(false);
				}
			}
		}

		/**
		 * An edit is stored whatever the toggle state but reaches the camera only while this view
		 * is active; an inactive view's edits take effect when it is next activated.
		 */
		public void positionUIChanged(Vec3 position) {
			if (selectedButton.provideBoolean()) {
				MouseCamera.this.setPositionInWorld(position);
			}
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.X", position.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.Y", position.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.Z", position.z());
			Log.println("changed position to " + position + " in view "
					+ getName());
		}
		/**
		 * Follows the same store-always, apply-if-active rule for the look-at point.
		 */
		public void lookatUIChanged(Vec3 lookat) {
			if (selectedButton.provideBoolean()) {
				MouseCamera.this.setLookInWorld(lookat);
			}
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.X", lookat.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.Y", lookat.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.Z", lookat.z());
		}		

		/**
		 * Missing keys fall back to the camera's current position and look-at, which leaves the
		 * camera where it is.
		 */
		private void setCurrentPositionFromDefaults() {
			Log.println("set position from defaults");
			MouseCamera.this.setPositionInWorld(getPosition(new Vec3()));
			MouseCamera.this.setLookInWorld(getLookAt(new Vec3()));
		}

		/**
		 * Reads FOV, aspect, near, far and up, with the camera's current values as fallbacks, and
		 * applies them together. Each lens callback calls this, so a single changed field is
		 * combined with the other stored values.
		 */
		private void setCurrentLensParametersFromDefaults() {
			float FOV = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".FOV",
					MouseCamera.this.camera.getFov());
			float aspect = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".aspect",
					MouseCamera.this.camera.getAspect());
			// A GL view of 800 by 600 pixels gives 800/600 ≈ 1.333; the ratio is taken again at
			// each load, so it follows the window size.
			if (aspect == 0) {
				// a stored aspect of 0 means: use the aspect of the GL view
				aspect = (float) (MouseCamera.this.glView.getSize().getWidth() / MouseCamera.this.glView
						.getSize().getHeight());
			}
			float near = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".near",
					MouseCamera.this.camera.getNear());
			float far = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".far",
					MouseCamera.this.camera.getFar());
			// The up vector is stored with the lens settings rather than the position and is
			// applied after the perspective.
			float upX = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".up.x",
					MouseCamera.this.camera.getUp(new Vec3()).x());
			float upY = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".up.y",
					MouseCamera.this.camera.getUp(new Vec3()).y());
			float upZ = (float) InnardsDefaults.getDoubleProperty("MouseCamera."
					+ MouseCamera.this.name + "." + getName() + ".up.z",
					MouseCamera.this.camera.getUp(new Vec3()).z());
			Log.println("setPerspective(" + FOV + ", " + aspect + ", " + near
					+ ", " + far + ")");
			Log.println("setUp(" + upX + ", " + upY + ", " + upZ + ")");
			MouseCamera.this.camera.setPerspective(FOV,  aspect,  near,  far);
			MouseCamera.this.setUpInWorld(new Vec3(
					upX, upY, upZ));
		}

		/**
		 * Copies the camera's current position and look-at into this view's keys and refreshes the
		 * fields if the row exists; mouse releases call it on the selected view so drags are
		 * remembered.
		 */
		public void persistPositionParametersFromCurrentState() {
			Log.println("persist position");
			Vec3 curPos = new Vec3();
			Vec3 curLook = new Vec3();
			MouseCamera.this.positionInWorld(curPos);
			MouseCamera.this.lookInWorld(curLook);
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.X", curPos.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.Y", curPos.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastPos.Z", curPos.z());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.X", curLook.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.Y", curLook.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".lastLook.Z", curLook.z());
			if (box != null) {
				positionField.setValue(curPos);
				lookatField.setValue(curLook);
			}

		}

		/**
		 * Stores the current FOV, near, far and up. Aspect is stored as 0 so that loading uses the
		 * GL view's current ratio, while the aspect field displays the camera's actual value.
		 */
		public void persistLensParametersFromCurrentState() {
			Vec3 up = new Vec3();
			MouseCamera.this.upInWorld(up);
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".FOV", MouseCamera.this.camera.getFov());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".aspect", 0);
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".near", MouseCamera.this.camera.getNear());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".far", MouseCamera.this.camera.getFar());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.x", up.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.y", up.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.z", up.z());
			Log.println("persisted far to "
					+ MouseCamera.this.camera.getFar());
			Log.println("persisted up to " + up);
			if (box != null) {
				fovf.setFloatValue(MouseCamera.this.camera.getFov());
				aspectf.setFloatValue(MouseCamera.this.camera.getAspect());
				nearf.setFloatValue(MouseCamera.this.camera.getNear());
				farf.setFloatValue(MouseCamera.this.camera.getFar());
				upField.setValue(MouseCamera.this.camera.getUp(new Vec3()));
			}
		}

		/**
		 * Each lens callback stores its one value, then, if this view is active, reloads all lens
		 * settings so the new value is applied with the stored rest.
		 */
		public void fovUIChanged(float fov) {
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".FOV", fov);
			if (selectedButton.provideBoolean()) {
				setCurrentLensParametersFromDefaults();
			}
		}

		public void aspectUIChanged(float aspect) {
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".aspect", aspect);
			if (selectedButton.provideBoolean()) {
				setCurrentLensParametersFromDefaults();
			}
		}

		public void nearClipUIChanged(float nearClip) {
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".near", nearClip);
			if (selectedButton.provideBoolean()) {
				setCurrentLensParametersFromDefaults();
			}
		}

		public void farClipUIChanged(float farClip) {
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".far", farClip);
			Log.println("trying to set far based on ui to " + farClip);
			if (selectedButton.provideBoolean()) {
				setCurrentLensParametersFromDefaults();
			}
		}

		/**
		 * All three up components are written before the reload, which reads them back.
		 */
		public void upVecChanged(Vec3 newUp) {
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.x", newUp.x());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.y", newUp.y());
			InnardsDefaults.setDoubleProperty("MouseCamera." + MouseCamera.this.name
					+ "." + getName() + ".up.z", newUp.z());
			Log.println("trying to set up based on ui to " + newUp);
			if (selectedButton.provideBoolean()) {
				setCurrentLensParametersFromDefaults();
			}
		}
		/**
		 * Fills and returns inplace, so the caller controls allocation; any missing component
		 * falls back to the camera's current look-at.
		 */
		public Vec3 getLookAt(Vec3 inplace) {
			Vec3 defaultLook = new Vec3();
			MouseCamera.this.lookInWorld(defaultLook);
			inplace.setValue(
					(float) InnardsDefaults.getDoubleProperty("MouseCamera."
							+ MouseCamera.this.name + "." + getName()
							+ ".lastLook.X"		,
							defaultLook.x()), 
					(float) InnardsDefaults.getDoubleProperty("MouseCamera."
							+ MouseCamera.this.name + "." + getName()
							+ ".lastLook.Y",
							defaultLook.y()), 
					(float) InnardsDefaults.getDoubleProperty("MouseCamera."
							+ MouseCamera.this.name + "." + getName()
							+ ".lastLook.Z",
							defaultLook.z()));
			return inplace;
		}

		/**
		 * Fills and returns inplace with the stored position, with the camera's current position
		 * as the fallback for each component.
		 */
		public Vec3 getPosition(Vec3 inplace) {
			Vec3 defaultPos = new Vec3();
			MouseCamera.this.positionInWorld(defaultPos);
			inplace.setValue(
					(float) InnardsDefaults.getDoubleProperty("MouseCamera."
							+ MouseCamera.this.name + "." + getName()
							+ ".lastPos.X", 
							defaultPos.x()), 
					(float) InnardsDefaults.getDoubleProperty("MouseCamera."
							+ MouseCamera.this.name + "." + getName()
							+ ".lastPos.Y",
							defaultPos.y()), (float) InnardsDefaults
							.getDoubleProperty("MouseCamera."
									+ MouseCamera.this.name + "." + getName()
									+ ".lastPos.Z",
									defaultPos.z()));
			return inplace;
		}

	}

	/**
	 * a rough, trial and error way to contain all these in visible image... you
	 * can direct the camera by giving dirFromCenter ... if you give null, the
	 * direction from the center to the current camera position is used
	 * 
	 * @param locations
	 *            list of locations to place inside of frame - bounding sphere
	 *            fit will do min/max fit - if only one location look at it from
	 *            ten units away
	 * @param dirFromCenter
	 *            vector pointing from center of box to camera - or null if
	 *            single value, or unimportant
	 */
	public void makeContainedInImage(Vec3[] locations, Vec3 dirFromCenter) {
		// Empty input leaves the camera and the views untouched.
		if (locations.length == 0) {
			return;
		}
		// Centroid of the locations, e.g. (0,0,0) and (2,0,0) give center (1,0,0).
		Vec3 center = new Vec3();
		// first get the center of the target box
		for (int i = 0; i < locations.length; i++) {
			Vec3 vi = locations[i];
			Vec3.add(center, vi, center);
		}
		center.scale(1f / locations.length);
		// With no direction given, the camera keeps its current side of the center.
		if (dirFromCenter == null) {
			dirFromCenter = new Vec3();
			positionInWorld(dirFromCenter);
			Vec3.sub(dirFromCenter, center, dirFromCenter);

		}
		if (dirFromCenter.mag() <= 1e-08f) {
			dirFromCenter.set(2, 1); // if not given or 0, look along z
		}
		Vec3 cpos = new Vec3(dirFromCenter);
		cpos.normalize();
		// now see the furtherst point from that center
		if (locations.length != 1) {
			float maxDist = 0;
			Vec3 temp = new Vec3();
			for (int i = 0; i < locations.length; i++) {
				Vec3 vi = locations[i];
				Vec3.sub(vi, center, temp);
				if (temp.mag() > maxDist) {
					maxDist = temp.mag();
				}
			}
			cpos.scale(maxDist);
			Vec3.add(center, cpos, cpos);
			// now see if we can get a good position closer to that
			float maxAngle = 0;
			float centerToPAngle = 0;
			float centerToPDist = 0;
			Vec3 toCenter = center.sub(cpos);
			Vec3 toEach = new Vec3();
			for (int i = 0; i < locations.length; i++) {
				Vec3 vi = locations[i];
				Vec3.sub(vi, cpos, toEach);
				float angle = toCenter.angleBetween(toEach);
				if (angle > maxAngle) {
					maxAngle = angle;
					Vec3.sub(vi, center, temp);
					centerToPAngle = temp.angleBetween(dirFromCenter);
					centerToPDist = temp.mag();
				}
			}
			// now get the distance we need to be at in the direction of cpos to
			// get from centerToPAngle to maxAngle away
			float halfFOV = (float) (camera.getFov() * Math.PI / 180 / 2);
			float distAngle = (float) Math.PI - centerToPAngle - halfFOV;
			float dist = (float) (centerToPDist * Math.sin(distAngle) / Math
					.sin(halfFOV));
			cpos.setValue(dirFromCenter);
			cpos.normalize();
			cpos.scale(dist);
			Vec3.add(center, cpos, cpos);
		} else {
			// A single point is viewed from 10 units along the normalized direction.
			cpos.scale(10f);
			Vec3.add(center, cpos, cpos);
		}
		// The result is also stored into the selected view so it survives restarts.
		setLookInWorld(center);
		setPositionInWorld(cpos);
		selectedView.persistPositionParametersFromCurrentState();

	}

	/**
	 * Loads the reset view's stored position and look-at into the inherited resetPositionTo and
	 * resetLookAtTo before super.reset(), then stores the resulting lens and position into the
	 * selected view, so the active view's saved state changes too.
	 */
	public void reset() {
		resetControllerCameraView.getPosition(resetPositionTo);
		Log.println("reseting to " + resetPositionTo);
		resetControllerCameraView.getLookAt(resetLookAtTo);
		super.reset();
		selectedView.persistLensParametersFromCurrentState();
		selectedView.persistPositionParametersFromCurrentState();
	}

	/**
	 * make a camera view active
	 * 
	 * @param cameraViewName
	 *            name of the view to make start using - see
	 *            {@link CameraView#getName()}
	 */
	public void makeActive(String cameraViewName) {
		// Activating reloads the camera from stored values, replacing any camera moves not yet
		// persisted; an unknown name throws IllegalArgumentException.
		selectedView = cameraViews.get(cameraViewName);
		if (selectedView == null) {
			throw new IllegalArgumentException("No camera named "
					+ cameraViewName + ".");
		}
		for (CameraView ci : cameraViews.values()) {
			if (ci == selectedView) {
				ci.makeActive(true);
			} else {
				ci.makeActive(false);
			}
		}
		// Saved so initCameraViews selects the same view next run.
		InnardsDefaults.setProperty("MouseCamera." + name + ".SelectedView",
				selectedView.getName());
	}

	public MouseCamera(GLController controller) {
		// Uses the camera name default, which becomes part of all its defaults keys.
		this(controller, "default");
	}

	public MouseCamera(GLController controller, String name) {
		super(controller.getCamera(), controller.getSceneList());
		this.name = name;
		this.camera = controller.getCamera();
		// The controller's context must be a TrivialGLContext, because only through that cast is
		// the GL view component reached.
		glView = ((TrivialGLContext) controller.getContext()).getView();
		// Registered before any view exists; handlers that read selectedView depend on
		// initCameraViews at the end of this constructor.
		controller.registerMouseEventDelegate(this);
		controller.registerUpdateable(this);
		// add the camera actions to the menu
		Launcher
				.getLauncher()
				.addMenuItem("Mouse Camera", "Reset (" + name + ")", "r", this,
						"reset", 0);
		// Each item carries this camera's name and calls its method by name; the shortcut keys are
		// r, d, e, l and b for reset, disable, enable, laptop mode and next view.
		Launcher
				.getLauncher()
				.addMenuItem("Mouse Camera", "Disable (" + name + ")", "d",
						this, "disable", 0);
		Launcher
				.getLauncher()
				.addMenuItem("Mouse Camera", "Enable (" + name + ")", "e",
						this, "enable", 0);
		Launcher
				.getLauncher()
				.addMenuItem("Mouse Camera",
						"Toggle Laptop Mode (" + name + ")", "l", this,
						"toggleLaptopMode", 0);
		Launcher.getLauncher().addMenuItem("Mouse Camera",
				"Show Views Window (" + name + ")", this, "showViewsWindow", 0);
		Launcher.getLauncher().addMenuItem("Mouse Camera",
				"Next View (" + name + ")", "b", this, "nextView", 0);
				
		Launcher.getLauncher().addMenuItem("Mouse Camera",
				"Show Help (" + name + ")", this, "showUsage", 0);
		// restore laptop state
		if (InnardsDefaults.getBooleanProperty("MouseCamera.laptopMode", false)) {
			// laptopMode starts false, so one toggle restores the saved true state and writes the
			// same value back.
			toggleLaptopMode();
		}
		// Building the views moves the camera to the selected view's stored state.
		initCameraViews();
	}

	/**
	 * Each listed name becomes a view whose constructor moves the camera to that view's stored
	 * state; the final makeActive then loads the selected view, so the end state does not depend
	 * on creation order.
	 */
	public void initCameraViews() {
		String viewNames = InnardsDefaults.getProperty("MouseCamera." + name
				+ ".Views", "");
		// Splits on commas and spaces, which is why saveCurrentAsNewCamera refuses names
		// containing either.
		StringTokenizer st = new StringTokenizer(viewNames, ", ", false);
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			CameraView cv = new CameraView(name);
			cameraViews.put(name, cv);
			Log.println("made camera:" + name);
		}

		// main is guaranteed here because delete falls back to it and showViewsWindow looks it up.
		if (cameraViews.get("main") == null) {
			CameraView cv = new CameraView("main");
			cameraViews.put("main", cv);
		}
		// Created outside cameraViews, so it is never cycled or activated, but its keys persist
		// like any other view's.
		resetControllerCameraView = new CameraView("reset");
		// Defaults to main; a stored name missing from the Views list makes makeActive throw.
		String selected = InnardsDefaults.getProperty("MouseCamera." + name
				+ ".SelectedView", "main");
		Log.println("name=" + name);
		makeActive(selected);
	}

	/**
	 * Builds the window once with an Add camera button, a laptop-mode toggle, a row per view in
	 * map iteration order, and the reset view's row last; later calls only make it visible.
	 */
	public void showViewsWindow() {
		if (cameraSelectorWindow == null) {
			cameraSelectorWindow = new SwingWindow(
					"Mouse Camera Views");
			cameraSelectorWindow.setBottomToTopMode(true);
			cameraSelectorWindow.setRemembersClosedness(false);
			cameraSelectorWindow.addView(new SwingTriggerButton(
					"Add camera", this, "displayNewCameraWindow"));
			cameraSelectorWindow.addViewToRight(
					laptopButton = new SwingOnOffButton("LaptopMode",
							laptopMode, new iBooleanAcceptor() {
								// Ignores the new value and toggles; the two stay in step because
								// toggleLaptopMode sets the button's state.
								public void set(boolean on) {
									toggleLaptopMode();
								}
							}, "set"));

			for (String name : cameraViews.keySet()) {
				CameraView cv = cameraViews.get(name);
				cv.addViewToWindow(cameraSelectorWindow);
			}
			CameraView main = cameraViews.get("main");
			// main and reset cannot be deleted, and reset also cannot be selected because it only
			// supplies the target of reset().
			main.setDeletable(false);
			resetControllerCameraView.addViewToWindow(cameraSelectorWindow);
			resetControllerCameraView.setDeletable(false);
			resetControllerCameraView.setSelectable(false);
		} else {
			cameraSelectorWindow.setVisible(true);
		}
	}

	/**
	 * Activates the view after the selected one in cameraViews' iteration order, wrapping to the
	 * first; with one view it reactivates that view. HashMap order generally differs from creation
	 * order.
	 */
	public void nextView() {
		Iterator iterator = cameraViews.values().iterator();
		boolean nextOne = false;
		while (iterator.hasNext()) {
			CameraView ci = (CameraView) iterator.next();
			if (nextOne) {
				makeActive(ci.getName());
				nextOne = false;
				break;
			}
			if (ci == selectedView) {
				nextOne = true;
			}
		}
		// the selected view was the last one: wrap around to the first
		if (nextOne) {
			CameraView ci = cameraViews.values().iterator().next();
			makeActive(ci.getName());
		}
	} 
	
	/**
	 * Asks for one name, prefilled with name, and passes the answer to saveCurrentAsNewCamera.
	 */
	public void displayNewCameraWindow() {
		new SwingInputDialog(name + " Make New Camera",
				new String[] { "Name" }, new Object[] { "name" }, this,
				"saveCurrentAsNewCamera");
	}

	/**
	 * Reached only from the views window's button, so cameraSelectorWindow is already built.
	 * Reusing an existing name stores the current camera into that view.
	 */
	public void saveCurrentAsNewCamera(String name) {
		// Spaces and commas would corrupt the Views list, which initCameraViews splits on both.
		if (name.indexOf(',') >= 0 || name.indexOf(' ') >= 0) {
			new SwingInformationalDialog(this.name + " Make New Camera",
					"View names may not contain spaces or commas.");
			return;
		}
		CameraView existing = cameraViews.get(name);
		if (existing != null) {
			existing.persistLensParametersFromCurrentState();
			existing.persistPositionParametersFromCurrentState();
			makeActive(name);
			return;
		}
		// A new name has no stored keys, so the constructor captures the camera's current
		// position, lens and up as this view's values.
		CameraView cv = new CameraView(name);
		cv.addViewToWindow(cameraSelectorWindow);
		cameraViews.put(name, cv);

		// Rewrites the Views list with the new name and a trailing comma, the same format delete
		// writes.
		String names = "";
		for (String n : cameraViews.keySet()) {
			names = names + n + ",";
		}
		InnardsDefaults.setProperty("MouseCamera." + this.name + ".Views",
				names);
		makeActive(cv.getName());
	}

	public void toggleLaptopMode() {
		laptopMode = !laptopMode;
		InnardsDefaults.setBooleanProperty("MouseCamera.laptopMode", laptopMode);
		Log.println("Set Laptop Mode to " + laptopMode);
		// Clearing these flags keeps a drag begun in one mode from continuing in the other.
		leftDown = otherDown = false;
		if (laptopButton != null) {
			laptopButton.setState(laptopMode);
		}
	}

	public void showUsage() {
		String help = "UI For Camera Movement:\n";
		help += "(GLView Must be focused view - click it once)\n";
		help += "There are two modes, laptop and regular.  regular requires a multi-button mouse. \n";
		help += "Selecting \"Laptop Mode\" toggles the modes (current mode printed to System.out) \n\n";

		help += "Regular Mode\n";
		help += "\tRotation Around Camera Point - Command Left-Drag\n";
		help += "\tTranslation of Camera - Command Middle-Drag\n";
		help += "\tForward/Back - Command Right-Drag (or Command Left & Middle-Drag)\n\n";

		help += "Laptop Mode\n";
		help += "\tRotation Around Camera Point - Command Left-Drag\n";
		help += "\tTranslation of Camera - Command-Option Left-Drag\n";
		help += "\tForward/Back - Command-Shift Left-Drag\n\n";

		help += "On Windows replace \"Command\" with \"Control\" and \"Option\" with \"Alt\"\n\n\n";

		help += "Persistence\n";
		help += "Settings are retained between runs.\n";
		help += "Settings are stored according to the name given the camera constructor\n\n";

		help += "Multiple Views:\n";
		help += "Check out the views window (\"Mouse Camera->Show Views Window\")\n";
		help += "Moving the camera around effects the active view.\n";

		help += "Reset:\n";
		help += "Reset resets the active view.\n";
		help += "you can modify the position used for reset in the views window..\n";

		new SwingInformationalDialog("Mouse Camera Help", help);
		Log.println(help);
	}

	boolean enabled = true;

	public void disable() {
		enabled = false;
		middleDown = rightDown = false;
		leftDown = otherDown = false; // so if enabling again it ends up OK if
										// disable with button down
	}

	public void enable() {
		enabled = true;
	}

	/**
	 * Pointer position of the previous event; drag deltas are measured from it, and both handlers
	 * overwrite it at the end of every event.
	 */
	Point lastMousePos;

	/**
	 * Laptop layout: a left-drag with the menu key pans, adding Shift moves forward or back, and
	 * adding Alt translates. Only button 1 is tracked, and its release persists the position even
	 * without the modifier.
	 */
	public void handleMouseEventLaptop(MouseEvent mouseEvent) {
		int commandKeyMask;
		// The menu shortcut key is Command on macOS and Control elsewhere.
		commandKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if ((mouseEvent.getModifiers() & commandKeyMask) != 0) {
			if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED
					&& mouseEvent.getButton() == 1) {
				leftDown = true;
			}
			if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED && leftDown) {
				if (lastMousePos == null
						|| mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
					lastMousePos = mouseEvent.getPoint();
				}
				// Shift is tested before Alt, so holding both moves forward or back.
				if ((mouseEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
					moveDrag(mouseEvent);
				} else if ((mouseEvent.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0) {
					transDrag(mouseEvent);
				} else {
					panDrag(mouseEvent);
				}
			}
		}

		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED
				&& mouseEvent.getButton() == 1) {
			selectedView.persistPositionParametersFromCurrentState();
			leftDown = false;

		}
		lastMousePos = mouseEvent.getPoint();

	}

	boolean leftDown = false;
	boolean middleDown = false;
	boolean rightDown = false;
	boolean otherDown = false;

	/**
	 * Regular layout. Releases are handled first and without the modifier, so letting go of the
	 * key before the button still ends the drag and saves the position.
	 */
	public void handleMouseEvent(MouseEvent mouseEvent,
			iMouseEventDispatcher dispatcher) {
		if (enabled == false) {
			return;
		}
		if (laptopMode) {
			handleMouseEventLaptop(mouseEvent);
			return;
		}
		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED
				&& mouseEvent.getButton() == 1) {
			leftDown = false;
			selectedView
					.persistPositionParametersFromCurrentState();
		}
		// Button 3, the right button in AWT, clears middleDown, and button 2, the middle one,
		// clears rightDown; the press branches below pair them the same way.
		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED
				&& mouseEvent.getButton() == 3) {
			middleDown = false;
			otherDown = false;
			selectedView
					.persistPositionParametersFromCurrentState();
		}
		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED
				&& mouseEvent.getButton() == 2) {
			rightDown = false;
			otherDown = false;
			selectedView
					.persistPositionParametersFromCurrentState();
		}

		int commandKeyMask;
		commandKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		// Presses and drags count only while the menu shortcut key is held.
		if ((mouseEvent.getModifiers() & commandKeyMask) != 0) {
			// On a press the anchor moves to the press point, so any motion computed for the press
			// itself is zero and the first drag delta starts there.
			if (lastMousePos == null
					|| mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
				lastMousePos = mouseEvent.getPoint();
			}
			if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED
					&& mouseEvent.getButton() == 1) {
				leftDown = true;
			}
			if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED
					&& mouseEvent.getButton() == 3) {
				middleDown = true;
				otherDown = true;
			}
			if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED
					&& mouseEvent.getButton() == 2) {
				rightDown = true;
				otherDown = true;
			}
			// Left plus either other button moves forward or back on any event type and takes
			// precedence over the single-button cases.
			if (leftDown && otherDown) {
				moveDrag(mouseEvent);
			} else {
				// A drag with button 2 (rightDown) translates, a drag with button 3 (middleDown)
				// moves forward or back, and a left press or drag pans.
				if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED && rightDown) {
					transDrag(mouseEvent);
				}
				if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED
						&& middleDown) {
					moveDrag(mouseEvent);
				}
				if (leftDown
						&& (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED || mouseEvent
								.getID() == MouseEvent.MOUSE_PRESSED)) {
					panDrag(mouseEvent);
				}
			}
		}
		lastMousePos = mouseEvent.getPoint();
	}

	/**
	 * Moves position and look-at by the same step along the viewing direction, so their distance
	 * is unchanged. Only horizontal motion counts: 10 px gives 10^1.2 ≈ 15.85, and dividing by
	 * zoomScale 30 gives ≈ 0.53 units toward the look-at point; leftward motion moves back.
	 */
	protected void moveDrag(MouseEvent mouseEvent) {
		float dx = (float) (mouseEvent.getX() - lastMousePos.getX());
		boolean xn = (dx < 0);
		dx = (float) Math.pow(Math.abs(dx), zoomExp);
		if (xn) {
			dx *= -1;
		}
		Vec3 curLook = new Vec3();
		Vec3 curPos = new Vec3();
		super.lookInWorld(curLook);
		super.positionInWorld(curPos);
		Vec3 meToIt = new Vec3();
		Vec3.sub(curLook, curPos, meToIt);
		// Normalizing makes the step independent of how far away the look-at point is.
		meToIt.normalize();
		meToIt.scale(dx / zoomScale);
		Vec3.add(curLook, meToIt, curLook);
		Vec3.add(curPos, meToIt, curPos);
		super.setLookInWorld(curLook);
		super.setPositionInWorld(curPos);
	}

	/**
	 * Shifts position and look-at together across the view. xDir = view × up points sideways, and
	 * realUp = xDir × view is up made perpendicular to the view. The horizontal delta is negated
	 * and the vertical one is not; 5 px gives 5^1.2 ≈ 6.90, then /20 ≈ 0.345 units.
	 */
	protected void transDrag(MouseEvent mouseEvent) {
		float dx = -(float) (mouseEvent.getX() - lastMousePos.getX());
		float dy = (float) (mouseEvent.getY() - lastMousePos.getY());
		boolean xn = (dx < 0);
		boolean yn = (dy < 0);
		dx = (float) Math.pow(Math.abs(dx), transExp);
		dy = (float) Math.pow(Math.abs(dy), transExp);
		if (xn) {
			dx *= -1;
		}
		if (yn) {
			dy *= -1;
		}
		Vec3 curLook = new Vec3();
		Vec3 curPos = new Vec3();
		Vec3 realUp = new Vec3();
		super.lookInWorld(curLook);
		super.positionInWorld(curPos);
		Vec3 meToIt = new Vec3();
		Vec3.sub(curLook, curPos, meToIt);
		Vec3 xDir = new Vec3();
		Vec3.cross(meToIt, up, xDir);
		Vec3.cross(xDir, meToIt, realUp);
		// Normalizing after the cross products makes the step depend only on the pixel delta, not
		// on the view vector's length or its angle to up.
		xDir.normalize();
		realUp.normalize();
		xDir.scale(dx / transScale);
		realUp.scale(dy / transScale);
		Vec3 delta = new Vec3();
		Vec3.add(xDir, realUp, delta);
		Vec3.add(curPos, delta, curPos);
		Vec3.add(curLook, delta, curLook);
		super.setLookInWorld(curLook);
		super.setPositionInWorld(curPos);
	}

	/**
	 * Turns the view in place: the position stays fixed and only the look-at point moves. The
	 * camera-to-look vector is rotated about up by dx/panScale, then about the sideways axis by
	 * dy/panScale; 20 px gives 20^1.2 ≈ 36.4, and /300 ≈ 0.121.
	 */
	protected void panDrag(MouseEvent mouseEvent) {
		float dx = -(float) (mouseEvent.getX() - lastMousePos.getX());
		float dy = -(float) (mouseEvent.getY() - lastMousePos.getY());
		boolean xn = (dx < 0);
		boolean yn = (dy < 0);
		dx = (float) Math.pow(Math.abs(dx), panExp);
		dy = (float) Math.pow(Math.abs(dy), panExp);
		if (xn) {
			dx *= -1;
		}
		if (yn) {
			dy *= -1;
		}
		Vec3 curLook = new Vec3();
		Vec3 curPos = new Vec3();
		super.lookInWorld(curLook);
		super.positionInWorld(curPos);
		Vec3 meToIt = new Vec3();
		Vec3.sub(curLook, curPos, meToIt);
		Quaternion rx = new Quaternion(up, dx / panScale);
		rx.rotateVec(meToIt);
		// The cross product overwrites the initial (1,0,0). It is taken after the first rotation,
		// so the vertical turn uses the updated sideways axis.
		Vec3 vx = new Vec3(1, 0, 0);
		Vec3.cross(meToIt, up, vx);
		Quaternion ry = new Quaternion(vx, dy / panScale);
		ry.rotateVec(meToIt);
		Vec3.add(curPos, meToIt, curLook);
		super.setLookInWorld(curLook);
	}

}
