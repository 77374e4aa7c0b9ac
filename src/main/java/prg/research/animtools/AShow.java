/*
 * Loads the model named by the "model" property into a geometry and a hierarchy, attaches them to
 * the scene with an optional shader, and places the camera from properties. After that, each frame
 * either plays an animation onto the hierarchy or spins the model root. setup reads every option,
 * builds the scene and, on request, adds a lighting panel, joint fix-up, a motor renderer or a
 * face-mounted camera. update runs the Animator or the Spinner before the base update. loadAnim
 * and the Animator walk the animation tree in the same order, so position i in the transform array
 * always belongs to the i-th animation node.
 */
package prg.research.animtools;

import java.awt.Dimension;
import java.util.StringTokenizer;

import prg.innards.NamedObject;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.FaceMountedCameraCalculator;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.iClock_Keys;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.context.ContextTree;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.Inflator;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingVecField;
import prg.innards.ui.visualizer.GLToTiff;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.util.FramerateMonitor;
import prg.innards.util.log.Log;
import prg.research.World;
import prg.research.WorldController;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;

public class AShow extends WorldController {

	/**
	 * Replaced in setup by the "upaxis" property, where 1, 2 and 3 pick x, y and z; any other
	 * number keeps this z axis.
	 */
	protected Vec3 upaxis = new Vec3(0, 0, 1);

	protected float distance = 40f;

	/**
	 * Starting eye position; each component is overwritten separately by a parsed "viewfrom"
	 * value.
	 */
	protected Vec3 cpos = new Vec3(distance, distance, distance);

	private Vec3 lookat = new Vec3(0, 0, 0);

	protected BasicGeometry geom;

	protected BasicHierarchy heir;

	protected BasicShaderLibrary shaderLibrary;

	protected BasicProgram.SimpleVertexProgram shader;

	/**
	 * At most one of animator and spinner is set by setup; when both stay null, update only runs
	 * the base update.
	 */
	Animator animator;

	Spinner spinner;
	
	@Override
	public void frameChanged(Dimension size) {
		// Skipped until a camera exists; the vertical field of view stays 60 and the aspect
		// follows the frame, so 800x600 gives 1.333.
		if (camera!=null) {
			float width = (float)size.getWidth();
			float height = (float)size.getHeight();
			camera.setViewport(0, 0, (int)width, (int)height);
			camera.setPerspective(60, width/height, 0.10000000149011612f, 1000.0f);
		}
	}

	
	/**
	 * Returns null when the property is unset, which setup treats as spinning mode; subclasses can
	 * override this lookup.
	 */
	protected String getAnim() {
		return InnardsDefaults.getProperty("animation");
	}
	
