/*
 * Writes short clips to a temporary folder and loads them with getAudioFromFile. It checks their
 * lengths, and that playFromMs starts the play head at the byte matching the asked time. The
 * player must then hand out data in whole frames at the pace of elapsed time.
 */
package prg.interfaces.software.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaSoundScrubPlayerTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  @Test
  public void aStereoClipPlaysFromTheAskedTime() throws Exception
  {
    // one second of 8 kHz 16-bit stereo, each byte its index's low byte
    byte[] audio=new byte[32000];
    for (int i=0;i<audio.length;i++)
      audio[i]=(byte)i;
    AudioFormat stereo=new AudioFormat(8000,16,2,true,false);
    File wav=folder.newFile("clip.wav");
    // 8000 frames of 4 bytes fill the 32000 bytes, one second at 8 kHz.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio),stereo,8000),AudioFileFormat.Type.WAVE,wav);

    JavaSoundScrubPlayer.AudioFormatData clip=JavaSoundScrubPlayer.getAudioFromFile(wav);
    assertEquals(1000f,clip.ms_length,0.01f);
    JavaSoundScrubPlayer scrubber=new JavaSoundScrubPlayer();
    scrubber.setAudio(clip);
    // 250 ms at 8000 frames per second is 2000 frames, times 4 bytes, so byte 8000.
    scrubber.playFromMs(250);
    // Right after the start no time has passed, so there is no data yet.
    assertNull(scrubber.getNextAudioData());
    Thread.sleep(50);
    ByteBuffer slice=scrubber.getNextAudioData();
    // at least the 50 ms that passed (400 frames of 4 bytes), in whole frames, from byte 8000 on
    assertTrue(slice.remaining()>=1600&&slice.remaining()%4==0);
    for (int i=0;i<slice.remaining();i++)
      assertEquals(audio[8000+i],slice.get(i));
    // The play head moves past exactly the bytes handed out.
    assertEquals(8000+slice.remaining(),scrubber.play_head_index);
  }

  @Test
  public void aClipWhoseFileGivesNoLengthLoadsWhole() throws Exception
  {
    // one second of 8 kHz 16-bit mono, written to a stream, so the AU header says "length unknown"
    AudioFormat mono=new AudioFormat(8000,16,1,true,true);
    File au=folder.newFile("clip.au");
    try (OutputStream out=new FileOutputStream(au))
    {
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]),mono,AudioSystem.NOT_SPECIFIED),AudioFileFormat.Type.AU,out);
    }
    JavaSoundScrubPlayer.AudioFormatData clip=JavaSoundScrubPlayer.getAudioFromFile(au);
    // Loaded whole anyway: 16000 bytes are 8000 two-byte frames, which is 1000 ms at 8 kHz.
    assertEquals(16000,clip.byte_length);
    assertEquals(1000f,clip.ms_length,0.01f);
  }
}
