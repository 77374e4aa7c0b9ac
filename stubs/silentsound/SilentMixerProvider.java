/*
 * Stand-in for a sound card. This machine has none, so Java Sound reports no mixer and every sound
 * the program plays fails. This provider, registered through Java Sound's service-provider
 * interface (META-INF/services/javax.sound.sampled.spi.MixerProvider), hands Java Sound one mixer
 * whose output lines (SourceDataLine and Clip, any PCM format) take the audio at the pace a sound
 * card would play it and play it into nothing: a write blocks while the line's buffer is full, the
 * frame position moves on with the clock while the line runs, drain waits for the end, and a clip
 * runs for as long as its sound (and its loops) last. AudioSystem.getMixerInfo, getLine,
 * getSourceDataLine and getClip find it.
 */
package silentsound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Every line of this mixer counts frames against System.nanoTime and keeps none of the audio it is
 * given. A line differs from a real Java Sound line in two ways: listeners added to the mixer
 * itself hear nothing, and a clip stores only its length, not its samples.
 */
public class SilentMixerProvider extends MixerProvider
{
  static final Mixer.Info INFO=new Mixer.Info("Silent output","stand-in","A sound card that plays into nothing","1"){};
  static final SilentMixer MIXER=new SilentMixer();

  @Override
  public Mixer.Info[] getMixerInfo()
  {
    return new Mixer.Info[] {INFO};
  }

  @Override
  public Mixer getMixer(Mixer.Info info)
  {
    if (info!=null&&info!=INFO)
      throw new IllegalArgumentException("no mixer "+info);
    return MIXER;
  }

