/*
 * Writes a generated 16-bit stereo wav to a temporary folder and streams it with
 * IRCPAudioFileSender from a manager driven by a SwingLauncher's main timer. A second manager, for
 * module 31, is polled until all audio bytes arrive or 5 s pass. Captures on major 3 collect the
 * format sub-packets (minor -125) and the raw audio sub-packets (minor -126). The received bytes
 * must equal the written samples, and exactly one format sub-packet must arrive.
 */
package prg.innards.network.ircp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.SwingLauncher;
import prg.interfaces.software.audio.IRCPAudioFileSender;

/**
 * A wav streamed to module 31 of robot 103 on 127.0.0.1, from this program's module 30.
 */
public class IRCPAudioFileSenderTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  @Test
  public void aStreamedFileArrivesAsItsFormatAndItsAudio() throws Exception
  {
    InnardsDefaults.setCommandLineProperty("IRCP.address","127.0.0.1");
    InnardsDefaults.setCommandLineProperty("IRCP.RobotID","103");
    // There are 5000 frames of 4 bytes each: 16 bits times 2 channels.
    byte[] audio=new byte[5000*4];
    for (int i=0;i<audio.length;i++)
      audio[i]=(byte)(i*31);
    AudioFormat format=new AudioFormat(8000,16,2,true,false);
    File wav=folder.newFile("tone.wav");
    // The frame count of 5000 passed to AudioInputStream matches audio.length / 4.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio),format,5000),AudioFileFormat.Type.WAVE,wav);

    SwingLauncher launcher=new SwingLauncher()
    {
    };
    launcher.constructMainTimer();
    launcher.registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte)103,(byte)30));
    IRCPUDPManager module=new IRCPUDPManager((byte)103,(byte)31);
    IRCPUDPManagerTest.Capture formats=new IRCPUDPManagerTest.Capture(3,-125), raw=new IRCPUDPManagerTest.Capture(3,-126);
    module.add(formats);
    module.add(raw);

    new IRCPAudioFileSender((byte)31).streamSampledAudio(wav.toURI().toURL());
    // The timer starts only after the file is queued. From then on it drives the registered
    // sending manager while this thread updates the receiving one.
    launcher.startMainTimer();
    ByteArrayOutputStream received=new ByteArrayOutputStream();
    long end=System.currentTimeMillis()+5000;
    while (received.size()<audio.length&&System.currentTimeMillis()<end)
    {
      module.update();
      while (!raw.payloads.isEmpty())
      {
        ByteBuffer p=raw.payloads.remove(0);
        // Each raw payload starts with a long that must be 0; only the bytes after it are added to
        // the received audio.
        assertEquals(0L,p.getLong());
        received.write(p.array(),p.position(),p.remaining());
      }
      Thread.sleep(5);
    }

    assertArrayEquals(audio,received.toByteArray());
    assertEquals(1,formats.payloads.size());
    ByteBuffer f=formats.payloads.get(0);
    // The format payload reads as the sample rate as a float, then the ints 16 (bits per sample),
    // 2 (channels), 1 and 0, with nothing left over.
    assertEquals(8000f,f.getFloat(),0);
    assertEquals(16,f.getInt());
    assertEquals(2,f.getInt());
    assertEquals(1,f.getInt());
    assertEquals(0,f.getInt());
    assertTrue(f.remaining()==0);
  }
}
