/*
 * A text field holding an int, optionally clamped to a range, that can also pass its value to an
 * int-taking listener method. validate turns each entry into a canonical int string, or falls back
 * to the last accepted text. getInt and evaluate read the number back.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;

import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingIntField extends SwingTextField
  {
  boolean limit;
  int min,max;

  public SwingIntField(int initial)
	  {
	  super(6,VALID_AFTER_EDITING, ""+initial, false);
	  }

  /**
   * The initial value is used as given; clamping happens only in validate.
   */
  public SwingIntField(int initial, int min, int max)
	  {
	  super(6,VALID_AFTER_EDITING, ""+initial, false);
	  this.min = min;
	  this.max = max;
	  limit    = true;
	  }


  public SwingIntField()
	  {
	  super(6,VALID_AFTER_EDITING, false);
	  limit   = false;
	  }

  public SwingIntField(int min,int max)
	  {
	  super(6,VALID_AFTER_EDITING, false);
	  this.min = min;
	  this.max = max;
	  limit    = true;
	  }

  /**
   * Example with range 1 to 100: "250" gives "100", "007" gives "7", and "2.5" fails to parse, is
   * logged and returns the previous text.
   */
  protected String validate(String newText, String theLastAcceptedText)
	  {
	  try
		  {
		  int i = Integer.parseInt(newText);
		  if(limit)
			  {
			  // Max is checked first, so if min is above max the result is min.
			  if(i>max)
			      i=max;
			  if(i<min)
			      i=min;
			  }
		  return ""+i;
		  }
	  catch(Exception ex)
		  {
		  Log.println("could not parse <"+newText+"> :"+ex);
		  return theLastAcceptedText;
		  }
	  }

  /////////////////////////////////////////////////////////
  //  Support for listeners to get the current int values,
  //  not the string values.
  //
  //
  public void setListener(Object listener, String methodName)
	  {
	  // The listener needs a public method with one primitive int parameter. On failure a message
	  // is logged and any earlier listener stays.
	  Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodName, int.class);
	  if(m!=null)
		  {
	      listenMethod   = m;
	      this.listener	 = listener;
	      isListener	 = true;
		  }
	  else
		  {
	      Log.println("Failed to set listener for int entry field.");
		  }
	  }

  protected void notifyListener(String s)
	  {
	  // Null or empty text is skipped, so a cleared field does not call the listener.
	  if(s==null || s.equals(""))
		 return;
	  try
		  {
		  int i = Integer.parseInt(s);
	      listenMethod.invoke(listener, new Integer(i));
		  }
	  catch(Exception ex)
	  	   {
           ex.printStackTrace();
	  	   }
      }

  public int getInt()
	  {
	  // Unparseable text yields 0 after the error is printed.
	  Object o = super.evaluate();
	  try
		  {
		  int i = Integer.parseInt((String)o);
		  return i;
		  }
	  catch(Exception ex)
		  {
		  Log.println("Error getting int:");
		  ex.printStackTrace();
		  return 0;
		  }
	  }

  public Object evaluate()
      {
      // Boxed as Integer so SwingInputDialog can hand it to an int parameter.
      return new Integer(getInt());
      }

  public void setIntValue(int newValue)
	  {
	  setText(Integer.toString(newValue));
	  }
  }