	@Override
	public void setup() {

		super.setup();
		
		geom = new BasicGeometry("model geometry");
		heir = new BasicHierarchy("model hierarchy");


		String animation_to_load = null;
		String model_to_load = null;
		model_to_load = InnardsDefaults.getProperty("model");
		// A missing or empty model prints the usage text and ends the process with status 1, so
		// nothing after this point runs without a model.
		if ((model_to_load == null) || (model_to_load.equals(""))) {

			Log.println("\n\n*******************************\n");
			Log.println("You must specify a \"model\"");
			Log.println("Valid options are: ");
			Log.println("-model MODEL");
			Log
					.println("-AShow.UseMouseCamera camName (use a mouse camera with this name, \"no\" or 0 for none, default \"AShow\")");
			Log.println("-fixenate 1 or 0 (default 0, insert new parents above troublesome nodes)");
			Log.println("-textureRepeatMode set repeat mode");
			Log.println("-animation ANIMATION");
			Log.println("-shadernum 1,2 or 0=no shader");
			Log.println("-shaderfile SHADERFILE");
			Log.println("-upaxis NUMBER 1, 2, or 3");
			Log.println("-viewfrom x,y,z");
			Log.println("-facecam 1 or 0 (default 0)");
			Log.println("-lookat x,y,z");
			Log.println("-camwidget 1 or 0 (default 1)<deprecated>");
			Log.println("-usespin 1 or 0 (default 1)");
			Log.println("-useMotors 1 or 0 (default 0)");
			Log
					.println("-timeslider 1 or 0 (default 0, 1 == use time scrubber instead of regular mode)");
			Log
					.println("-lightingpanel 1 or 0 (default 0, 1 == try to show lighting panel)");
			Log
					.println("these can come from your persistant defaults, of course...");
			System.exit(1);
		}
		else {
			Log.println("going with model:<" + model_to_load + ">");
		}
		animation_to_load = getAnim();

		if (animation_to_load == null) {
			Log.println("no animation specified, spinny mode activated.");
		}
		else
			Log.println("going to try to use animation:" + animation_to_load);

		boolean useShader = true;

		shaderLibrary = new BasicShaderLibrary();
		shader = null; 

		// Stays 2 when a shader file is given, but the lighting panel check also requires that no
		// file is given.
		int shaderNum = 2;

		String shaderFile = InnardsDefaults.getProperty("shaderfile", null);
		if (shaderFile != null) {
			shader = shaderLibrary.shaderFromFile(shaderFile);
			Log.println("using shader from file:\"" + shaderFile + "\"");
		} else {
			shaderNum = InnardsDefaults.getIntProperty("shadernum", 2);

			// 0 clears useShader and then falls into case 1, so a fixed-light program is built but
			// never attached, because attaching checks useShader.
			switch (shaderNum) {
			case 0:
				useShader = false;
			case 1:
				shader = shaderLibrary
						.ambientWithFixedLight("unnamed vertex program");
				break;
			case 2:
				shader = shaderLibrary.ambient();
				break;
			case 3:
				shader = shaderLibrary.ambientWithVertexColor();
				break;
			// Any other number turns shading off and leaves shader null.
			default:
				useShader = false;
				break;
			}
			if (useShader)
				Log.println("using shader number:" + shaderNum);
		}

		if (InnardsDefaults.getIntProperty("lightingpanel", 0) == 1) {
			BasicProgram.SetLocalParameter setLightingParams = null;
			// Only the fixed-light program (number 1) is searched for a node named
			// "localParameter"; the cast assumes that the node found is a SetLocalParameter.
			if (shaderFile == null && shaderNum == 1) {
				setLightingParams = (BasicProgram.SetLocalParameter) FindByName.findFirst(
						"localParameter", shader);
			}

			if (setLightingParams == null) {
				Log
						.println("Args specified that we want to show lightingpanel but couldn't set it up (must be using shader AmbientWithFixedLight, #1)");
			} else {
				

				SwingWindow lightingParamsWindow = new SwingWindow("Lighting Params");

				// Forwards a 4-float vector from a widget into the program constant at its index;
				// the widget is given the method name as a string, so renaming
				// lightingParamsChanged breaks the link.
				class PipeLightingParams {
					int index;
					BasicProgram.SetLocalParameter slp;

					public PipeLightingParams(int index, 
							BasicProgram.SetLocalParameter slp) {
						this.index = index;
						this.slp = slp;
					}
					
					/**
					 * this must take a float[] to work with a vec field...
					 * @param newParams
					 */

					 public void lightingParamsChanged(float[] newParams) {
						// newParams needs at least 4 entries; both widgets below are 4 wide.
						slp.setProgramLocal(new BasicProgram.Constant(index, 
								newParams[0], 
								newParams[1], 
								newParams[2], 
								newParams[3]));
					}

				}

				// Constant 0 holds the light direction and starts at (-0.2, 0.7, 0.5, 0).
				lightingParamsWindow.addView(
						new SwingLabeledView("Light Direction",
								new SwingVecField(4, 40, new float[] { -0.2f,
										0.7f, 0.5f, 0 },
										new PipeLightingParams(
									0, setLightingParams),
									"lightingParamsChanged")
						)
				);
				// Constant 1 holds the ambient term and starts at 0.4 in all four entries.
				lightingParamsWindow.addView(
						new SwingLabeledView("Ambient", 
								new SwingVecField(4, 40, new float[] {
												0.4f, 0.4f, 0.4f, 0.4f }, 
												new PipeLightingParams(1, setLightingParams), 
												"lightingParamsChanged")
						)
				);
				

			}
			
		}
		
		int axisNum = InnardsDefaults.getIntProperty("upaxis",3);

		String viewFrom = InnardsDefaults.getProperty("viewfrom", "(40,40,40)");

		Log.println("viewfrom = " + viewFrom);
		// The default string skips parsing. "(10, 0, 5)" split on "(,) " yields 10, 0 and 5 as the
		// three cpos components. A non-integer token is logged and leaves its component unchanged,
		// and a wrong token count leaves cpos untouched.
		if (!"(40,40,40)".equals(viewFrom)) {
			java.util.StringTokenizer tok = new java.util.StringTokenizer(viewFrom, "(,) ");
			if (tok.countTokens() == 3) {
				for (int i = 0; i < 3; i++) {
					String t = null;

					try {
						t = tok.nextToken();
						cpos.set(i, Integer.parseInt(t));
					} catch (Exception ex) {
						Log.println("could not parse viewfrom to ints.  tok:<"
								+ t + ">" + "  ex:" + ex);
					}
				}
			} else {
				Log
						.println("viewfrom should take an arg like (40,0,40) to specify axis");
			}
		}

		String lookatString = InnardsDefaults.getProperty("lookat", "(0,0,0)");

		Log.println("lookat = " + lookatString);
		// Parsed by the same rules as viewfrom, but into lookat; a non-default value with a bad
		// token keeps the zero for that axis.
		if (!"(0,0,0)".equals(lookatString)) {
			java.util.StringTokenizer tok = new java.util.StringTokenizer(
					lookatString, "(,) ");
			if (tok.countTokens() == 3) {
				for (int i = 0; i < 3; i++) {
					String t = null;

					try {
						t = tok.nextToken();
						lookat.set(i, Integer.parseInt(t));
					} catch (Exception ex) {
						Log.println("could not parse lookat to ints.  tok:<"
								+ t + ">" + "  ex:" + ex);
					}
				}
			} else {
				Log
						.println("lookat should take an arg like (0,0,40) to a lookat location");
			}
		}



		Log.println("lookat actual = " + lookat);
		
		
		// Read after cpos was already built from the field default, so this value does not move
		// the starting eye position.
		distance = (float)InnardsDefaults.getDoubleProperty("distance",1);
		// An axis number outside 1 to 3 keeps the up axis already set.
		switch (axisNum) {
		case 1:
			upaxis = new Vec3(1, 0, 0);
			break;
		case 2:
			upaxis = new Vec3(0, 1, 0);
			break;
		case 3:
			upaxis = new Vec3(0, 0, 1);
			break;
		}
		Log.println("using up axis:" + upaxis);
		// The mouse camera's views start from this one.
		getCamera().setCamera(cpos, lookat, upaxis);


		String mouseCamera = InnardsDefaults.getProperty(
				"AShow.UseMouseCamera", "AShow");
		// The default name "AShow" turns the mouse camera on; an empty value, or "no" or "0" in
		// any case, turns it off.
		if (mouseCamera != null && mouseCamera.length() > 0
				&& !mouseCamera.equalsIgnoreCase("no")
				&& !mouseCamera.equalsIgnoreCase("0")) {
			Log.println("AShow.UseMouseCamera = " + mouseCamera
					+ ", using mouse camera");
			// The up axis is set on the camera before the mouse camera is built on it.
			getCamera().setUp(upaxis);

			new MouseCamera(this, mouseCamera);
			
		} else {
			Log.println("AShow.UseMouseCamera = \"\", not using mouse camera");

		}
		// The reader fills heir and geom from the model file; the skinning factory is bound to the
		// same geometry and scene list.
		DirectXReader xReader = new DirectXReader(heir, geom, shaderLibrary, new BasicSkinning.Factory(geom,getSceneList()));
		
		xReader.loadFile(model_to_load);
		
		if (InnardsDefaults.getIntProperty("textureRepeatMode", 0) != 0)
			TextureUtils.setRepeatMode(geom);

		// With a shader, the geometry is drawn as a child of the program node; in both branches
		// the hierarchy is added ahead of what draws the geometry.
		if (useShader) {
			shader.addChild(geom);
			getSceneList().addChild(heir);
			getSceneList().addChild(shader);
		} else {
			Log.println("not using shader.");
			getSceneList().addChild(heir);
			getSceneList().addChild(geom);
		}


		boolean shouldHFixenate = InnardsDefaults.getIntProperty("fixenate", 0) == 1;
		DOFManager dofManager = null;
		// The GL context is shown and one base update runs before the configurator is built from
		// the model path and hierarchy; the cast fails unless the context is a TrivialGLContext.
		if (shouldHFixenate) {
			Log.println("gonna fixenate!");
			((TrivialGLContext) super.getContext()).show();
			super.update();
			AutoDOFConfigurator autoDOFConfig = AutoDOFConfigurator.getInstance(
					model_to_load, heir);

			autoDOFConfig.fixenateModel(heir);
			dofManager = autoDOFConfig.createDOFManager(heir);
		}

		String should_use_motors = InnardsDefaults.getProperty("useMotors",
				null);

		// Only the exact string "1" enables motors; an IRCP manager built from the two byte ids is
		// added to the world.
		if (should_use_motors != null && should_use_motors.equals("1")) {

			World
					.getWorld()
					.add(
							IRCPUDPManager.createWithSuggestedID((byte) 3,
									(byte) 127));

			// Reuses the manager from the fixenate step; otherwise it builds one without
			// fixenating the model.
			if (dofManager == null) {
				Log.println("gonna fixenate!");
				((TrivialGLContext) super.getContext()).show();
				super.update();
				AutoDOFConfigurator autoDOFConfig = AutoDOFConfigurator
						.getInstance(model_to_load, heir);

				dofManager = autoDOFConfig.createDOFManager(heir);
			}

			MotorRenderer motorRenderer = new MotorRenderer(dofManager);
			getSceneList().addChild(motorRenderer);
		}

		// loadAnim can return null, and then neither animator nor spinner is set, so the model
		// stays still.
		if (animation_to_load != null && !animation_to_load.equals("")) {
			animator = loadAnim(animation_to_load);
		}
		else {
			int usespin = InnardsDefaults.getIntProperty("usespin", 1);
			if (usespin == 1) {
				// Rotates the hierarchy root about the chosen up axis.
				Spinner s = new Spinner(getCamera(), heir.getRoot(), upaxis);
				spinner = s;
			}
		}

		Launcher.getLauncher().registerUpdateable(
				new FramerateMonitor(3, "FPS: "));

		GLToTiff.addMenuItem();

		Log.println("done initing ashow");

		// Looks up the nodes named faceRootBn and faceSubRootBn. The Camera2D cast holds because
		// buildDefaultSceneList reads the same facecam property and creates a Camera2D when it is
		// 1. The near plane is then reset to 0.
		if (InnardsDefaults.getIntProperty("facecam", 0) == 1) {
			Base.iTransform faceMountBn = (Base.iTransform) FindByName.findFirst(
					"faceRootBn", heir.getRoot());
			Base.iTransform forwardDirBn = (Base.iTransform) FindByName.findFirst(
					"faceSubRootBn", heir.getRoot());

			FaceMountedCameraCalculator faceMount = new FaceMountedCameraCalculator(
					faceMountBn, forwardDirBn, new Vec3(0, 1, 0));
			getRootSceneList().addChild(faceMount);
			faceMount.setCam2D((Camera2D) getCamera());
			getCamera().setPerspective(getCamera().getFov(),
					getCamera().getAspect(), 0, 1000);
			faceMount.enable();

		}

	}

