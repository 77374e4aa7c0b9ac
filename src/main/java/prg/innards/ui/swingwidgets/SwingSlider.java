package prg.innards.ui.swingwidgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prg.innards.provider.iFloatAcceptor;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;

/**
 * A labelled slider with a number box that maps a double range onto an int JSlider running from 0
 * to SLIDER_RESOLUTION. On each user change it can call a method on a target object.
 */
public class SwingSlider extends JPanel implements iFloatProvider, iFloatAcceptor
{
  /**
   * Number of slider steps across the range. With min 0 and max 1, one step is 0.0001, so slider
   * positions are quantized but typed values are not.
   */
  protected static final int SLIDER_RESOLUTION = 10000;

  protected JSlider slider;
  protected JTextField val;

  protected Object target = null;
  protected Method method = null;
  //does the target method accept a float, or a double?
  protected boolean useFloat = false;
  protected String name;
  protected NumberFormat numberFormat;
  protected String type;

  protected boolean uiHappened=false;
  protected double value;
  protected double minvalue;
  protected double maxvalue;
  protected int theTag;

  public SwingSlider(String name, double min, double max, double initial)
  {
    this(name, min, max, initial, null, null);
  }

  public SwingSlider(String name, double min, double max, double initial, Object target, String methodName)
  {
    this.name = name;
    // Set before initComponents so slider change events fired while the widgets are built and
    // first positioned are ignored.
    doingProgrammaticSet = true;

    initComponents();

    // Limits must be set before setValue because setValue clamps to them. While both limits are
    // still 0, any initial value would clamp to 0.
    setMinMax(min, max);
    setValue(initial);

    doingProgrammaticSet = false;

    // The target is bound after the initial value is set, so the constructor's setValue finds
    // method null and never calls the target.
    setTarget(target, methodName);
  }

  /**If the user clicks on a SwingSlider, it's got to get the focus so the user can use the keyboard arrows. By default it doesn't. But this method lets you have it do so.
   */
  public SwingSlider assumeFocusOnClick()
  {
    slider.setFocusable(true);
    return this;
  }

