/*
 * A text field holding a float, optionally clamped to a range, that can also pass its value to a
 * float-taking listener method. validate turns each entry into a canonical float string, or falls
 * back to the last accepted text. getFloat and evaluate read the number back.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;

import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingFloatField extends SwingTextField
  {
  boolean limit;
  float min,max;

  public SwingFloatField(float initial)
	  {
	  super(6,VALID_AFTER_EDITING, ""+initial, false);
	  }

  public SwingFloatField()
	  {
	  super(6,VALID_AFTER_EDITING, false);
	  limit   = false;
	  }

  public SwingFloatField(float min, float max)
	  {
	  super(6,VALID_AFTER_EDITING, false);
	  this.min = min;
	  this.max = max;
	  limit    = true;
	  }

  /**
   * Example with range 0 to 10: "12.5" gives "10.0", "3" gives "3.0", and "abc" is logged and
   * returns the previous text.
   */
  protected String validate(String newText, String theLastAcceptedText)
	  {
	  try
		  {
		  float f = Float.parseFloat(newText);
		  if(limit)
			  {
			  // Max is checked first, so if min is above max the result is min.
			  if(f>max)
			      f=max;
			  if(f<min)
			      f=min;
			  }
		  return ""+f;
		  }
	  catch(Exception ex)
		  {
		  Log.println("could not parse <"+newText+"> :"+ex);
		  return theLastAcceptedText;
		  }
	  }

  /////////////////////////////////////////////////////////
  //  Support for listeners to get the current float values,
  //  not the string values.
  //
  //
  public void setListener(Object listener, String methodName)
	  {
	  // The listener needs a public method with one primitive float parameter; reflection unboxes
	  // the Float passed on notify.
	  Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodName, float.class);
	  if(m!=null)
		  {
	      listenMethod   = m;
	      this.listener	 = listener;
	      isListener	 = true;
		  }
	  else
		  {
	      Log.println("Failed to set listener for float entry field.");
		  }
	  }

  protected void notifyListener(String s)
	  {
	  // Parse failures and listener exceptions are printed and not passed on.
	  try
		  {
		  float f = Float.parseFloat(s);
	      listenMethod.invoke(listener, new Float(f));
		  }
	  catch(Exception ex)
	  	   {
           ex.printStackTrace();
	  	   }
      }

  public float getFloat()
	  {
	  // When the text does not parse, 0 is returned, which cannot be told apart from a real zero.
	  Object o = super.evaluate();
	  try
		  {
		  float f = Float.parseFloat((String)o);
		  return f;
		  }
	  catch(Exception ex)
		  {
		  Log.println("Error getting float:");
		  ex.printStackTrace();
		  return 0;
		  }
	  }

  public Object evaluate()
      {
      // Boxing as Float lets SwingInputDialog pass the value straight to a float parameter.
      return new Float(getFloat());
      }

  public void setFloatValue(float newValue)
	  {
	  setText(Float.toString(newValue));
	  }
  }
