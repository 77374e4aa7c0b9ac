package prg.innards.buffer;

import prg.innards.iClock_Keys;
import prg.innards.namespace.context.ContextTree;
import prg.innards.util.FramerateMonitor;
import prg.innards.util.log.Log;

/**
 * Keeps the last frames given to addData, each stamped with the time it came, and plays them back
 * from a thread of its own at a steady output rate, a set delay behind the newest frame. For each
 * output tick it finds the two frames around the playback time, asks interpolate for the value
 * between them, and hands that to outputData. The playback speed is eased up or down to hold the
 * delay when frames come unevenly.
 *
 * The time flag chooses the clock frames are stamped with: 2 is real (wall clock) time, 3 is
 * virtual time, the simulation clock's iClock_Keys.Write.TIME_KEY in ContextTree.
 */
public abstract class TemporalInterpolatingBuffer
{
  protected final int timeFlag;

  protected final Object[] frames;
  protected final double[] times;
  /** index of the newest frame, and how many are kept */
  protected int newest=-1;
  protected int count=0;

  protected volatile int outputFPS=100;
  protected volatile int delayMS=200;
  protected volatile int preLead=0;

  /** the stream time being played, in seconds of the frame clock; NaN until the first frame */
  protected double playbackTime=Double.NaN;
  protected double speed=1;
  protected double speedDeltaSum=0;
  protected int speedDeltaCount=0;
  protected int rails=0;

  /** measures the output rate over half-second periods */
  protected final FramerateMonitor outputRate=new FramerateMonitor(0.5f);

  protected volatile boolean running=true;
  protected final Thread pushingThread;

  /** how strongly the speed answers a delay error, per second of error */
  protected static final double SPEED_GAIN=2;
  protected static final double MAX_SPEED_CHANGE=0.5;

