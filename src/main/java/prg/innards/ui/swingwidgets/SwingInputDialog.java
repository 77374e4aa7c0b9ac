/*
 * A dialog that builds one entry field per default value and, on OK, passes the fields' values to
 * a named method on a target. The method is found once, at construction: first one whose
 * parameters match the defaults' types, otherwise one taking a single Object[]. done reads each
 * field through the iObjectProvider interface and invokes the method in whichever form was found.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import prg.innards.provider.iObjectProvider;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingInputDialog extends SwingDialog
	{
	iObjectProvider[] objectProviders;
	Method 	   	      method;
	Object		      target;
	Class[]			  directClasses;
	boolean			  useDirectClasses=true;

	public SwingInputDialog(String name, String[] fieldNames, Object[] defaults, Object target, String methodName)
		{
		super(name);

		// Boxed Integer and Float map to int and float. Example: defaults 5, 1.5f and "x" look for
		// a method taking int, float and String.
		directClasses = new Class[defaults.length];
		for(int i=0;i<defaults.length;i++)
		{
			Class c = defaults[i].getClass();
			if(c==Integer.class)
				c = int.class;
			if(c==Float.class)
				c = float.class;
			directClasses[i]  = c;
		}

		//try both - first looking for the correct callback signature, secondly trying Object[].
		this.target = target;
		method = ReflectionTools.getPublicMethodForNameAndParams(target.getClass(), methodName, directClasses);
		if(method==null)
			{
		    method = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName, Object[].class);
		    useDirectClasses = false;
			}
		// If neither form exists, the tried classes are logged and construction fails with an
		// IllegalArgumentException.
		if(method==null)
			{
            for(int i=0;i<directClasses.length;i++)
				Log.print(directClasses[i]+", ");
			Log.println("");
			throw new IllegalArgumentException("ERROR, SwingInputDialog could not find callback method \""+methodName+"\" in \""+target+"\" that takes either above classes, or Object[]");
			}

		objectProviders = new iObjectProvider[defaults.length];
		// Fields are created from last to first, but each is stored at its own index, so results
		// keep the order of the defaults.
		for(int i=defaults.length-1;i>=0;i--)
		  {
		  Component v = fieldForData(defaults[i]);
		  objectProviders[i] = (iObjectProvider)v;
		  super.addView(new SwingLabeledView(fieldNames[i],v));
		  }

		 ((Component)objectProviders[0]).requestFocus();
		}

	public void done()
	  {
	  Object[] results  = new Object[objectProviders.length];

	  // The focused text field is synced before any field is read.
	  Component currentField = getFocusOwner();
	  if(currentField instanceof SwingTextField)
		  {
          ((SwingTextField)currentField).sync();
		  }

      for(int i=0;i<objectProviders.length;i++)
	  	{
	  	results[i] = objectProviders[i].evaluate();
	  	}

      try
		  {
		  // invoke spreads results across the parameters. In the fallback the array is wrapped so
		  // the whole of it arrives as the single Object[] argument.
		  if(useDirectClasses)
	  	      method.invoke(target,results);
	  	  else
              method.invoke(target,new Object[]{results});
		  }
	  catch(IllegalAccessException e)
		  {
          e.printStackTrace();
		  }
	  catch(InvocationTargetException e)
		  {
          e.printStackTrace();
		  }
	  }

	/**
	 * Integer, Float and String defaults give an int field, a float field or a 12-column text
	 * field; any other type throws IllegalArgumentException.
	 */
	protected Component fieldForData(Object defaultVal)
		{
		if(defaultVal.getClass()==Integer.class)
			{
			return new SwingIntField(((Integer)defaultVal).intValue());
			}
		if(defaultVal.getClass() == Float.class)
			{
			return new SwingFloatField(((Float)defaultVal).floatValue());
			}
		if(defaultVal.getClass()==String.class)
			{
            return new SwingTextField(12,SwingTextField.VALID_AFTER_EDITING,(String)defaultVal,false);
			}
		String c ="";
		if(defaultVal!=null)
			c = defaultVal.getClass().toString();
		throw new IllegalArgumentException("Currently SwingInputDialog can only understand types int, float, and String, not "+c);
		}
	}
