package prg.research.motor.util;

import java.awt.Component;
import java.awt.Dimension;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPVisualizer;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.ui.Inflator;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingSlider;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.util.FramerateMonitor;
import prg.innards.util.log.Log;
import prg.research.World;
import prg.research.WorldController;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.hardware.RemoteMotorParamsTestDisplay;
import prg.research.rendering.MotorRenderer;
import prg.research.visualizer.RenderControls;

/**
 * View and manipulate Logical DOFs in a simple 2D slider interface.  This is useful in testing 
 * LogicalDOF mappings from a low level to a logical level, and is usually not of interest
 * when running in an autonomous or teleoperated style mode.
 *
 */
public class LogicalDOFManipulator extends WorldController
{
	protected MotorRenderer motorRenderer;

	protected DOFManager dofManager;

	protected BasicGeometry geom;

	protected BasicProgram.SimpleVertexProgram shader;

	protected HierarchyFixenator fixenator;
	
	private boolean cameraSet = false;

	protected String modelFile;
	
	/* (non-Javadoc)
	 * @see prg.research.WorldController#frameChanged(java.awt.Dimension)
	 */
	public void frameChanged(Dimension size)
	{		
		// Only the first call places the camera, so a resize keeps any view changed with the
		// mouse.
		if (camera != null)
		{
			float width = (float)size.width;
			float height = (float)size.height;

			camera.setViewport(0, 0, (int)width, (int)height);
			// A zero height gives an infinite aspect.
			camera.setAspect(width / height);

			if (!cameraSet)
			{
				// Eye 250 units along +z at height 30, looking at the point (0, 30, 0) with y up.
				camera.setCamera(
					new Vec3(0, 30, 250),
					new Vec3(0, 30, 0),
					new Vec3(0, 1, 0));
					
				new MouseCamera(this);
				cameraSet = true;
			}
		}
	}	

	protected void setup()
	{
		super.setup();

		modelFile =
			InnardsDefaults.getProperty("model", "robots/mds/Nexi/07/nexi_07.x");
		
		// An empty model name is only logged; loading still goes on with it.
		if (modelFile == null || modelFile.equals(""))
		{
			Log.println("\n\n*******************************\n");
			Log.println("You must specify a \"model\"");
		}

		geom = new BasicGeometry("geometry");

		BasicHierarchy heir = new BasicHierarchy("hierarchy");

		BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();

		shader = null;
		int shaderNum = InnardsDefaults.getIntProperty("shadernum", 1);
		boolean useShader = true;
		// Case 0 falls through: the shader is still built and added to the scene, but the geometry
		// bypasses it. Any other value than 0, 1 or 2 is treated as 1.
		switch (shaderNum)
		{
			case 0 :
				useShader = false;
			// No Break;
			default :
			case 1 :
				shader = shaderLibrary.ambientWithFixedLight("unnamed vertex program");
				break;
			case 2 :
				shader = shaderLibrary.ambient();
				break;
		}

		System.out.println(modelFile);
		
		DirectXReader xReader =
			new DirectXReader(
				heir,
				geom,
				shaderLibrary,
				new BasicSkinning.Factory(geom, getSceneList()));

		xReader.loadFile(modelFile);

		TextureUtils.setRepeatMode(geom);
		
		/* Sets every fourth value of aux channel 3 of each geometry to 0.4 */
		new BaseTraversalAction()
		{
			protected boolean actionImplementation(iNamedObject node)
			{
				if (node instanceof Base.iGeometry)
				{
					Log.println("Coloring " + node.getName());

					Base.iGeometry gg = (Base.iGeometry) node;
					// With 4 floats per vertex, index 3 is each vertex's fourth value; a capacity
					// of 12 writes indices 3, 7 and 11.
					FloatBuffer fb = gg.aux(3, 4);
					int num = fb.capacity();
					for (int i = 3; i < num; i += 4)
					{
						fb.put(i, .40f);
					}
					return true;
				}
				return true;
			}
		}.applyAction(geom);

		if (useShader)
			shader.addChild(geom);
		else
			getSceneList().addChild(geom);
		getSceneList().addChild(shader);
		
		getSceneList().addChild(heir);
		
		Log.println("gonna fixenate!");
		
		((TrivialGLContext) super.getContext()).show();
		super.update();
		
		AutoDOFConfigurator autoDOFConfig = AutoDOFConfigurator.getInstance(
				modelFile, heir);
		// createDOFManager runs on the hierarchy after the "_p" parents have been inserted.
		fixenator = autoDOFConfig.fixenateModel(heir);
		
		dofManager = autoDOFConfig.createDOFManager(heir);
		
		Log.println("fixenated!");

		IRCPUDPManager netMan =
			IRCPUDPManager.createWithSuggestedID((byte) 2, (byte) 71);

		World.getWorld().add(netMan);

		motorRenderer = new MotorRenderer(dofManager);
		getSceneList().addChild(motorRenderer);

		World.getWorld().add(new RenderControls(getSceneList()));

		
		Launcher.getLauncher().registerUpdateable(
			new FramerateMonitor(3, "FPS: "));

		SwingWindow window =
			new SwingWindow("Logical DOFs(" + dofManager.getDOFsFileDateString() + ")");
		
		Collection ldofCollection = dofManager.getLogicalDOFs().values();

		// A leading lowercase "r" or "l" is dropped, so left/right pairs sort together by the rest
		// of the name. Ties fall back to the full names. "rShoulder", "lShoulder", "neck" sort as
		// neck, lShoulder, rShoulder. Names that are equal ignoring case are then ordered by case,
		// so TreeSet keeps all of them.
		Set ldofSet = new TreeSet(new Comparator(){
			public int compare(Object o1, Object o2)
			{
				String n1 = ((LogicalDOF) o1).getName();
				String n2 = ((LogicalDOF) o2).getName();
				
				if (n1.startsWith("r") || n1.startsWith("l"))
					n1 = n1.substring(1);
	
				if (n2.startsWith("r") || n2.startsWith("l"))
					n2 = n2.substring(1);
					
				if (n1.equals(n2))
				{
					n1 = ((LogicalDOF) o1).getName();
					n2 = ((LogicalDOF) o2).getName();
				}
	
				int r = n1.compareToIgnoreCase(n2);
				if (r == 0)
					r = n1.compareTo(n2);
				
				return r;
			}});
		
		ldofSet.addAll(ldofCollection);
			
		Iterator ldofIterator= ldofSet.iterator();
		while(ldofIterator.hasNext())
		{
			LogicalDOF ld = (LogicalDOF)ldofIterator.next();
			
			Component comp = getViewForLogicalDOF(ld);

			window.addView(comp);
		}
		
		IRCPVisualizer.addToMenu();
		
		RemoteMotorParamsTestDisplay.addToMenu();
		
	}
	