  public TemporalInterpolatingBuffer(int timeFlag,int capacity)
  {
    this.timeFlag=timeFlag;
    frames=new Object[capacity];
    times=new double[capacity];
    pushingThread=new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        pushLoop();
      }
    },"TemporalInterpolatingBuffer output");
    pushingThread.setDaemon(true);
    pushingThread.start();
  }

  /**
   * @return the value between o1 and o2 at pos (0 at o1, 1 at o2); previous and next are the
   *         frames on either side of them, or null at the ends of the buffer.
   */
  public abstract Object interpolate(Object previous,Object o1,Object o2,Object next,float pos);

  /**
   * Sends out one played-back value.
   *
   * @return whether it was sent
   */
  public abstract boolean outputData(Object data);

  protected double now()
  {
    if (timeFlag==3)
      return ContextTree.getFloat(iClock_Keys.Write.TIME_KEY);
    return System.nanoTime()/1e9;
  }

  /**
   * Adds frame, stamped with the current time, as the newest frame. Once the buffer is full the
   * oldest frame is dropped.
   */
  protected void addData(Object frame)
  {
    double t=now();
    synchronized (this)
    {
      newest=(newest+1)%frames.length;
      frames[newest]=frame;
      times[newest]=t;
      if (count<frames.length)
        count++;
    }
  }

  /** @return the frame i frames older than the newest */
  private Object frameAt(int i)
  {
    return frames[(newest-i+frames.length)%frames.length];
  }

  private double timeAt(int i)
  {
    return times[(newest-i+frames.length)%frames.length];
  }

  /** @return the index of the newest frame at or before time t, or the oldest frame's */
  private int indexAtOrBefore(double t)
  {
    int i=0;
    while (i<count-1&&timeAt(i)>t)
      i++;
    return i;
  }

  private void pushLoop()
  {
    long last=System.nanoTime();
    while (running)
    {
      long period=1000000000L/Math.max(1,outputFPS);
      long wake=last+period;
      long sleep=wake-System.nanoTime();
      if (sleep>0)
      {
        try
        {
          Thread.sleep(sleep/1000000L,(int)(sleep%1000000L));
        }
        catch (InterruptedException e)
        {
          if (!running)
            break;
        }
      }
      long nowNanos=System.nanoTime();
      double dt=(nowNanos-last)/1e9;
      last=nowNanos;
      try
      {
        tick(dt);
      }
      catch (Throwable t)
      {
        Log.println("TemporalInterpolatingBuffer: output failed: "+t);
      }
      outputRate.update();
    }
  }

  /**
   * One output tick, dt real seconds after the last: moves the playback time on and outputs the
   * value there.
   */
  protected void tick(double dt)
  {
    Object previous,o1,o2,next;
    float pos;
    synchronized (this)
    {
      if (count==0)
        return;
      double newestTime=timeAt(0);
      double oldestTime=timeAt(count-1);
      double delay=delayMS/1000.0;
      if (Double.isNaN(playbackTime))
      {
        playbackTime=Math.max(oldestTime,newestTime-delay);
      }
      else
      {
        playbackTime+=dt*speed;
      }
      if (playbackTime>newestTime)
      {
        playbackTime=newestTime;
        rails++;
      }
      else if (playbackTime<oldestTime)
      {
        playbackTime=oldestTime;
        rails++;
      }
      // ease the speed so that the delay behind the newest frame comes back to the one asked for
      double error=(newestTime-playbackTime)-delay;
      double change=Math.max(-MAX_SPEED_CHANGE,Math.min(MAX_SPEED_CHANGE,SPEED_GAIN*error));
      speed=1+change;
      speedDeltaSum+=change;
      speedDeltaCount++;

      double sampleTime=playbackTime+preLead/(double)Math.max(1,outputFPS);
      sampleTime=Math.max(oldestTime,Math.min(newestTime,sampleTime));
      int i=indexAtOrBefore(sampleTime);
      if (i==0)
      {
        o1=frameAt(0);
        o2=o1;
        pos=0;
        previous=(count>1) ? frameAt(1) : null;
        next=null;
      }
      else
      {
        o1=frameAt(i);
        o2=frameAt(i-1);
        double span=timeAt(i-1)-timeAt(i);
        pos=(span>0) ? (float)((sampleTime-timeAt(i))/span) : 0;
        pos=Math.max(0,Math.min(1,pos));
        previous=(i+1<count) ? frameAt(i+1) : null;
        next=(i>=2) ? frameAt(i-2) : null;
      }
    }
    outputData(interpolate(previous,o1,o2,next,pos));
  }

  /** Ends the output thread. */
  public void stopPushingThread()
  {
    running=false;
    pushingThread.interrupt();
  }

  /** @param ticks how many output ticks ahead of the playback time the output is sampled */
  public void setPreLead(int ticks)
  {
    preLead=ticks;
  }

  public int getPreLead()
  {
    return preLead;
  }

  /** @return the output rate measured over the last half second */
  public float getOutputRealFPS()
  {
    return outputRate.getFPS();
  }

  public void setOutputFPS(int fps)
  {
    outputFPS=fps;
  }

  /** @return how many frames the playback time lies behind the newest frame */
  public synchronized float getActualDelayFrames()
  {
    if (count==0||Double.isNaN(playbackTime))
      return 0;
    int i=indexAtOrBefore(playbackTime);
    if (i==0)
      return 0;
    double span=timeAt(i-1)-timeAt(i);
    double fraction=(span>0) ? (timeAt(i-1)-playbackTime)/span : 0;
    return (float)(i-1+fraction);
  }

  public int getDesiredDelayMS()
  {
    return delayMS;
  }

  /** @return how far the playback time lies behind the newest frame, in ms of the frame clock */
  public synchronized float getActualDelayMS()
  {
    if (count==0||Double.isNaN(playbackTime))
      return 0;
    return (float)((timeAt(0)-playbackTime)*1000);
  }

  public void setDelay(int ms)
  {
    delayMS=ms;
  }

  /** @return how many times the playback ran off either end of the buffered frames */
  public synchronized int getRails()
  {
    return rails;
  }

  /**
   * @return the mean change of playback speed (from 1) used to hold the delay since the last call
   */
  public synchronized float getAndResetSpeedDelta()
  {
    float mean=(speedDeltaCount==0) ? 0 : (float)(speedDeltaSum/speedDeltaCount);
    speedDeltaSum=0;
    speedDeltaCount=0;
    return mean;
  }
}
