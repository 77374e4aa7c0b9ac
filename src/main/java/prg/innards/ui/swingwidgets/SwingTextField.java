package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

import prg.innards.provider.iObjectProvider;
import prg.innards.util.ReflectionTools;

/**
 * A text field whose getters return text according to its InputStyle, optionally calling a
 * listener method with each accepted text.
 */
public class SwingTextField extends JTextField implements iObjectProvider
{
  /** Defines how the user interacts with the TextField: always valid as it is edited, or requiring a return such as a chat-style interface.
   */
  public static class InputStyle
  {
    /**
     * Styles are compared by identity, so only the four constants below have meaning. Any other
     * instance behaves like VALID_AFTER_RETURN.
     */
    protected String descriptor;
    public InputStyle(String descriptor)
    {
      this.descriptor=descriptor;
    }
    public String toString(){ return descriptor; }
  }

  /** like a Chat box: the text is accepted when the user hits return, and the field is then cleared.
   */
  public static final InputStyle CHAT=new InputStyle("Chat Style");
  /** returns the text in it whenever you access it. If reportStringOnlyOnce is set, each text is given just once.
   */
  public static final InputStyle VALID_ALWAYS=new InputStyle("Text Valid Always Style");
  /** requires that the user hit return to accept the text as valid for getters. the text may continually grow as the user types, but it will not return that text to getter (evaluate(), stringValue() ) *unless* the user has hit return.
   */
  public static final InputStyle VALID_AFTER_RETURN=new InputStyle("Text Valid After Return Style");
  /** Text is only good when the cursor leaves the field or a return is pressed.
   */
  public static final InputStyle VALID_AFTER_EDITING=new InputStyle("Text Valid After Editing Style");

  //the last accepted text handed out by the getters (evaluate() or stringValue() ) for all styles other than VALID_ALWAYS
  protected String validText;
  protected boolean isListener=false;
  protected InputStyle style;
  protected boolean reportStringOnlyOnce = false;
  protected Method listenMethod=null;
  protected Object listener=null;

  /** when the programmer sets the value using setText(), should we call the callback to notify listeners? default it off
   */
  protected boolean notifyListenersOnProgrammaticSet=false;
  /** Defeat-able option so that we don't count programmatic input anywhere other than the lastAcceptedText field
   */
  protected boolean countProgrammaticTextAsNewInput=true;

  /** whether a call to setText() notifies the listener.
   */
  public void setNotifyListenersOnProgrammaticSet(boolean notify){ notifyListenersOnProgrammaticSet=notify; }
  /** you shouldn't use this unless you really know what your doing. Setting it false stops us from counting programmatic text as new input. Usefull in a couple of cases, but you need to know when to *set it back true*!
   */
  public void setCountProgrammaticTextAsNewInput(boolean count){ countProgrammaticTextAsNewInput=count; }