  protected void initComponents()
  {
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(5);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    JLabel titleLabel = new JLabel(name);
    add(titleLabel);
    int fieldAndSliderSize = 355- 90;
    setPreferredSize(new Dimension((int)titleLabel.getPreferredSize().getWidth() + fieldAndSliderSize, 30));
    setMaximumSize(new Dimension((int)titleLabel.getPreferredSize().getWidth() + fieldAndSliderSize, 30));

    slider =  new JSlider(0, SLIDER_RESOLUTION);
    add(slider);
    int sliderSize=150;
    slider.setPreferredSize(new Dimension(sliderSize,20));

    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e)
      {
        sliderStateChanged(e);
      }
    });

    // Off by default so the slider does not take keyboard focus when clicked; assumeFocusOnClick
    // turns it back on.
    slider.setFocusable(false);

    SwingWidgetUtils.addToolTipStackTrace(slider, this);
    // The menu item names showLimitsDialog by string, so renaming that method breaks this item.
    SwingWidgetUtils.addPopupMenuItem(slider, "Set Limits...", this, "showLimitsDialog");

    val = new JTextField(5);
    add(val);

    val.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        valActionPerformed(evt);
      }
    });

    Border b = BorderFactory.createEmptyBorder(2,2,2,2);
    setBorder(b);
  }

  /**
   * Looks up a public one-argument method, trying Double, double, Float and float in that order. A
   * null target leaves the slider unbound. A failed lookup is logged, not thrown.
   */
  public void setTarget(Object target, String methodName)
  {
    if(target==null)return; //in this case, it's not an error, maybe they just don't want to bind this slider to a target

    //
    // Analyzes the method, whether it takes a double or a float
    //

    useFloat = false;

    this.target = target;

    try
    {
      // first see if this is a method with double arg
      // if it is not, see if it is a method with float arg
      try
      {
        method = target.getClass().getMethod(methodName, Double.class);
      } catch(Exception ex)
      {
        try{method = target.getClass().getMethod(methodName, double.class); }catch(Exception ex2)
        {
          // Set before the float lookups, so useFloat is true only when no double variant exists.
          useFloat = true;
          try{method = target.getClass().getMethod(methodName, Float.class);}catch(Exception ex3)
          {
            //let this throw tho
            method = target.getClass().getMethod(methodName, float.class);
          }
        }
      }
    }

      catch(Exception ex)
      {
        Log.println("passed an invalid methodname to SwingSlider.\nThere is no method \""+methodName+"\" in \""+target.getClass().getName()+"\".");
      }
    }

  //true while the slider is moved by code, so its change events are ignored
  protected boolean doingProgrammaticSet = false;
  //whether setValue() calls the target method too
  protected boolean notifyListenersOnProgrammaticSet = true;
  public void setNotifyListenersOnProgrammaticSet(boolean notify){ notifyListenersOnProgrammaticSet=notify; }

  //pops up a little dialog for the user to set the min max
  public void showLimitsDialog()
  {
    final JTextField minField=new JTextField(4);
    minField.setText(String.valueOf(minvalue));
    final JTextField maxField=new JTextField(4);
    maxField.setText(String.valueOf(maxvalue));

    final JDialog dialog = new JDialog();
    dialog.setTitle("Enter new Slider Min Max Values");
    // Non-modal, so this returns at once and OK applies the limits later.
    dialog.setModal(false);

    JButton okButton =new JButton("OK");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
          // A non-numeric entry makes parseDouble throw before dispose, so the dialog stays open.
          acceptDialogInput(minField.getText(), maxField.getText());
          dialog.dispose();
      }
    });

    JButton cancelButton=new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
          dialog.dispose();
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(cancelButton);
    buttonPanel.add(okButton);

    JPanel valuePanel = new JPanel();
    valuePanel.add(new JLabel("Min: "));
    valuePanel.add(minField);
    valuePanel.add(new JLabel("Max: "));
    valuePanel.add(maxField);

    dialog.getContentPane().add( valuePanel , BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    dialog.setSize(220,120);

    dialog.getRootPane().setDefaultButton(okButton);

    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  private void acceptDialogInput(String min, String max)
  {
    setMinMax(Double.parseDouble(min), Double.parseDouble(max));
    //this will force our dialog version of the value to be correct within the new bounds.
    setValue(value);
  }

  public void setMinMax(double min, double max)
  {
    setMinValue(min);
    setMaxValue(max);
  }

  protected void valActionPerformed(ActionEvent e)
  {
    numBoxValueChanged();
  }

  protected void sliderStateChanged(ChangeEvent e)
  {
    sliderValueChanged();
  }



  // Events
  protected void sliderValueChanged()
  {
    synchronized(this)
    {
      // Skips events caused by internalSetSliderValue; otherwise a programmatic set would be read
      // back as user input.
      if(!doingProgrammaticSet)
      {
        uiHappened=true;
        // The value comes back quantized to the slider step.
        value = internalGetSliderValue();
        val.setText(numberFormat.format(value));
        valueChanged();
      }
    }
  }

  protected void numBoxValueChanged()
  {
    synchronized(this)
    {
      uiHappened=true;

      try
      {
        // Parsed with the default-locale NumberFormat, which reads a leading number and ignores
        // trailing text. Text with no leading number throws ParseException.
        double temp = numberFormat.parse(val.getText()).doubleValue();
        if (temp < minvalue) temp = minvalue;
        else if(temp > maxvalue) temp = maxvalue;
        value = temp;
        val.setText(numberFormat.format(value));
        // Guard the slider update so its change event does not replace the typed value with the
        // quantized slider value. For example, 0.123456 in the range 0 to 1 would otherwise become
        // 0.1234.
        doingProgrammaticSet = true;
        internalSetSliderValue(value);
        doingProgrammaticSet = false;
        valueChanged();
      }catch(ParseException e)
      {
        System.err.println("SwingSlider could not parse entry:" + val.getText());
        //restore the last valid value
        setValue(value);
        val.setText(numberFormat.format(value));
      }
    }
  }



  /**
   * Clamps to the limits, moves the slider without going through the user-input path, and calls
   * the target when notifyListenersOnProgrammaticSet is true (the default). Does not set
   * uiHappened.
   */
  public void setValue(double v)
  {
    if(v<minvalue) v=minvalue;
    else if(v>maxvalue)v=maxvalue;

    value=v;

    doingProgrammaticSet = true;
    internalSetSliderValue(value);
    doingProgrammaticSet=false;

    if(!val.isFocusOwner())//else this is our own focus, because we just last typed it in
      val.setText(numberFormat.format(value));

    if(notifyListenersOnProgrammaticSet) valueChanged();

  }

  public int tag()
  {
    return theTag;
  }

  public void setTag(int tag)
  {
    theTag=tag;
  }

  //
  // Model Access Methods that talk in terms of double
  //
  protected void setMinValue(double min)
  {
    minvalue = min;
  }

  protected void setMaxValue(double max)
  {
    maxvalue = max;
  }

  protected void internalSetSliderValue(double val)
  {
    double range = maxvalue - minvalue;
    // A zero-width or inverted range pins the slider to 0, which avoids dividing by zero.
    if (range < 0.00000001f) slider.setValue(0);
    else
    {
      double portion = (val - minvalue) / range;
      // Truncates toward zero. For example, val 1.5 in the range 0 to 2 gives portion 0.75, which
      // is step 7500.
      slider.setValue((int)(portion * SLIDER_RESOLUTION));
    }
  }

  protected double internalGetSliderValue()
  {
    double range = maxvalue - minvalue;
    double portion = (double)slider.getValue() / (double)SLIDER_RESOLUTION;
    // For example, step 2500 in the range -1 to 1 gives -1 + 0.25 * 2 = -0.5.
    return minvalue + portion * range;
  }

  public void grayOut(boolean gray)
  {
    if(gray)
    {
      val.setEnabled(false);
      val.setEditable(false);
      slider.setEnabled(false);
    }else
    {
      val.setEnabled(true);
      val.setEditable(true);
      slider.setEnabled(true);
    }
  }

  //for iFloatProvider
  public float evaluate()
  {
    synchronized(this)
    {
      // Clearing here makes uiHappenedSinceLastEvaluate report only user edits made since the last
      // poll.
      uiHappened=false;
      return (float)value;
    }
  }

  public boolean uiHappenedSinceLastEvaluate()
  {
    synchronized(this)
    {
      return uiHappened;
    }
  }

  //
  // Methods that talk in terms of doubles
  //

  protected void valueChanged()
  {
    if(method != null)
    {
      try{
        method.setAccessible(true);
        // The value is boxed to match the parameter type found in setTarget; invoke unboxes it for
        // primitive parameters.
        if(useFloat)method.invoke(target, new Float(value));
        else method.invoke(target, new Double(value));
      }catch(Exception ex)
      {
        Log.println("failed to execute method \""+method.getName()+"\" for SwingSlider.");
        ex.printStackTrace();
      }
    }
  }


  //implement acceptor interface's function
  public void set(float val)
  {
    // The float is widened to double, then clamped like any other set.
    setValue(val);
  }


  public void addMenuItem(String name, Object target, String methodName)
  {
    SwingWidgetUtils.addPopupMenuItem(slider, name, target, methodName);
  }

  public void addMenuItem(String name, Object target, String methodName, Object[] arguments, Class<?>[] argumentClasses)
  {
    SwingWidgetUtils.addPopupMenuItem(slider, name, target, methodName, arguments, argumentClasses);
  }

  /** Calls setValue().
   */
  public void setFloatValue(float val){ setValue(val); }
  /** Calls evaluate().
   */
  public float floatValue(){ return evaluate(); }

}