	@Override
	protected void buildDefaultSceneList() {
		// With facecam set to 1, builds its own root list (standard state, clear, then camera)
		// instead of the default one; sceneList starts empty.
		boolean use2DCamera = InnardsDefaults.getIntProperty("facecam",0) == 1;
		if (use2DCamera) {
			Log.println("using facecam");
			camera = new Camera2D();
			((Camera2D)camera).setFrame(-20,20,-20,20);
			((Camera2D)camera).use3DPositioning(true);
			// A TrivialGLContext is asked to report frame changes to this controller; any other
			// context gets a single fixed 512x512 viewport.
			if (glContext instanceof TrivialGLContext) {
				//seems to be some kind of hack... not sure why this works and not above,
				//or something else...
				glContext.handlesFrameChange(this);
			} else {
				frameChanged(new Dimension(512,512));				
			}
			rootSceneList = new BasicSceneList("camera ,clear, standard");
			rootSceneList.addChild(new BasicUtilities.Standard());
			clear = new BasicUtilities.Clear(new Vec3(.3f, .3f, 1f), 1f);
			rootSceneList.addChild(clear);
			rootSceneList.addChild(camera);
			sceneList = new BasicSceneList("initial scene list");
		}
		else
			super.buildDefaultSceneList();
	}
	
