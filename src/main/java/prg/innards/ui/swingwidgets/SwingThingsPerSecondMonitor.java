/*
 * Counts events and, on each update(), turns the count since the previous update into a per-second
 * rate, smooths it and shows it after the label. The first update only records the time.
 */
package prg.innards.ui.swingwidgets;

import java.text.NumberFormat;

import prg.innards.appcore.iUpdateable;

public class SwingThingsPerSecondMonitor extends SwingTextLabel implements iUpdateable{
  NumberFormat nf;
  float filter;
  float fps = -1;

  String label;

  public SwingThingsPerSecondMonitor(String label)
  {
    this(label, 0.6f, 1);
  }

  public SwingThingsPerSecondMonitor(String label, float filter, int fractionalDigits)
  {
    super(label+"----------");
    nf=NumberFormat.getInstance();
    nf.setMaximumFractionDigits(fractionalDigits);
    nf.setMinimumFractionDigits(fractionalDigits);
    this.filter=filter;
    this.label=label;
  }

  int thingsThatHappened=0;

  public void thingHappened()
  {
    thingsThatHappened++;
  }

  public void thingHappened(int howMany)
  {
    thingsThatHappened+=howMany;
  }

  long lastTime=0;

  public void update()
  {
    long curTime=System.currentTimeMillis();

    if(lastTime!=0)
    {
        // The same millisecond would divide by zero, so the count is kept for the next call.
        if(lastTime==curTime) return;

        // For example, 30 things in 500 ms gives 60 per second.
        float instantFPS=(float)thingsThatHappened/(float)(curTime-lastTime)*1000.f;
        thingsThatHappened=0;

        // The first rate is taken as is; after that, with filter 0.6, an old 50 and a new 60 give
        // 54.
        if(fps==-1) fps=instantFPS;
        else
        {
          //exponential smoothing of the rate
          fps= fps * filter +(1.0f-filter)*instantFPS;
        }

        super.setStringValue(label+nf.format(fps));
    }

    lastTime=curTime;
  }

}
