package prg.interfaces.hardware.hid;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.signal.filter.MedianFilter;

/**
 * Class for getting data from the space navigator (6 degree of freedom 3d mouse for cad systems) in java.
 * REQUIRED: Must include the jinput native libs for each platform in a native lib folder
 * that the ResourceLocator can find.
 *
 */
public class SpaceNavigator implements iUpdateable{

	private float x, y, z;
	private float x_rot, y_rot, z_rot;

	private SpaceNavigatorController spaceNavigatorController;

	ArrayList<MedianFilter> median_filters = new ArrayList<MedianFilter>();

	static{  // ensure jinput binary is on library path (platform dependant)
		// Must run before jinput loads its natives, hence the static block ahead of any
		// ControllerEnvironment use.
		String[] paths = ResourceLocator.getPathToNativeLibFolder();
		String path_to_lib = null;
		for(String sub_folder_name : paths){
			File sub_folder = new File(sub_folder_name);
			if(sub_folder.isDirectory()){
				File[] files = sub_folder.listFiles();
				for(File file : files){
					if(file.getName().contains("jinput")){
						path_to_lib = sub_folder.getAbsolutePath();
						// The break leaves only the inner loop, so when several folders hold a
						// jinput file the last one wins.
						break;
					}
				}
			}

		}
		if(path_to_lib == null){
			// Throwing here fails class initialisation, so every later use of SpaceNavigator fails
			// too.
			throw new RuntimeException("Can't find native library for jinput");
		}
		System.setProperty("net.java.games.input.librarypath", path_to_lib);
	}

	/**
	 * @param median_filt_order order of the median filter applied to each axis
	 */
	public SpaceNavigator(int median_filt_order){
		spaceNavigatorController = new SpaceNavigatorController();
		// Only a found controller gets updates; otherwise all six values stay 0.
		if(spaceNavigatorController.controller_found){
			Launcher.getLauncher().registerUpdateable(this);
		}

		x = 0;
		y = 0;
		z = 0;
		x_rot = 0;
		y_rot = 0;
		z_rot = 0;

		// One filter per axis, in the order update reads them: x, y, z, then x, y and z rotation.
		for(int i = 0; i < 6; i++){
			median_filters.add(new MedianFilter(median_filt_order, 0));
		}
	}

	/**
	 * @return true if found
	 */
	public boolean isFound(){
		return spaceNavigatorController.controller_found;
	}

	public float getXtrans(){
		return x;
	}

	public float getYtrans(){
		return y;
	}

	public float getZtrans(){
		return z;
	}
	public float getXrot(){
		return x_rot;
	}

	public float getYrot(){
		return y_rot;
	}

	public float getZrot(){
		return z_rot;
	}

	@Override
	public void update() {
		spaceNavigatorController.poll();

		// Starts at -1 so the first ++cnt gives index 0 and the sixth gives 5, matching the filter
		// order.
		int cnt = -1;

		x = median_filters.get(++cnt).getValue(spaceNavigatorController.getTX());
		y = median_filters.get(++cnt).getValue(spaceNavigatorController.getTY());
		z = median_filters.get(++cnt).getValue(spaceNavigatorController.getTZ());
		x_rot = median_filters.get(++cnt).getValue(spaceNavigatorController.getRX());
		y_rot = median_filters.get(++cnt).getValue(spaceNavigatorController.getRY());
		z_rot = median_filters.get(++cnt).getValue(spaceNavigatorController.getRZ());
	}

	/**
	 * Wraps the jinput controller used as the space navigator.
	 *
	 */
	private class SpaceNavigatorController
	{
		public static final int NUM_BUTTONS = 2;

		// indices into comps and polldata arrays of where translation and rotation axes are found
		public static final int ZAXIS = 0;
		public static final int YAXIS = 1;
		public static final int XAXIS = 2;
		public static final int ZROTATION = 3;
		public static final int YROTATION = 4;
		public static final int XROTATION = 5;
		// button indices; NUM_BUTTONS of these are used
		public static final int BUTTON0 = 6;
		public static final int BUTTON1 = 7;
		// max absolute values of translations and rotations reported
		private static final float MAX_ROTATION = 1560.0f;

		/**
		 * These bound the raw poll data fed to the median filters; values are neither clamped nor
		 * scaled by them here.
		 */
		private static final float MAX_TRANSLATION = 1613.0f;

		private int xAxisIdx, yAxisIdx, zAxisIdx;
		private int rxAxisIdx, ryAxisIdx, rzAxisIdx;
		private int[] buttonsIdx;

		boolean controller_found = false;

		private Controller controller;
		private Component[] comps;



		public SpaceNavigatorController()
		{
			// get controller environment
			ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
			Controller[] cs = ce.getControllers();
			System.out.println("All controllers: " + Arrays.toString(cs));

			if (cs.length == 0)
			{
				System.out.println("No controllers found");
			}

			// find space navigator (ie. the first controller of type Stick)
			controller = findSpaceNavigator(cs);
			// With no stick, comps and the indices stay unset and controller_found stays false.
			if (controller == null)
				return;

			// find indices of comp and polldata array for axis and buttons
			findCompIndices( controller );
		}


		// ------------------------------------------------