	@Override
	public void update() {
		// The pose for this frame is set before the base update runs.
		if (animator != null)
			animator.update();
		if (spinner!=null)
			spinner.update();
		super.update();
	}

	
	protected Animator loadAnim(String animation_to_load) {
		
		Animation animationRoot = null;
		Animator result = null;
		Log.println("attempting to load animation.");
		// The Indirecty loader is registered so that LoaderRegistry.load can handle its format.
		IndirectyLoader.registerWithRegistry();
		try {
			// Any failure is logged and leaves animationRoot null, so the method returns null.
			animationRoot = (Animation) LoaderRegistry.load(ResourceLocator.getPathForResource(animation_to_load));
		} catch (Exception ex) {
			Log.println("could not load animation:\"" + animation_to_load
					+ "\"...  going to spinny mode.");
			ex.printStackTrace();
		}

		if (animationRoot != null) {

			Log.println("loaded.");

			// A one-element array lets the anonymous traversal change the count.
			final int[] count = new int[1];

			iNamedGroup hRoot = heir.getRoot();
			count[0] = 0;
			// The first pass counts the animation nodes. The second pass fills the array in the
			// same order with the hierarchy transform of the same name, or null when there is
			// none.
			new BaseTraversalAction() {
				protected boolean actionImplementation(iNamedObject on) {
					count[0]++;
					return true;
				}
			}.applyAction(animationRoot);
			final Base.iTransform[] transforms = new Base.iTransform[count[0]];
			new BaseTraversalAction() {
				int c = 0;
				protected boolean actionImplementation(iNamedObject on) {
					transforms[c++] = (Base.iTransform) FindByName.findFirst(on.getName(),hRoot);
					return true;
				}
			}.applyAction(animationRoot);
			boolean useTimeSlider = 1 == InnardsDefaults.getIntProperty("timeslider",0);
			result = new Animator(animationRoot, transforms, useTimeSlider);
		}
		else 
			Log.println("Animation root was null after tring to load:"+animation_to_load);
		return result;
	}