	/**  
	 * The setter of each logical DOF, by name.
	 */
	protected HashMap<String,Setter> setters = new HashMap<String,Setter>();
	
	float lastAlpha;
	
	/**
	 * Tracks the target value of one logical DOF and moves the DOF towards it.
	 */
	public class Setter implements iUpdateable
	{
		float target;
		float result;
		LogicalDOF ld;
		DampedChangeLimiter dcl;
		SwingSlider slider;
		
		protected Setter()
		{
			
		}
		
		public void setParams(LogicalDOF ld, DampedChangeLimiter dcl, SwingSlider slider)
		{
			this.ld = ld;
			this.dcl = dcl;
			this.slider = slider;
		}
		
		public void setTarget(float f)
		{
			target = f;
		}

		/* (non-Javadoc)
		 * @see prg.innards.appcore.iUpdateable#update()
		 */
		public void update()
		{
			// Read on every update; both limits range over 0..1, with the same defaults as the
			// DampedChangeLimiter built in getViewForLogicalDOF.
			float acc = Inflator.getFloat("Acc", 0, 1, 0.0004f);
			float vel = Inflator.getFloat("Vel", 0, 1, 0.03f);
			dcl.setAccelerationLimit(acc);
			dcl.setVelocityLimit(vel);
			
			// Unfiltered, the DOF jumps to the target while the filter follows it, so switching
			// filtering back on starts from the current position.
			if (Inflator.getBoolean("filter positions", true))
				ld.setPosition(dcl.filter(target));
			else
			{
				ld.setPosition(target);
				dcl.follow(target);
			}
		}

		/**
		 * Tell this setter to follow the LD linked to it from its current value on the fly.
		 */
		public void takeValueFromJoint()
		{
			// Resets both the filter and the slider to the DOF's present position.
			float position = ld.getPosition();
			dcl.follow(position);
			slider.set(position);
		}
	}
	
	/**
	 * Creates a slider that drives the given logical DOF through a new Setter.
	 * 
	 * @param ld logical DOF to control with this slider
	 * @return
	 */
	protected Component getViewForLogicalDOF(LogicalDOF ld)
	{
		DampedChangeLimiter dcl = new DampedChangeLimiter(0.03f, 0.0004f);
		// update uses ld and dcl, which are set only by setParams below.
		Setter setit = new Setter();
		World.getWorld().add(setit);
		// Starting at the current position keeps the first updates from moving the DOF.
		setit.setTarget(ld.getPosition());
		float max = ld.getMax();
		float min = ld.getMin();

		// The method name is passed as a string and must match Setter.setTarget.
		SwingSlider  swingSlider =
			new SwingSlider(
					ld.getName(),
				min,
				max,
				ld.getPosition(),
				setit,
				"setTarget");

		setit.setParams(ld, dcl, swingSlider);

		// A later DOF with the same name replaces the earlier setter here.
		setters.put(ld.getName(), setit);

		return swingSlider;
	}
	
	public void update()
	{
		super.update();
	}
}
