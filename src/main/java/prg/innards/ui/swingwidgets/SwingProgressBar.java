/*
 * A panel showing a double on a horizontal progress bar, with an optional name label and number
 * readout. Values arrive through set, and internalSetValue maps them onto a fixed integer bar
 * scale between minimum and maximum. The constructors without bounds select auto-ranging mode. In
 * that mode the first value fixes both bounds and later values only widen them. update does
 * nothing.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import prg.innards.appcore.iUpdateable;
import prg.innards.provider.iFloatAcceptor;

public class SwingProgressBar extends JPanel implements iFloatAcceptor, iUpdateable
	{
	/**
	 * The bar runs from 0 to this value, so a value's share of the range is kept to four decimal
	 * places.
	 */
	protected static final int PROGRESS_BAR_RESOLUTION = 10000;
	protected boolean 	autoRanging;
	protected boolean	firstSet=true;
	protected JProgressBar 	pBar;
	protected JLabel		num=null;
	protected double	minimum,maximum;
	protected NumberFormat 	numberFormat;

	public SwingProgressBar()
	  {
      this(null,0,0,0,true,true);
	  }

	public SwingProgressBar(boolean numBox)
	  {
      this(null,0,0,0,true,numBox);
	  }

	public SwingProgressBar(String label)
	  {
      this(label, 0,0,0,true,true);
	  }

	public SwingProgressBar(String label, boolean numBox)
	  {
      this(label, 0,0,0,true,numBox);
	  }

	public SwingProgressBar(double min, double max, double initial, boolean numBox)
	  {
		  this(null, min,max,initial,false,numBox);
	  }

	public SwingProgressBar(String label, double min, double max, double initial, boolean numBox)
	  {
	  this(label, min,max,initial,false,numBox);
	  }

	public SwingProgressBar(String label, double min, double max, double initial)
	  {
	  	this(label, min,max,initial,false,true);
	  }

	public SwingProgressBar(String name, double min, double max, double initial, boolean autoRanging, boolean numBox)
	  {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Base width; each optional label adds its own preferred width plus 50.
		int width = 230;

	  	this.autoRanging = autoRanging;
	  	pBar = new JProgressBar(0,PROGRESS_BAR_RESOLUTION);
		pBar.setPreferredSize(new Dimension(220,12));
          pBar.setMaximumSize(new Dimension(220,12));
        pBar.setIndeterminate(false);
		pBar.setBorder(BorderFactory.createEmptyBorder(2,8,2,8));

		SwingWidgetUtils.addToolTipStackTrace(pBar, this);


		setMin(min);
		setMax(max);
		internalSetValue(initial);
		numberFormat = java.text.NumberFormat.getInstance();
		// Up to five fraction digits, in the default locale's number format.
		numberFormat.setMaximumFractionDigits(5);

		if(name!=null)
			{
			JLabel j = new JLabel();
			j.setText(name);
			add(j);
			width=width+j.getPreferredSize().width + 50;
			}

  		add(pBar);

        if(numBox)
			{
			num = new JLabel();
			num.setText(numberFormat.format(initial));
            add(num);
			width=width+num.getPreferredSize().width + 50;
			}

		setPreferredSize(new Dimension(width,20));
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	  }

	public void setMin(double val)
	  { minimum = val; }

    public void setMax(double val)
	  { maximum = val; }

	/**
	 * Setting firstSet again makes the next value both bounds; the bar is full until then.
	 */
	public void resetAutoRanging()
	  {
	  autoRanging = true;
	  firstSet = true;
	  setMin(0);
	  setMax(0);
	  internalSetValue(0);
	  }

	protected void internalSetValue(double val)
		{
		double range = maximum - minimum;
		// A range that is zero, near zero or negative, as after the first auto-ranged value, shows
		// a full bar.
		if(range<1e-8f)
			{
			pBar.setValue(PROGRESS_BAR_RESOLUTION);
			}
		else
			{
			// Example: minimum 2, maximum 6 and value 4 give 0.5 and a bar value of 5000.
			// Out-of-range values give a share below 0 or above 1, which the bar's model holds
			// within 0 to 10000.
			double portion = (val-minimum)/range;
			pBar.setValue((int)(portion*PROGRESS_BAR_RESOLUTION));
			}
		}

	public void set(float val)
	  {
		if(autoRanging)
			{
			// Sequence 2, 6, 4: the first makes the range 2 to 2 and a full bar, 6 widens it to 2
			// to 6, and 4 then shows half.
			if(firstSet)
				{
                firstSet=false;
				setMax(val);
				setMin(val);
				}
			else
				{
				if(val>maximum)
					setMax(val);
				if(val<minimum)
					setMin(val);
				}
			}
		internalSetValue((double)val);
		// The readout shows the raw value, not its share of the range.
		if(num!=null)
			num.setText(numberFormat.format((double)val));
	  }

	public void update()
	{
	}
}
