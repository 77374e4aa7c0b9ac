package prg.innards.ui.swingwidgets;

import java.text.ParseException;

/**
 * A SwingSlider that holds whole numbers: its limits, the values set on it, the knob's value and
 * typed values are all rounded, and the number box shows no decimals.
 */
public class SwingIntSlider extends SwingSlider
{
  public SwingIntSlider(String name, int min, int max, int initial)
  {
    super(name, min, max, initial);
  }

  protected void initComponents()
  {
    super.initComponents();
    numberFormat.setMaximumFractionDigits(0);
  }

  /** The value, rounded; like evaluate() it clears the mark that the UI changed it.
   */
  public int getIntValue()
  {
    return Math.round(evaluate());
  }

  public void setValue(double v)
  {
    super.setValue(Math.round(v));
  }

  protected void setMinValue(double min)
  {
    super.setMinValue(Math.round(min));
  }

  protected void setMaxValue(double max)
  {
    super.setMaxValue(Math.round(max));
  }

  protected double internalGetSliderValue()
  {
    return Math.round(super.internalGetSliderValue());
  }

  protected void numBoxValueChanged()
  {
    // Typed text is rounded first, so "3.6" is taken as 4.
    try
    {
      val.setText(numberFormat.format(Math.round(numberFormat.parse(val.getText()).doubleValue())));
    }
    catch (ParseException e)
    {
      // left to SwingSlider, which restores the last value
    }
    super.numBoxValueChanged();
  }
}
