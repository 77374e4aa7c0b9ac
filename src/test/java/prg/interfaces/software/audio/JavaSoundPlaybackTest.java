/*
 * Feeds raw frames to JavaSoundPlayback until its buffer drains. It then hands over an
 * AudioInputStream in another format and expects the line's format to change and playback to go
 * on.
 */
package prg.interfaces.software.audio;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Test;

/**
 * Frames played on the sound device stand-in, which takes audio at its real pace.
 */
public class JavaSoundPlaybackTest
{
  /**
   * Polls every 5 ms for up to 5 s, then asserts, so a stuck buffer fails the test instead of
   * hanging it.
   */
  static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
  {
    long end=System.currentTimeMillis()+5000;
    while (!done.getAsBoolean()&&System.currentTimeMillis()<end)
      Thread.sleep(5);
    assertTrue("in time",done.getAsBoolean());
  }

  @Test
  public void aFrameInAnotherFormatChangesTheLineAndPlays() throws Exception
  {
    JavaSoundPlayback playback=new JavaSoundPlayback(2);
    for (int i=0;i<3;i++)
      playback.playAudioFrame(new byte[1600]);
    waitFor(()->playback.getBufferSize()==0);
    assertTrue(playback.isPlaying());

    AudioFormat stereo=new AudioFormat(16000,16,2,true,false);
    // 16000 bytes of 16-bit stereo at 4 bytes a frame is 4000 frames, a quarter second at 16 kHz.
    AudioInputStream segment=new AudioInputStream(new ByteArrayInputStream(new byte[16000]),stereo,4000);
    // Run off the test thread with a 5 s limit, so a call that blocks ends in a TimeoutException
    // instead of a hang.
    CompletableFuture.runAsync(()->playback.playAudioFrame(segment)).get(5,TimeUnit.SECONDS);
    assertTrue(stereo.matches(playback.getAudioFormat()));
    waitFor(()->playback.getBufferSize()==0&&playback.isPlaying());
    playback.kill();
  }
}