  /** Any PCM format, any rate, size and number of channels. */
  static AudioFormat[] pcmFormats()
  {
    int n=AudioSystem.NOT_SPECIFIED;
    return new AudioFormat[] {new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,n,n,n,n,n,false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,n,n,n,n,n,true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED,n,n,n,n,n,false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED,n,n,n,n,n,true)};
  }

  /** The format of a line opened without one. */
  static final AudioFormat DEFAULT_FORMAT=new AudioFormat(44100,16,2,true,false);

  /** A line that is open or not and has no controls. */
  abstract static class PlainLine implements Line
  {
    boolean open;

    public boolean isOpen()
    {
      return open;
    }

    public Control[] getControls()
    {
      return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
      return false;
    }

    public Control getControl(Control.Type control)
    {
      throw new IllegalArgumentException("no controls");
    }
  }

  static class SilentMixer extends PlainLine implements Mixer
  {
    final Line.Info[] sourceInfos= {new DataLine.Info(SourceDataLine.class,pcmFormats(),AudioSystem.NOT_SPECIFIED,AudioSystem.NOT_SPECIFIED),
        new DataLine.Info(Clip.class,pcmFormats(),AudioSystem.NOT_SPECIFIED,AudioSystem.NOT_SPECIFIED)};
    final List<Line> openLines=new ArrayList<Line>();

    public Mixer.Info getMixerInfo()
    {
      return INFO;
    }

    public Line.Info[] getSourceLineInfo()
    {
      return sourceInfos.clone();
    }

    public Line.Info[] getTargetLineInfo()
    {
      return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
      return isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
      return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info)
    {
      Class<?> c=info.getLineClass();
      if (!c.isAssignableFrom(SilentSourceLine.class)&&!c.isAssignableFrom(SilentClip.class))
        return false;
      if (info instanceof DataLine.Info)
      {
        for (AudioFormat f : ((DataLine.Info)info).getFormats())
        {
          if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)&&!f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))
            return false;
        }
      }
      return true;
    }

    public Line getLine(Line.Info info) throws LineUnavailableException
    {
      if (!isLineSupported(info))
        throw new IllegalArgumentException("not supported: "+info);
      AudioFormat format=DEFAULT_FORMAT;
      if (info instanceof DataLine.Info)
      {
        for (AudioFormat f : ((DataLine.Info)info).getFormats())
        {
          if (f.getSampleRate()>0&&f.getChannels()>0&&f.getSampleSizeInBits()>0)
            format=f;
        }
      }
      Class<?> c=info.getLineClass();
      return c.isAssignableFrom(SilentSourceLine.class) ? new SilentSourceLine(this,format) : new SilentClip(this,format);
    }

    public int getMaxLines(Line.Info info)
    {
      return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public synchronized Line[] getSourceLines()
    {
      return openLines.toArray(new Line[0]);
    }

    public Line[] getTargetLines()
    {
      return new Line[0];
    }

    public void synchronize(Line[] lines,boolean maintainSync)
    {
      throw new IllegalArgumentException("lines are not synchronized on this mixer");
    }

    public void unsynchronize(Line[] lines)
    {
    }

    public boolean isSynchronizationSupported(Line[] lines,boolean maintainSync)
    {
      return false;
    }

    public Line.Info getLineInfo()
    {
      return new Line.Info(Mixer.class);
    }

    public void open()
    {
      open=true;
    }

    public void close()
    {
      open=false;
    }

    /**
     * Listeners given to the mixer itself are dropped, so its open and close reach no listener.
     * Under Java Sound's Line contract, each change of a line's status is reported to its
     * listeners.
     */
    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
  }

  /**
   * An output line whose frames are played by the clock: while it runs, the frames queued are
   * played at the format's frame rate, and the position stops when the queue runs dry.
   */
  abstract static class PacedLine extends PlainLine implements DataLine
  {
    final SilentMixer mixer;
    final List<LineListener> listeners=new ArrayList<LineListener>();
    AudioFormat format;
    int bufferSize;
    boolean started;
    /** frames handed to the line, and frames played of them */
    long queued,played;
    long lastNanos;
    /** counts stops, flushes and closes, which end a blocked write */
    int interruptions;

    PacedLine(SilentMixer mixer,AudioFormat format)
    {
      this.mixer=mixer;
      this.format=format;
    }

    /** Moves the played frames on with the clock. */
    synchronized void advance()
    {
      long now=System.nanoTime();
      if (started&&played<queued)
        played=Math.min(queued,played+(long)((now-lastNanos)*(double)format.getFrameRate()/1e9));
      lastNanos=now;
    }

    synchronized void opened(AudioFormat format,int bufferSize)
    {
      this.format=format;
      this.bufferSize=bufferSize;
      queued=played=0;
      open=true;
      synchronized (mixer)
      {
        mixer.openLines.add(this);
      }
      tell(LineEvent.Type.OPEN);
    }

    void tell(LineEvent.Type type)
    {
      LineEvent e=new LineEvent(this,type,getLongFramePosition());
      for (LineListener l : new ArrayList<LineListener>(listeners))
        l.update(e);
    }

    public synchronized void close()
    {
      if (!open)
        return;
      advance();
      open=started=false;
      interruptions++;
      notifyAll();
      synchronized (mixer)
      {
        mixer.openLines.remove(this);
      }
      tell(LineEvent.Type.CLOSE);
    }

    public synchronized void start()
    {
      if (!open||started)
        return;
      advance();
      started=true;
      lastNanos=System.nanoTime();
      notifyAll();
      tell(LineEvent.Type.START);
    }

    public synchronized void stop()
    {
      if (!started)
        return;
      advance();
      started=false;
      interruptions++;
      notifyAll();
      tell(LineEvent.Type.STOP);
    }

    public synchronized void drain()
    {
      advance();
      while (open&&played<queued)
      {
        waitAWhile();
        advance();
      }
    }

    public synchronized void flush()
    {
      advance();
      queued=played;
      interruptions++;
      notifyAll();
    }

    void waitAWhile()
    {
      try
      {
        wait(5);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }

    public synchronized boolean isRunning()
    {
      return isActive();
    }

    public synchronized boolean isActive()
    {
      advance();
      return started&&played<queued;
    }

    public AudioFormat getFormat()
    {
      return format;
    }

    public int getBufferSize()
    {
      return bufferSize;
    }

    public synchronized int available()
    {
      advance();
      return bufferSize-(int)(queued-played)*format.getFrameSize();
    }

    public int getFramePosition()
    {
      return (int)getLongFramePosition();
    }

    public synchronized long getLongFramePosition()
    {
      advance();
      return played;
    }

    public long getMicrosecondPosition()
    {
      return (long)(getLongFramePosition()*1e6/format.getFrameRate());
    }

    public float getLevel()
    {
      return AudioSystem.NOT_SPECIFIED;
    }

    public synchronized void addLineListener(LineListener listener)
    {
      listeners.add(listener);
    }

    public synchronized void removeLineListener(LineListener listener)
    {
      listeners.remove(listener);
    }
  }

  static class SilentSourceLine extends PacedLine implements SourceDataLine
  {
    SilentSourceLine(SilentMixer mixer,AudioFormat format)
    {
      super(mixer,format);
    }

    public Line.Info getLineInfo()
    {
      return new DataLine.Info(SourceDataLine.class,format);
    }

    public void open() throws LineUnavailableException
    {
      open(format);
    }

    public void open(AudioFormat format) throws LineUnavailableException
    {
      // half a second, as a sound card's buffer
      open(format,Math.max(1,(int)(format.getFrameRate()/2))*format.getFrameSize());
    }

    public synchronized void open(AudioFormat format,int bufferSize) throws LineUnavailableException
    {
      if (!open)
        opened(format,bufferSize-bufferSize%format.getFrameSize());
    }

    /** Queues whole frames as the buffer has room; blocks until all are queued, or the line is stopped, flushed or closed. */
    public synchronized int write(byte[] b,int off,int len)
    {
      int frameSize=format.getFrameSize();
      if (len%frameSize!=0)
        throw new IllegalArgumentException("not a whole number of frames: "+len);
      if (!open)
        return 0;
      int written=0,interrupted=interruptions;
      while (true)
      {
        advance();
        int room=(int)Math.min(len-written,bufferSize-(queued-played)*frameSize);
        room-=room%frameSize;
        if (room>0)
        {
          queued+=room/frameSize;
          written+=room;
        }
        if (written==len||interruptions!=interrupted||!open)
          return written;
        waitAWhile();
      }
    }
  }

  static class SilentClip extends PacedLine implements Clip
  {
    int frameLength,startFrame,loopStart,loopEnd=-1,loops;

    SilentClip(SilentMixer mixer,AudioFormat format)
    {
      super(mixer,format);
    }

    public Line.Info getLineInfo()
    {
      return new DataLine.Info(Clip.class,format);
    }

    public void open() throws LineUnavailableException
    {
      throw new IllegalArgumentException("a clip opens with its data");
    }

    /**
     * A real clip loads its samples, but this one keeps neither data nor offset. Only bufferSize,
     * cut to whole frames, sets the clip's length: 176400 bytes of 44.1 kHz 16-bit stereo (4-byte
     * frames) give 44100 frames, one second.
     */
    public synchronized void open(AudioFormat format,byte[] data,int offset,int bufferSize) throws LineUnavailableException
    {
      if (open)
        throw new IllegalStateException("clip already open");
      opened(format,bufferSize-bufferSize%format.getFrameSize());
      frameLength=this.bufferSize/format.getFrameSize();
      startFrame=loopStart=loops=0;
      loopEnd=-1;
    }

    public void open(AudioInputStream stream) throws LineUnavailableException,IOException
    {
      byte[] data=stream.readAllBytes();
      open(stream.getFormat(),data,0,data.length);
    }

    int end()
    {
      return loopEnd<0 ? frameLength-1 : loopEnd;
    }

    /** where the clip stands after the given number of frames played from startFrame */
    long positionAfter(long frames)
    {
      long first=Math.max(0,end()+1-startFrame),span=end()+1-loopStart;
      if (loops==0||frames<first)
        return startFrame+frames;
      frames-=first;
      if (loops==LOOP_CONTINUOUSLY||frames<(long)loops*span)
        return loopStart+frames%span;
      return end()+1+frames-(long)loops*span;
    }

    /** Plays from the current position, through the loop points the given number of times. */
    synchronized void play(int count)
    {
      advance();
      if (!open||started)
        return;
      loops=count;
      long first=Math.max(0,end()+1-startFrame),span=end()+1-loopStart;
      queued=loops==LOOP_CONTINUOUSLY ? Long.MAX_VALUE/2
          : first+(long)loops*span+Math.max(0,frameLength-end()-1);
      played=0;
      super.start();
    }

    @Override
    public void start()
    {
      play(0);
    }

    public synchronized void loop(int count)
    {
      stop();
      play(count);
    }

    /** Past the last frame to play, the clip stops by itself. */
    @Override
    synchronized void advance()
    {
      super.advance();
      if (started&&played>=queued)
        halt();
    }

    void halt()
    {
      startFrame=(int)Math.min(frameLength,positionAfter(played));
      queued=played=0;
      started=false;
      interruptions++;
      tell(LineEvent.Type.STOP);
    }

    @Override
    public synchronized void stop()
    {
      advance();
      if (started)
        halt();
    }

    @Override
    public synchronized long getLongFramePosition()
    {
      advance();
      return started ? positionAfter(played) : startFrame;
    }

    public int getFrameLength()
    {
      return frameLength;
    }

    public long getMicrosecondLength()
    {
      return (long)(frameLength*1e6/format.getFrameRate());
    }

    public synchronized void setFramePosition(int frames)
    {
      advance();
      boolean running=started;
      stop();
      startFrame=Math.max(0,Math.min(frameLength,frames));
      if (running)
        play(loops);
    }

    public void setMicrosecondPosition(long microseconds)
    {
      setFramePosition((int)(microseconds*format.getFrameRate()/1e6));
    }

    public synchronized void setLoopPoints(int start,int end)
    {
      if (start<0||start>=frameLength||end>=frameLength||end!=-1&&end<start)
        throw new IllegalArgumentException("loop points "+start+", "+end);
      loopStart=start;
      loopEnd=end;
    }

    @Override
    public int available()
    {
      return 0;
    }
  }
}
