/*
 * Runs the two ProcessWavsToEnergy launchables, one from each package, through a launcher on a
 * generated WAV, and reads the serialized energy file back by reflection because the EnergyData
 * class differs between them. makeWav builds a signal with a known energy, so the envelope can be
 * checked chunk by chunk. The test launcher's shutdown only releases a latch, so a test can wait
 * for a run to end without the JVM exiting. Other tests check that a processor keeps each file's
 * result separate and that both providers reject an empty energy file.
 */
package prg.content.tega.alpha.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.appcore.SwingLauncher;

public class ProcessWavsToEnergyTest
{
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();

  static class TestLauncher extends SwingLauncher
  {
    /**
     * Released once when shutdown is called; tests await it with a 10 s limit to know a run
     * finished.
     */
    final CountDownLatch shutdown=new CountDownLatch(1);

    @Override
    public void shutdown()
    {
      shutdown.countDown();
    }

    void launch(String... args) throws Throwable
    {
      // Parsing first puts -launchable.class and -wav into the defaults that doLaunch reads.
      parseCommandLineIntoDefaults(args);
      doLaunch();
    }
  }

  /** 0.1 s of silence, then 0.1 s of a sine of amplitude 0.5, 16-bit mono at 8 kHz. */
  private File makeWav() throws Exception
  {
    // 1600 samples of 2 bytes each, little-endian to match the AudioFormat's bigEndian=false.
    ByteBuffer b=ByteBuffer.allocate(1600*2).order(ByteOrder.LITTLE_ENDIAN);
    for (int i=0;i<1600;i++)
      b.putShort((short)(i<800 ? 0 : Math.round(0.5*32767*Math.sin(2*Math.PI*400*i/8000.0))));
    File f=new File(tmp.getRoot(),"beep.wav");
    AudioFormat format=new AudioFormat(8000,16,1,true,false);
    // The length argument counts frames, so 1600 mono 16-bit frames covers the whole 3200-byte
    // buffer.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()),format,1600),AudioFileFormat.Type.WAVE,f);
    return f;
  }

  /** A list field of the EnergyData written, whose class differs between the twins. */
  @SuppressWarnings("unchecked")
  private static List<Float> read(File f,String field) throws Exception
  {
    try (ObjectInputStream in=new ObjectInputStream(new FileInputStream(f)))
    {
      Object ed=in.readObject();
      // getDeclaredField sees only fields declared on the object's own class, not inherited ones.
      Field list=ed.getClass().getDeclaredField(field);
      list.setAccessible(true);
      return (List<Float>)list.get(ed);
    }
  }

  @Test
  public void writesTheEnergyEnvelopeOfTheWavAndShutsDown() throws Throwable
  {
    File wav=makeWav();
    for (String launchable : new String[] {ProcessWavsToEnergy.class.getName(),
        prg.content.soro.alpha.audio.ProcessWavsToEnergy.class.getName()})
    {
      File out=new File(tmp.getRoot(),"beep.mag.bin");
      // Both launchables write the same name, so deleting it first keeps the first run's output
      // from passing for the second.
      out.delete();
      TestLauncher l=new TestLauncher();
      l.launch("-launchable.class",launchable,"-wav",wav.getPath(),"-display","0");
      // The launchable ends itself through shutdown; the latch times out if it never does.
      assertTrue(l.shutdown.await(10,TimeUnit.SECONDS));
      List<Float> energies=read(out,"energies"),times=read(out,"times");
      // 20 ms chunks of 160 samples: five silent, then five of the sine, whose mean square of 0.125
      // the Hamming window's correction by its mean squared weight keeps
      assertEquals(10,energies.size());
      // The tenth chunk starts at 9 × 20 ms = 0.18 s.
      assertEquals(0.18f,(float)times.get(9),1e-6);
      for (int i=0;i<5;i++)
      {
        assertEquals(0,energies.get(i),1e-9);
        // A sine of amplitude 0.5 has a mean square of 0.5²/2 = 0.125.
        assertEquals(0.125,energies.get(i+5),0.003);
      }
    }
  }

  @Test
  public void eachFileKeepsItsOwnCurveAndNoNameEndsTheRun() throws Throwable
  {
    // The bare copy has a name with no folder, so it lands in the working folder and its output
    // does too.
    File wav=makeWav(),bare=new File("pwte-beep.wav"),out=new File(tmp.getRoot(),"out.bin");
    // a -wav name without a "/", in the working folder, charted; and a file that does not exist
    Files.copy(wav.toPath(),bare.toPath(),StandardCopyOption.REPLACE_EXISTING);
    try
    {
      for (String launchable : new String[] {ProcessWavsToEnergy.class.getName(),
          prg.content.soro.alpha.audio.ProcessWavsToEnergy.class.getName()})
      {
        new TestLauncher().launch("-launchable.class",launchable,"-wav",bare.getName(),"-display","1");
        TestLauncher l=new TestLauncher();
        l.launch("-launchable.class",launchable,"-wav",new File(tmp.getRoot(),"none.wav").getPath(),"-display","0");
        // The run on a file that does not exist must still reach shutdown within 10 s.
        assertTrue(l.shutdown.await(10,TimeUnit.SECONDS));
      }
    }
    finally
    {
      bare.delete();
      // Both the copied wav and the output it produced sit in the working folder and are removed
      // here.
      new File("pwte-beep.mag.bin").delete();
    }
    // the data handed out for one file stays that file's when the processor goes on to the next
    for (Object p : new Object[] {new AudioEnergyProcessor(),new prg.content.soro.alpha.audio.AudioEnergyProcessor()})
    {
      // Reflection lets one loop drive both processor classes through the same processFile
      // signature.
      Method process=p.getClass().getMethod("processFile",String.class,String.class);
      Object first=process.invoke(p,wav.getPath(),out.getPath());
      // The second file reuses the same output path, so the first result must not have been
      // overwritten by it.
      process.invoke(p,"res/content/robots/misc/boing.wav",out.getPath());
      Field energies=first.getClass().getDeclaredField("energies");
      energies.setAccessible(true);
      // 10 is the generated beep's chunk count.
      assertEquals(10,((List<?>)energies.get(first)).size());
    }
  }

  @Test
  public void anEnergyFileThatCannotBeReadMakesNoProvider() throws Exception
  {
    // newFile creates an empty file, which cannot hold a serialized object.
    File cut=tmp.newFile("cut.mag.bin");
    for (Class<?> provider : new Class<?>[] {AudioEnergyProvider.class,prg.content.soro.alpha.audio.AudioEnergyProvider.class})
    {
      try
      {
        // A constructor called by reflection wraps its exception in InvocationTargetException.
        // fail throws an AssertionError, which the catch below does not take, so a provider built
        // from the empty file fails the test.
        provider.getConstructor(String.class).newInstance(cut.getPath());
        fail(provider+" made from an empty file");
      }
      catch (InvocationTargetException e)
      {
        assertTrue(e.getCause() instanceof IllegalArgumentException);
      }
    }
  }
}
