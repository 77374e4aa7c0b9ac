/*
 * Writes a sound database holding only its header and footer, plus two short wav files, one of
 * them in a subfolder. It then twice starts a manager on that folder: each run checks that both
 * clips are found, plays one and shuts down. After each run the saved XML must hold exactly two
 * SoundClip entries, so the second run shows that reloading adds no duplicates.
 */
package prg.research.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandaloneSoundManagerTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  static void writeTone(File f) throws Exception
  {
    // 800 signed 8-bit mono samples at 8000 Hz last 0.1 s. Each run of 8 samples at +40 and 8 at
    // -40 gives a 16-sample period, or 500 Hz.
    byte[] data=new byte[800];
    for (int i=0;i<data.length;i++)
      data[i]=(byte)(i%16<8 ? 40 : -40);
    AudioFormat format=new AudioFormat(8000,8,1,true,false);
    // Makes the sub folder for sub/nod.wav.
    f.getParentFile().mkdirs();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data),format,data.length),AudioFileFormat.Type.WAVE,f);
  }

  @Test
  public void theDatabaseHoldsEachClipOnceAcrossRuns() throws Exception
  {
    File dir=folder.getRoot();
    File db=new File(dir,"sounds.xml");
    Files.writeString(db.toPath(),SoundConstants.XMLHeader+SoundConstants.XMLFooter);
    writeTone(new File(dir,"wave.wav"));
    writeTone(new File(dir,"sub/nod.wav"));
    // The directory is passed with a trailing slash.
    String soundDir=dir.getAbsolutePath()+"/";

    for (int run=0;run<2;run++)
    {
      StandaloneSoundManager manager=new StandaloneSoundManager();
      manager.init(soundDir);
      assertEquals(2,manager.clips.size());
      assertNotNull(manager.getClip("sub/nod.wav"));
      manager.playAnimSound("wave");
      assertTrue(manager.lastPlayTimes.containsKey(manager.getClip("wave.wav")));
      manager.shutdown();
      String xml=Files.readString(db.toPath());
      // Splitting on n occurrences gives n + 1 pieces, so the minus 1 counts the entries.
      assertEquals(xml,2,xml.split("<SoundClip ").length-1);
    }
  }
}
