package prg.innards.ui.swingwidgets;

import javax.swing.event.ChangeEvent;

/**
 * A slider that springs back, like a joystick: when the user lets go of the knob, the value
 * returns to the snapback value.
 */
public class SwingSnapbackSlider extends SwingSlider
{
  protected double snapbackValue;

  public SwingSnapbackSlider(String name, float min, float max, float initial, float snapbackValue)
  {
    super(name, min, max, initial);
    this.snapbackValue = snapbackValue;
  }

  protected void sliderStateChanged(ChangeEvent e)
  {
    super.sliderStateChanged(e);
    // The knob is let go when the slider stops adjusting; code-driven moves are left alone.
    if (!doingProgrammaticSet && !slider.getValueIsAdjusting())
      setValue(snapbackValue);
  }
}