  public SwingTextField(int width, InputStyle style, boolean reportStringOnlyOnce){ this(width, style, "", reportStringOnlyOnce); }
    public SwingTextField(int width, InputStyle style, String initial, boolean reportStringOnlyOnce)
  {
    super(initial, width);
    this.style=style;
    this.reportStringOnlyOnce=reportStringOnlyOnce;
    setEditable(true);
    setBorder(BorderFactory.createEtchedBorder());
    // Calls super to bypass the overriding setText, so construction never notifies a listener.
    super.setText(initial);

    SwingWidgetUtils.addToolTipStackTrace(this);

    lastAcceptedText=initial;

    //doesn't matter what the style is, it will show this.
    validText=initial;

    // VALID_ALWAYS reads the live text, so it needs no accept step. The other styles accept on
    // return, then select all so the next typing replaces the text.
    if(style!=VALID_ALWAYS) addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        internalActionHappened();
        selectAll();
      }
    });

    // VALID_AFTER_EDITING also accepts when focus leaves the field.
    if(style==VALID_AFTER_EDITING)     addFocusListener(new FocusListener()
    {
      //if we don't do this, but are a valid-after-editing field, then we may return updated text before we record it as valid (because the user moved offscreen)
      public void focusGained(FocusEvent e){}
      public void focusLost(FocusEvent e)
      {
        internalActionHappened();
      }
    });
  }

  /** Accepts the currently typed text after validating it, and notifies the listener.
   */
  protected void internalActionHappened()
  {
    String s=getText();
    // validate may rewrite the text and must not return null, since the result is compared with
    // equals. The field is rewritten only when validation changed the text.
    String s2=validate(s, lastAcceptedText);
    if(!s2.equals(s)) super.setText(s2);

    // Locked with evaluate, so another thread never sees validText and lastAcceptedText out of
    // step.
    synchronized(this)
    {
        validText=s2;
        lastAcceptedText=s2;
    }

    if (style==CHAT)
      super.setText("");

    if(isListener)
      notifyListener(s2);
  }

  public Object evaluate(double time){ return evaluate(); }

  public String stringValue(){ return (String)evaluate(); }

  /**Implementation of iObjectProvider. Returns the current textfield valid string, or null if not valid.
  */
  public Object evaluate()
  {
    if(style==VALID_ALWAYS)
    {
      String s = getText();
      if (reportStringOnlyOnce)
      {
        // With reportStringOnlyOnce, unchanged text yields null. For example, typing "a" and then
        // evaluating twice gives "a", then null.
        if (s != null && !s.equals(lastReported))
        {
          lastReported = s;
          return s;
        }
        else
        {
          lastReported=s;
          return null;
        }
      }
      return s;
    }

    //else
    //someone from another thread could theoretically get in here and evl between the time they change the valid text var and null it
    synchronized (this)
    {
        String s = validText;
        // Hands each accepted text out once, then null until the next accept. The read and the
        // clear happen under one lock so two callers cannot both get it.
        if (reportStringOnlyOnce) validText = null;
        return s;
    }
  }

  public void setStringValue(String text){ setText(text); }

  /** Replaces the text, including whatever the user has typed so far, and by default counts it as new input.
  */
  public void setText(String text)
  {
    super.setText(text);

    //we want this in all cases, because many of the non-valid-always ones check to see if the text we have has changed, and they would count as new input if we didn't count a call to our own setText as new input
    lastAcceptedText=text;

    //we may not always want to count any old call to setText as new input. tho.
    if(countProgrammaticTextAsNewInput)
    {
      synchronized(this)
      {
        validText = text;
      }

      if(notifyListenersOnProgrammaticSet)
      {
        if (isListener)
          notifyListener(text);
      }
    }
  }

  //override to correct the typed text; the returned text is the one accepted
  protected String validate(String newText, String theLastAcceptedText)
  {
    return newText;
  }

  /**
   Automates listening to this text field.
   @param listener the object you want to receive notification when the state of this textfield changes
   @param methodName the name of the method you want it to call.
   */
  public void setListener(Object listener, String methodName)
  {
    // The method must be public and take one String. If it is not found, the call does nothing and
    // any earlier listener stays bound.
    Method m=ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodName, String.class);
    if (m!=null)
    {
        listenMethod=m;
        this.listener=listener;
        isListener=true;
    }
  }

  protected void notifyListener(String s)
  {
    try
    {
      // Exceptions from the listener are printed, not propagated.
      listenMethod.invoke(listener, s);
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void grayOut(boolean grayed)
  {
    setEditable(!grayed);
    setEnabled(!grayed);
  }

  /**
   * Passed to validate as the previous accepted text.
   */
  private String lastAcceptedText;
  protected String lastReported;

  /** you might want to call this if you are exiting and need to force curently-typed text. Doing so might be expensive, as it calls all listeners possibly.
   */
  public void sync()
  {
    internalActionHappened();
  }
}