	/**
	 * Each update replaces, rather than adds to, the root rotation, with an angle of t/40 about
	 * the axis; t=80 gives 2.0, and t rises by one per call.
	 */
	public static class Spinner extends NamedObject implements iUpdateable {

		Base.iTransform toSpin;

		int t = 0;

		Vec3 axis;
		
		BasicCamera cam;

		public Spinner(BasicCamera cam, Base.iTransform toSpin, Vec3 axis) {
			super("model spinner");
			this.toSpin = toSpin;
			this.axis = axis;
			this.cam = cam;
		}

		public void update() {
			if (toSpin != null)
				toSpin.setRotation(new Quaternion(axis, t / 40.0));
			t++;
		}
	}
	/**
	 * Called by Animator when looping playback wraps; it does nothing here, so subclasses can
	 * react by overriding it.
	 */
	public void wrappedTime(){}

	/**
	 * Animation time added per update in looping mode.
	 */
	protected float frameIncrement = 1f/60f;
	
	/**
	 * An inner class, so it reads frameIncrement and calls wrappedTime on the enclosing
	 * controller.
	 */
	public class Animator extends NamedObject implements iUpdateable {

		protected Animation anim;

		protected Base.iTransform[] trans;

		protected int t;

		protected boolean useTimeSlider;

