package zaltefen.platform.android.ui;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import dk.lego.devicesdk.bluetooth.LegoBluetoothDevice;
import dk.lego.devicesdk.device.LegoDeviceManagerImpl;
import dk.lego.devicesdk.services.LegoService;
import dk.lego.devicesdk.services.MotionSensor;
import dk.lego.devicesdk.services.TiltSensor;
import ifrobots.interfaces.serial.ftdi.SimulatedFTDIDevice;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import prg.content.tega.alpha.StreamPacketizer;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.android.AndroidMainActivity;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;

/**
 * The Android start, with Robolectric as the host: it builds AndroidMainActivity, puts the content
 * under res/content on the emulated external storage's content root, clicks the chooser row named
 * first on the command line, and then takes the other arguments as steps, in order:
 * <pre>
 *   -ip TEXT            the IP field's text (before the row is clicked)
 *   -device SERIAL      plugs in a simulated FTDI device (before the row is clicked)
 *   -ticks SECONDS      runs the launcher's timer for that long
 *   -click NAME         clicks the button with that text, else the menu entry (NAME or Menu/NAME)
 *   -feed TEXT          the plugged-in devices send these bytes
 *   -feed-packet TEXT   the plugged-in devices send TEXT as one framed packet (StreamPacketizer)
 *   -ircp TEXT          sends an IRCP packet to this program's robot module (127): the first two
 *                       characters are its major and minor, the rest after a space its string
 *   -tilt DIRECTION     tilts the simulated WeDo hub (FORWARD, BACKWARD, LEFT, RIGHT or NEUTRAL)
 *   -distance D         the simulated WeDo hub's motion sensor reads D (nothing near reads 10)
 *   -print              prints the menu and every window with its widgets
 * </pre>
 * After every step it prints the bytes the program wrote to each device; at the end it ticks one
 * second if no step did, and prints the screen. Android's log goes to standard output with the
 * program's own; when a robot controller sends the program's output to its log file, that is copied
 * to standard output as well. A System.exit of the program prints the screen and ends the command
 * with its status. Start it with: mvn -B -q test-compile exec:exec@android-start -Dandroid.args="ROW STEPS..."
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart
{
  public static void main(String[] args)
  {
    if (args.length==0)
    {
      System.err.println("usage: AndroidStart <chooser row> [-ip TEXT] [-device SERIAL] [-ticks S] [-click NAME] [-feed TEXT] [-feed-packet TEXT] [-ircp TEXT] [-tilt DIRECTION] [-distance D] [-print]...");
      System.exit(2);
    }
    System.setProperty("androidstart.args",String.join("\n",args));
    Result r=new JUnitCore().run(AndroidStart.class);
    for (Failure f : r.getFailures())
      System.err.println(f.getTrace());
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  /** set once the program's exit has been reported */
  static volatile boolean exitAllowed=false;
  /** Standard output as it was at the start: a robot controller sends the program's own to its Log.txt. */
  static final PrintStream out=System.out;
  public AndroidMainActivity activity;

  @Test
  public void start() throws IOException, InterruptedException
  {
    List<String> args=new ArrayList<String>(Arrays.asList(System.getProperty("androidstart.args").split("\n")));
    ShadowLog.stream=out;
    String row=args.remove(0);
    for (int i=0;i+1<args.size();i++)
      if (args.get(i).equals("-device"))
        AndroidFTDIManager.plugIn(args.get(i+1));
    startActivity();
    System.setSecurityManager(new SecurityManager()
    {
      @Override
      public void checkPermission(Permission perm)
      {
      }

      @Override
      public void checkExit(int status)
      {
        if (exitAllowed)
          return;
        exitAllowed=true;
        followProgramLog();
        out.println("== System.exit("+status+") called");
        out.print(screen());
      }
    });
    try
    {
      for (int i=0;i+1<args.size();i++)
        if (args.get(i).equals("-ip"))
          activity.ipAddress.setText(args.get(i+1));
      clickRow(row);
      followProgramLog();

      boolean ticked=false;
      for (int i=0;i<args.size();i++)
      {
        String step=args.get(i);
        if (step.equals("-print"))
        {
          out.print(screen());
          continue;
        }
        if (i+1>=args.size())
          throw new IllegalArgumentException("no value after "+step);
        String value=args.get(++i);
        if (step.equals("-ip")||step.equals("-device"))
          continue;
        out.println("== "+step+" "+value);
        if (step.equals("-ticks"))
        {
          tick(Double.parseDouble(value));
          ticked=true;
        }
        else if (step.equals("-click"))
          click(value);
        else if (step.equals("-feed"))
          feed(value.getBytes(StandardCharsets.US_ASCII));
        else if (step.equals("-feed-packet"))
          feed(packet(value));
        else if (step.equals("-ircp"))
          ircp(value);
        else if (step.equals("-tilt"))
          hubService(TiltSensor.class).setDirection(TiltSensor.TiltSensorDirection.valueOf("TILT_SENSOR_DIRECTION_"+value.toUpperCase()));
        else if (step.equals("-distance"))
          hubService(MotionSensor.class).setDistance(Float.parseFloat(value));
        else
          throw new IllegalArgumentException("unknown step "+step);
        out.print(written());
      }
      if (!ticked)
      {
        tick(1);
        out.print(written());
      }
      out.print(screen());
    }
    finally
    {
      System.setSecurityManager(null);
    }
  }

  static final PrintStream consoleErr=System.err;
  static boolean followingLog;

  /**
   * A robot controller (AndroidController) sends the program's output to robots/tega/Log.txt under
   * the content root: this copies what the file holds so far to the console, and from then on the
   * output goes to both.
   */
  static void followProgramLog()
  {
    if (followingLog||System.out==out)
      return;
    followingLog=true;
    System.out.flush();
    File log=new File(ResourceLocator.getPathForResource("robots/tega/"),"Log.txt");
    try
    {
      out.write(Files.readAllBytes(log.toPath()));
    }
    catch (IOException e)
    {
      out.println("== cannot read the program's log "+log+": "+e);
    }
    System.setOut(tee(out,System.out));
    System.setErr(tee(consoleErr,System.err));
  }

  static PrintStream tee(final PrintStream a,final PrintStream b)
  {
    return new PrintStream(new OutputStream()
    {
      @Override
      public void write(int c)
      {
        a.write(c);
        b.write(c);
      }

      @Override
      public void write(byte[] buf,int off,int len)
      {
        a.write(buf,off,len);
        b.write(buf,off,len);
      }
    },true);
  }

  /** Sends "MN text" as an IRCP packet of major M and minor N, with the text as its string, to module 127 of this program's robot. */
  public static void ircp(String text)
  {
    IRCPUDPSender sender=IRCPUDPManager.getSenderForID((byte)127);
    if (text.length()>2)
      sender.send((byte)text.charAt(0),(byte)text.charAt(1),text.substring(3));
    else
      sender.send((byte)text.charAt(0),(byte)text.charAt(1));
  }

  /** The service of this type on the simulated WeDo hub (stubs/dk/lego/devicesdk) that the program connected to. */
  public static <T> T hubService(Class<T> type)
  {
    LegoBluetoothDevice hub=LegoDeviceManagerImpl.getSimulatedHub();
    for (LegoService s : hub==null ? new ArrayList<LegoService>() : hub.getServices())
      if (type.isInstance(s))
        return type.cast(s);
    throw new IllegalStateException("the program has not connected to the WeDo hub, or it has no "+type.getSimpleName());
  }

  /** Builds the activity, with the content under res/content on the external storage's content root. */
  public void startActivity() throws IOException
  {
    copyContent(Paths.get("res/content"),new File(Environment.getExternalStorageDirectory(),"contentroot").toPath());
    activity=Robolectric.buildActivity(AndroidMainActivity.class).setup().get();
  }

  /** Runs the main looper, and so the launcher's timer, for this long: its clock keeps up with the real one. */
  public static void tick(double seconds) throws InterruptedException
  {
    long end=System.nanoTime()+(long)(seconds*1e9);
    org.robolectric.shadows.ShadowLooper looper=shadowOf(Looper.getMainLooper());
    while (System.nanoTime()<end)
    {
      // one task at a time: an update slower than the timer posts the next one at once
      if (looper.isIdle())
      {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        Thread.sleep(5);
      }
      else
        looper.runOneTask();
    }
  }

  public static byte[] packet(String text)
  {
    ByteBuffer b=ByteBuffer.allocate(text.length()*2+20);
    StreamPacketizer.encode(text.getBytes(StandardCharsets.US_ASCII),b);
    return Arrays.copyOf(b.array(),b.position());
  }

  /** Clicks the first row shown as row, or the row of the launchables line row (class and arguments). */
  public void clickRow(String row) throws IOException
  {
    ListView chooser=findChooser(activity.getWindow().getDecorView());
    List<String> lines=new java.io.BufferedReader(new java.io.InputStreamReader(activity.getAssets().open("launchables"))).lines().toList();
    List<String> rows=new ArrayList<String>();
    for (int i=0;i<chooser.getAdapter().getCount();i++)
    {
      rows.add(String.valueOf(chooser.getAdapter().getItem(i)));
      if (rows.get(i).equals(row)||lines.get(i).equals(row))
      {
        out.println("== chooser: clicking row "+i+" "+row);
        shadowOf(chooser).performItemClick(i);
        return;
      }
    }
    throw new IllegalArgumentException("no chooser row "+row+"; the rows are "+rows);
  }

  public static ListView findChooser(View v)
  {
    if (v instanceof ListView)
      return (ListView)v;
    if (v instanceof ViewGroup)
      for (int i=0;i<((ViewGroup)v).getChildCount();i++)
      {
        ListView l=findChooser(((ViewGroup)v).getChildAt(i));
        if (l!=null)
          return l;
      }
    return null;
  }

  public void click(String name)
  {
    View b=findText(activity.getMainView(),name);
    if (b!=null)
    {
      b.performClick();
      return;
    }
    MenuItem item=findMenuItem(AndroidMenubar.getMenubar().menu,"",name);
    if (item==null)
      throw new IllegalArgumentException("no button or menu entry "+name);
    ((MenuItemImpl)item).invoke();
  }

  static View findText(View v,String text)
  {
    if (v instanceof TextView&&v.isClickable()&&((TextView)v).getText().toString().equals(text))
      return v;
    if (v instanceof ViewGroup)
      for (int i=0;i<((ViewGroup)v).getChildCount();i++)
      {
        View f=findText(((ViewGroup)v).getChildAt(i),text);
        if (f!=null)
          return f;
      }
    return null;
  }

  static MenuItem findMenuItem(Menu menu,String prefix,String name)
  {
    for (int i=0;menu!=null&&i<menu.size();i++)
    {
      MenuItem item=menu.getItem(i);
      String path=prefix+item.getTitle();
      if (item.hasSubMenu())
      {
        MenuItem f=findMenuItem(item.getSubMenu(),path+"/",name);
        if (f!=null)
          return f;
      }
      else if (path.equals(name)||item.getTitle().toString().equals(name))
        return item;
    }
    return null;
  }

  public static void feed(byte[] bytes)
  {
    for (ifrobots.interfaces.serial.ftdi.FTDIInfo info : new AndroidFTDIManager().getConnectedDevices())
      AndroidFTDIManager.plugIn(info.getSerial()).feed(bytes);
  }

  /** @return a line for each device that the program wrote to since the last call, with the bytes */
  static String written()
  {
    StringBuilder out=new StringBuilder();
    for (ifrobots.interfaces.serial.ftdi.FTDIInfo info : new AndroidFTDIManager().getConnectedDevices())
    {
      SimulatedFTDIDevice d=AndroidFTDIManager.plugIn(info.getSerial());
      byte[] w=d.takeWritten();
      if (w.length==0)
        continue;
      StringBuilder text=new StringBuilder();
      out.append("== device "+d.getSerial()+" received "+w.length+" bytes:");
      for (byte b : w)
      {
        out.append(String.format(" %02x",b&0xff));
        text.append(b>=32&&b<127 ? (char)b : '.');
      }
      out.append("  |"+text+"|\n");
    }
    return out.toString();
  }

  /** @return the menu, then each window named under "Windows" with its widgets, one row a line */
  public String screen()
  {
    StringBuilder out=new StringBuilder("== screen\n");
    Menu menu=AndroidMenubar.getMenubar().menu;
    List<MenuItem> windows=new ArrayList<MenuItem>();
    for (int i=0;menu!=null&&i<menu.size();i++)
    {
      MenuItem m=menu.getItem(i);
      out.append("menu "+m.getTitle()+":");
      for (int j=0;m.hasSubMenu()&&j<m.getSubMenu().size();j++)
      {
        MenuItem sub=m.getSubMenu().getItem(j);
        out.append(" [").append(sub.getTitle()).append(sub.isCheckable() ? (sub.isChecked() ? " x" : " _") : "").append("]");
        if (m.getTitle().toString().equals("Windows"))
          windows.add(sub);
      }
      out.append("\n");
    }
    View shown=activity.getMainView();
    if (windows.isEmpty())
      printView(shown,out);
    for (MenuItem w : windows)
    {
      ((MenuItemImpl)w).invoke();
      out.append("window \""+w.getTitle()+"\"\n");
      printView(activity.getMainView(),out);
    }
    if (shown!=null&&shown!=activity.getMainView())
      activity.setMainView(shown);
    return out.toString();
  }

  /** A window's layout shows one row a line; a widget made of views shows them in braces. */
  static void printView(View v,StringBuilder out)
  {
    if (v==null)
      return;
    if (v instanceof ViewGroup&&!(v.getClass()==LinearLayout.class&&v.getParent() instanceof AndroidLayoutView)
        &&(v.getClass()==AndroidLayoutView.class||!(v instanceof AndroidLayoutView)))
      for (int i=0;i<((ViewGroup)v).getChildCount();i++)
        printView(((ViewGroup)v).getChildAt(i),out);
    else
      out.append("  "+describe(v)+"\n");
  }

  static String describe(View v)
  {
    String s=v.getClass().getSimpleName();
    if (v instanceof CompoundButton)
      return s+" \""+((TextView)v).getText()+"\" "+(((CompoundButton)v).isChecked() ? "on" : "off");
    if (v instanceof TextView)
      return s+" \""+((TextView)v).getText()+"\"";
    if (v instanceof ProgressBar)
      return s+" "+((ProgressBar)v).getProgress()+"/"+((ProgressBar)v).getMax();
    if (!(v instanceof ViewGroup))
      return s;
    StringBuilder b=new StringBuilder();
    for (int i=0;i<((ViewGroup)v).getChildCount();i++)
      b.append(b.length()>0 ? "  " : "").append(describe(((ViewGroup)v).getChildAt(i)));
    return v.getClass()==LinearLayout.class ? b.toString() : s+" { "+b+" }";
  }

  static void copyContent(Path from,Path to) throws IOException
  {
    try (Stream<Path> files=Files.walk(from))
    {
      for (Path p : (Iterable<Path>)files::iterator)
      {
        Path t=to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(t);
        else
        {
          Files.copy(p,t,StandardCopyOption.REPLACE_EXISTING);
          // the emulated media player plays a wav for as long as the file lasts, as a device's decoder would
          if (t.toString().endsWith(".wav"))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.toString()),new ShadowMediaPlayer.MediaInfo(wavMillis(t),0));
        }
      }
    }
  }

  /** The length of a PCM wav file in milliseconds, from its size and its header's byte rate. */
  static int wavMillis(Path wav) throws IOException
  {
    ByteBuffer b=ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
    return (int)((b.capacity()-44)*1000L/b.getInt(28));
  }
}
