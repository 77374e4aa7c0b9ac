package prg.innards.ui;

import prg.innards.appcore.ResourceLocator;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;

/***Inflator

 <br><br>
 Inflatable is a mechanism for exposing internals of running applications easily during
 development.
 <br>
 Inflatables popup as widgets corresponding to the objects/variables the developer
 wants to expose (or simulate exposing, ie for simulating input devices).
 <br>
 Widgets are looked up by name, and can be grouped into a named window.
 The actual widgets are provided by a platform specific implementation.
 */

public class Inflator {
	/**
	 * Window name used by every overload that takes no windowname.
	 */
	public static final String DEFAULT_WINDOW = "Inflatable";


   /**
    * Stays null if the platform class cannot be loaded or built; every later call then throws
    * NullPointerException.
    */
   protected static iInflatorImplementation theInstance = null;
 
   static {
      String className = null;
      // The implementation is loaded by name, so the Android and Swing classes are needed only on
      // their own platform at runtime.
      if (ResourceLocator.getPlatform() == ResourceLocator.Platform.ANDROID) {
         className = "prg.interfaces.software.android.ui.AndroidInflator";
      } else {
         className = "prg.innards.ui.swingwidgets.SwingInflator";
      }
      Class inflatorImplementationClass = null;
      if (className != null) {
         try {
            // Load failures are printed, not thrown, so class initialization of Inflator still
            // succeeds.
            inflatorImplementationClass = Class.forName(className);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      if (inflatorImplementationClass != null) {
         try {
            // Requires a public no-argument constructor and that the class implements
            // iInflatorImplementation.
            theInstance = (iInflatorImplementation) inflatorImplementationClass.newInstance();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // Only warns; callers get no exception here.
      if (theInstance == null) {
         new Exception("Inflator cannot initialize for this platform, could be trouble...").printStackTrace();
      }
   }


	public static iFloatProvider getFloatProvider(String name, float min, float max, float firstDefault) {
		return getFloatProvider(name, min, max, firstDefault, DEFAULT_WINDOW);
	}

	/**
	 * Takes no range or default, so it only returns a widget that was already made in the default
	 * window; a widget of another type causes ClassCastException.
	 */
	public static iFloatProvider getFloatProvider(String name) {		
		return (iFloatProvider) (theInstance.getWidgetRep(name, DEFAULT_WINDOW));
	}
	
	// Get an iFloatProvider for the named float widget in the given window.
	public static iFloatProvider getFloatProvider(String name, float min, float max, float firstDefault, String windowname) {
		// Name and windowname together identify the widget; later calls with the same pair reach
		// the same widget, with firstDefault used on first creation.
		return theInstance.getFloatProvider(name, min, max, firstDefault, windowname);
	}
	public static float getSnapbackFloat(String name, float min, float max, float firstDefault) {
		return getSnapbackFloat( name,  min,  max,  firstDefault,DEFAULT_WINDOW);
	}
	public static float getSnapbackFloat(String name, float min, float max, float firstDefault, String windowname) {
		return theInstance.getSnapbackFloat( name,  min,  max,  firstDefault, windowname);	
	}
	public static Vec3 getVec3( String name, Vec3 firstDefault) {
		return getVec3( name, firstDefault, DEFAULT_WINDOW);
	}
	public static Vec3 getVec3( String name, Vec3 firstDefault, String windowname) {
		return theInstance.getVec3( name, firstDefault, windowname);		
	}
	
	public static float getFloat(String name, float min, float max, float firstDefault) {
		return getFloat(name, min, max, firstDefault, DEFAULT_WINDOW);
	}
	public static float getFloat(String name, float min, float max, float firstDefault, String windowname) {
		return theInstance.getFloat(name, min, max, firstDefault, windowname);
	}

	public static int getInt(String name, int min, int max, int firstDefault) {
		return getInt(name, min, max, firstDefault, DEFAULT_WINDOW);
	}
	public static int getInt(String name, int min, int max, int firstDefault, String windowname) {
			return theInstance.getInt(name, min, max, firstDefault, windowname);
	}
  
	public static boolean getBoolean(String name, boolean firstDefault) {
		return getBoolean(name,firstDefault,DEFAULT_WINDOW);
	}
   public static boolean getBoolean(String name, boolean firstDefault, String windowname) {
     return theInstance.getBoolean(name, firstDefault, windowname );
  }

  public static boolean getBooleanImpulse(String name) {
	  return getBooleanImpulse(name,DEFAULT_WINDOW);
  }
  public static boolean getBooleanImpulse(String name, String windowname) {
     return theInstance.getBooleanImpulse(name, windowname ); 
  }

 
  public static iBooleanProvider getBooleanProvider(String name, boolean firstDefault) {
	  return getBooleanProvider(name,firstDefault,DEFAULT_WINDOW);
  }
   public static iBooleanProvider getBooleanProvider(String name, boolean firstDefault, String windowname) {
      return theInstance.getBooleanProvider(name, firstDefault, windowname);
   }
   
  // set Widget if possible, for string Widgets
   public static void setString(String name, String setTo, String windowname) {
	   // Calls getString first so the widget exists, with setTo as its first value, before it is
	   // set.
	   getString(name,setTo,windowname);
      theInstance.setString(name, setTo, windowname);	  
   }

   /***Get named string from GUI, setting it to firstDefault if it doesn't exist
    * in that frame.
    */
   public static String getString(String name, String firstDefault) {
    return getString(name,firstDefault,DEFAULT_WINDOW);
  }

  public static String getString(String name, String firstDefault, String windowname) {
     return theInstance.getString( name, firstDefault, windowname);
  }

  /**Same as above, but with an additional size argument.
   */
  public static String getString(String name,
									  String firstDefault,
									  String windowname,
									  int horizontalLines) {
     // horizontalLines gives the widget size; the other arguments match the three-argument form.
     return theInstance.getString( name, firstDefault, windowname, horizontalLines);
  }
   
  public static Object getMultiChoice( String name) {
     return getMultiChoice( name, DEFAULT_WINDOW);
  }

  /**
   * Looks up an existing multi choice only; with none it logs and returns null instead of making
   * one.
   */
  public static Object getMultiChoice(String name, String windowname) {
	  Object possibleWidget = theInstance.getWidgetRep(name, windowname);
	  if ( possibleWidget == null) {
		  Log.println( "Error, asked for inflatable multi choice named "+name+" in window "+windowname+" but there is none...");
		  return null;
	  } 
	  // Null labels, values and default tell the implementation to return the existing widget's
	  // selection.
	  return getMultiChoice( name, null, null, null, windowname);

  }

  public static Object getMultiChoice( String name, Enum[] enumChoices, String label) {
	  // The first constant is the default, so an empty array throws
	  // ArrayIndexOutOfBoundsException.
	  return getMultiChoice( name, enumChoices, enumChoices[0], label);
  }
  
  public static Object getMultiChoice( String name, Enum[] enumChoices, Enum firstDefault, String label) {
   	  // Here label is used as the window name, both for the lookup and for creation.
   	  Object possibleWidget = theInstance.getWidgetRep(name, label);
   	  if ( possibleWidget == null) {
	   	  // Each constant's toString() becomes its label and the constants themselves are the
	   	  // assigned values, so the selection comes back as an Enum.
	   	  String[] labels = new String[enumChoices.length];
		  int i=0;
		  for ( Enum choice : enumChoices) {
			  labels[i] = enumChoices[i].toString();
			  i++;
		  }
		  // The default is matched by label, so firstDefault.toString() must equal one of the
		  // labels.
		  return getMultiChoice( name, labels, enumChoices, firstDefault.toString(), label);
   	  }
   	  // Widget already exists: nulls make the call return its current selection without rebuilding
   	  // it.
   	  return getMultiChoice( name, null, null, null, label);

  }

  public static Object getMultiChoice( String name, String[] radioLabels, Object[] assignedValues, String firstDefaultValue) {
     return getMultiChoice( name, radioLabels, assignedValues, firstDefaultValue, DEFAULT_WINDOW);
  }


   /* Get selected value in Frame by name.
		 * If there is no inflatable multi choice, initialize one with given args.
   */
  public static Object getMultiChoice(String name,
							 String[] radioLabels,
							 Object[] assignedValues,
							 String firstDefaultValue,
							 String label) {
	  // Creates the multi choice from the given args if none exists, otherwise returns the current
	  // selection.
	  return theInstance.getMultiChoice( name, radioLabels,	assignedValues,	firstDefaultValue, label);
  }

	/* Make a multi choice in the default window.
	 */	 
	public static void makeMultiChoice(String name, String[] radioLabels, String appendString) {
	   // Null assignedValues is passed on to the implementation as is.
	   makeMultiChoice(name, radioLabels, null, appendString, DEFAULT_WINDOW);
  }
  public static void makeMultiChoice(String name, String[] radioLabels, Object[] assignedValues, String appendString) {
     makeMultiChoice(name, radioLabels,  assignedValues, appendString, DEFAULT_WINDOW);
  }
  public static void makeMultiChoice(String name, String[] radioLabels, Object[] assignedValues, String appendString, String windowname) {
	  // No target object or item method is attached.
	  makeMultiChoice( name,  radioLabels, assignedValues,  appendString,  windowname, null, null);
  }

	/* Make a multi choice, optionally with a target object and method to call on it.
   */
  public static void makeMultiChoice(String name,
							         String[] radioLabels,
							         Object[] assignedValues,
							         String appendString,
							         String windowname,
									  Object optionalItemTarget,
									  String itemMethod
							         ) {
	  theInstance.makeMultiChoice( name,  radioLabels, assignedValues,  appendString,  windowname, optionalItemTarget, itemMethod);
  }

  public static void setMultiChoice(String radioName, String valueLabel, String windowname) {
	    theInstance.setMultiChoice( radioName,  valueLabel,  windowname);
  }

	/* Set named int in frame, if it has one.
	 * Requires first Initializing with make or getInt.
	 */
  public static void setInt(String name, int i, String windowname ) {
	  theInstance.setInt( name,  i,  windowname );
  }
  public static void setIntMinMax(String name, int min, int max, String windowname ) {
	  theInstance.setIntMinMax( name,  min,  max,  windowname );
  }

  /* Post a button in the default frame that calls the named method on the object
	* with the given args when pressed.
   */
  public static void makeTriggerButton(String commandstring, Object object,
           String methodname, Object[] args, Class[] argtypes) {
	  makeTriggerButton(commandstring,  object,
           methodname,  args,  argtypes, DEFAULT_WINDOW);
  }

  /*Post an inflatable button with default frame name.
   */
  public static void makeTriggerButton(String commandstring, Object target, String method) {
	  // Null args and argtypes are passed on to the implementation as is.
	  makeTriggerButton(commandstring,  target,
			     method,  null,  null, DEFAULT_WINDOW);
  }

  /*Post an inflatable button with user-defined frame name.
	 */
  public static void makeTriggerButton(String commandstring, Object target, String method, String windowname) {
	  makeTriggerButton(commandstring,  target,
           method,  null,  null, windowname);
  }

  /*Post an inflatable button with user-defined frame name.
  * @param commandstring  -- the text that appears on the button
  * @param target  -- the object which contains the method assisted with this inflatable
  * @param methodname -- name of the method within target called when you push the button.
  * @param args -- array of objects to pass as arguments.
  * In particular nothing is checked.
  * @param argtypes   -- types of arguments -- allows passed method to use primitive args.
  * @param windowname -- frame containing this button.
  */
 public static void makeTriggerButton(String commandstring, Object target, String methodname, Object[] args, Class[] argtypes, String windowname) {
	  // args and argtypes are passed through unchecked; argtypes allows methods with primitive
	  // parameters to be matched.
	  theInstance.makeTriggerButton(commandstring,  target, methodname, args,  argtypes,  windowname); }

  /* returns the TriggerButton behind this inflatable so other code can manipulate it
	 * or disable it.
   */
 public static Object getTriggerButton(String name, String windowname) {
	 return theInstance.getTriggerButton(name, windowname);
 } 

  /* Make a button that calls method1 on target when pressed and method2 when released.
   */
 public static void makeSpringLoadedButton(String name, Object target, String method1, String method2, String windowname) {
   	// method1 runs on press and method2 on release, both on target.
   	theInstance.makeSpringLoadedButton( name,   target,   method1,   method2,   windowname);
 }

 
  //--------------Boolean inflatable stuff----------------//

  /**Display the given boolean in a monitor widget in the default window.
   */
  public static boolean monitorBoolean(String name, boolean firstDefault) {
    return monitorBoolean(name, firstDefault,DEFAULT_WINDOW);
  }

  /**Display the given boolean in a monitor widget in the given window.
   */
  public static boolean monitorBoolean(String name, boolean firstDefault, String windowname) {
	  // Shows a value for display only; the argument passed in is not changed.
	  return theInstance.monitorBoolean( name,  firstDefault,  windowname);
  }
  
  /**Make inflatable display to reflect internal state of field inside someobject.
   */
  public static void makeBooleanMonitor(String name, Object object, String fieldname) {
	  makeBooleanMonitor(name, object, fieldname,  DEFAULT_WINDOW);
  }

  /**Make inflatable display to reflect internal state of field inside someobject.
   */
  public static void makeBooleanMonitor(String name, Object object, String fieldname, String windowname) {
  	  // The field is named by string and read from object through the implementation.
  	  theInstance.makeBooleanMonitor(  name,  object,  fieldname,  windowname);

  }
 
  /** inflatable that corresponds to a monitored internal state variable determined by reflection.
	@param min minimum value.
	@param max maximum value.
	@param object Object to check field of
	@param fieldname name of field in object to check.
   */
  public static void makeIntMonitor(String name, int min, int max, Object object, String fieldname) {
  	  makeIntMonitor( name,  min,  max,  object,  fieldname, DEFAULT_WINDOW);

  }

  public static void makeIntMonitor(String name, int min, int max, Object object, String fieldname, String windowname) {
  	  	  theInstance.makeIntMonitor( name,  min,  max,  object,  fieldname, windowname);
  }

  /** inflatable that corresponds to a monitored internal state variable determined by reflection.
	@param min minimum value.
	@param max maximum value.
	@param object Object to check field of
	@param fieldname name of field in object to check.
   */
  public static void makeFloatMonitor(String name, float min, float max, Object object, String fieldname) {
  	  makeFloatMonitor( name,  min,  max,  object,  fieldname, DEFAULT_WINDOW);

  }
  public static void makeFloatMonitor(String name, float min, float max, Object object, String fieldname, String windowname) {
	  theInstance.makeFloatMonitor(  name,   min,  max,  object,  fieldname,  windowname);
   }

  /**doesn't affect val
   */
  public static int monitorInt(String name, int min, int max, int firstDefault) {
  	  return monitorInt(name, min, max, firstDefault,DEFAULT_WINDOW);
  }
  /**Monitor an int reading, in given window with given name
   */
  public static int monitorInt(String name, int min, int max, int firstDefault, String windowname) {
  	  return theInstance.monitorInt( name,  min,  max,  firstDefault,  windowname);
  }

    /**Monitor a float reading.
   */
  public static float monitorFloat(String name, float min, float max, float firstDefault) {
  	  return monitorFloat(name,min,max,firstDefault,DEFAULT_WINDOW);
  }
  /**Monitor a float reading, in given window with given name
   */
  public static float monitorFloat(String name, float min, float max, float firstDefault, String windowname) {
  	  return theInstance.monitorFloat( name,  min,  max,  firstDefault,  windowname);
  }

  public static void displayText(String name, String text) {
  	  displayText(name, text,DEFAULT_WINDOW);
  }
  public static void displayText(String name, String text, String windowname) {
  	theInstance.displayText(  name, text,  windowname);
   }
  public static void displayVec3(String name, Vec3 vec) {
  	  displayVec3(name, vec,DEFAULT_WINDOW);
  }
  public static void displayVec3(String name, Vec3 vec, String windowname) {
  	  theInstance.displayVec3(  name, vec,  windowname);
   }

  //============================================================
	// Return the inflatable widget, i.e. the thing we are inflating.
  public static Object getWidgetRep(String name, String windowname) {
	  return theInstance.getWidgetRep( name, windowname);

	}

	// Return the named inflatable window; can return null
	public static Object getWindow(String wname) {
		// Returns null when no window has that name.
		return theInstance.getWindow(wname);
	}



}