		public Animator(Animation a, Base.iTransform [] t, boolean useTimeSlider) {
			super("model animator");
			anim = a;
			trans = t;
			this.useTimeSlider = useTimeSlider;
		}

		/**
		 * Time of the previous update, kept to detect a wrap.
		 */
		float lastTime=0;
		
		public void update() {
			float mutableAnimationTime = 0;
			if (useTimeSlider) {
				// The "animationT" slider runs from 0 to 1 and scales the duration; 0.5 with a
				// duration of 4 gives time 2.
				mutableAnimationTime = (float) (anim.getDuration() * Inflator.getFloat("animationT",0,1,0));
			}
			else {
				
				// t=300 with an increment of 1/60 gives 5.0, which wraps to 1.0 for a duration of
				// 4; a time below the previous one marks a wrap.
				mutableAnimationTime = (float) (((double) (t*frameIncrement)) % (anim.getDuration())); 

				// Record wrap around time
				if (mutableAnimationTime < lastTime) {
					// animation has just wrapped around
					wrappedTime();
				}
			}
			
			// Publishes the animation time into the context tree under the clock time key.
			ContextTree.set(iClock_Keys.Write.TIME_KEY,mutableAnimationTime);
			
			// Create final variable for use in the anonymous traversal below
			final float animationTime = mutableAnimationTime;
			
			
			// Visits nodes in the same order as loadAnim, so trans[i] matches the current node; i
			// rises for every node, even one without tracks, to keep that alignment.
			new BaseTraversalAction() {
				
				Quaternion rotation = new Quaternion();
				
				Vec3 translation = new Vec3();
				
				int i = 0;

				
				public boolean actionImplementation(iNamedObject on) {
					Animation animation = (Animation) on;
					
					//set Rotation at Time t
					if (animation.getRotationTrack() != null) {
						animation.getRotationTrack().getValue(animationTime,
								rotation);
						Base.iTransform it = trans[i];

						// Null means no hierarchy node shares this animation node's name; the node
						// is logged and skipped.
						if (it == null) {
							Log.println("transform null for animation name"
									+ animation.getName());
						} else {
							// A name mismatch is logged, but the rotation is still applied.
							if (!it.getName().equals(animation.getName())) {
								Log.println("trying to set node:" + it.getName()
										+ " from anim val for:" + animation.getName() +
										"!!!");
							}
							it.setRotation(rotation);
						}
						
					} else {
						Log.println(" no rotation track on <" + animation + ">");
					}
					
					// Translation is applied only when a transform exists; a missing translation
					// track is skipped without a log.
					if (animation.getTranslationTrack() != null && trans[i] != null) {
						
						animation.getTranslationTrack().getValue(animationTime, translation);
						 
						Base.iTransform it = trans[i];

						if (!it.getName().equals(animation.getName())) {
							Log.println("trying to set node:" + it.getName()
									+ " from anim val for:" + animation.getName() +
									"!!!");
						}
						it.setTranslation(translation);
					}
					
					i++;
					return true;
				}
			}.applyAction(anim);
			// Also stored in slider mode, although only looping mode checks for a wrap.
			lastTime = animationTime;
			t++;
		}
	}
}