		private Controller findSpaceNavigator(Controller[] cs)
		{
			// Returns the first STICK controller, so with several sticks attached the earliest
			// listed is used.
			int i;

			// search through controllers, looking for a Stick
			for (i = 0; i < cs.length; i++)
			{
				Controller.Type type = cs[i].getType();
				if (type == Controller.Type.STICK)
				{
					break;
				}
			}

			if (i == cs.length)
			{
				System.out.println("No Space Navigator found");
				return null;
			}
			else
				return cs[i];
		}


		private void findCompIndices( Controller controller)
			// store the indices to speficic axes and buttons in comps
		{
			comps = controller.getComponents();
			if (comps.length == 0)
				System.out.println("No Components found");

			// search through components for the axes
			xAxisIdx = findCompIndex(comps, Component.Identifier.Axis.X, "x");
			yAxisIdx = findCompIndex(comps, Component.Identifier.Axis.Y, "y");
			zAxisIdx = findCompIndex(comps, Component.Identifier.Axis.Z, "z");
			rxAxisIdx = findCompIndex(comps, Component.Identifier.Axis.RX, "rx");
			ryAxisIdx = findCompIndex(comps, Component.Identifier.Axis.RY, "ry");
			rzAxisIdx = findCompIndex(comps, Component.Identifier.Axis.RZ, "rz");

			// Set only when all six axes were located; a missing axis keeps index -1.
			controller_found = xAxisIdx != -1 && yAxisIdx != -1 && zAxisIdx != -1
					&& rxAxisIdx != -1 && ryAxisIdx != -1 && rzAxisIdx != -1;

			// store the indicies of the buttons
			findButtons(comps);
		}  // end of findCompIndices()



		private int findCompIndex(Component[] comps,
					Component.Identifier id, String nm)
		{
			for (int i = 0; i < comps.length; i++)
			{
				Component c = comps[i];
				if (c.getIdentifier() == id)
				{
					System.out.println("Found " +
							c.getName() + "; index: " + i);
					return i;
				}
			}
			System.out.println("No " + nm + " component found");
			return -1;
		}



		private void findButtons(Component[] comps)
		// Button0 and Button1 refer to the far-left and far-right (counting from
		// the cord) of the Space Navigator buttons
		{
			buttonsIdx = new int[NUM_BUTTONS];
			int numButtons = 0;

			// search through components for NUM_BUTTONS, skipping additional ones
			for(int i=0; i < comps.length; i++) {
				Component c = comps[i];
				// Takes the first NUM_BUTTONS matching components in component order; later ones
				// are ignored.
				if (isButton(c) && numButtons != NUM_BUTTONS) {
					buttonsIdx[numButtons] = i;
					numButtons++;
				}
			}  //end for loop

			if (numButtons < NUM_BUTTONS) {
				// mark missing buttons with -1
				for(int i=numButtons; i < NUM_BUTTONS; i++)
						buttonsIdx[i] = -1;
			}
		}  // end of findButtons()



		private boolean isButton(Component c)
		{
			if( c.isAnalog() || c.isRelative() )
			 return false;
			else {   // a boolean component
				// A digital component counts as a button when its identifier's class name ends in
				// "Button".
				String className = (c.getIdentifier()).getClass().getName();
				if( className.endsWith("Button") )
				 return true;
				else
				 return false;
			}
		}   // end of isButton()


		public boolean[] getButtons()
		// return the booleans values associated with NUM_BUTTONS buttons
		{
			boolean[] buttons = new boolean[NUM_BUTTONS];
			for(int i=0; i < NUM_BUTTONS; i++) {
				float value = comps[buttonsIdx[i]].getPollData();
				// Any nonzero poll value counts as pressed.
				buttons[i] = (value == 0.0) ? false : true;
			}
			return buttons;
		}  // end of getButtons


		public boolean hasFound3DMouse()
		{
			return controller_found;
		}


		public boolean isButtonPressed(int pos)
		/* return the boolean value associated with a button
		   pos == 1 is the button to the far-left (counting from the Space
		   Navigator cord); pos==2 is the button to the far-right */
		{
			if (pos > 2) {
				System.out.println(
					"Button position out of range (1-2): " + pos);
				return false;
			}
			// pos is 1-based, so pos 1 reads buttonsIdx[0]. A button marked -1 reads as not
			// pressed.
			if (buttonsIdx[pos-1] == -1)
			 return false;
			else {
				float value = comps[buttonsIdx[pos-1]].getPollData();
				return ((value == 0.0) ? false : true);
			}
		}   // end of isButtonPressed()


		public void poll()
		 { controller.poll(); }


		public float getTX()
		// return the translation floats associated with the 6 degrees of freedom
		// values returned can be in the range -MAX_TRANSLATION to MAX_TRANSLATION
		{ return comps[xAxisIdx].getPollData(); }


		public float getTY()
		 { return comps[yAxisIdx].getPollData(); }


		public float getTZ()
		 { return comps[zAxisIdx].getPollData(); }


		/* return rotation angles associated with the 6 degree of freedom
		   controller, in an x,y,z orientation. The range of values are
		   -MAX_ROTATION to MAX_ROTATION. */

		public float getRX()
		 { return comps[rxAxisIdx].getPollData();  }


		public float getRY()
		 { return comps[ryAxisIdx].getPollData(); }


		public float getRZ()
		 { return comps[rzAxisIdx].getPollData();  }

	}  // end of SpaceNavigatorController class

}
