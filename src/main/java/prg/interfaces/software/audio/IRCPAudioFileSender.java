package prg.interfaces.software.audio;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * Reads a sampled audio file into whole-frame chunks and sends one chunk per update tick to a
 * single target module.
 */
public class IRCPAudioFileSender implements iUpdateable
{
	/**
	 * The ID of the module we're sending to
	 */
	private byte module_id;
	
	/**
	 * Buffer for audio packets
	 */
	private ArrayList<byte[]> audio_packets;
	
	/**
	 * Constructor
	 * 
	 * @param target_module_id
	 */
	public IRCPAudioFileSender(byte target_module_id)
	{
		module_id = target_module_id;
		audio_packets = new ArrayList<byte[]>();
		Launcher.getLauncher().registerUpdateable(this);
	}
	
	/**
	 * The update method, sends an audio packet if any is buffered
	 */
	@Override
	public void update()
	{
		if (audio_packets.size()>0)
		{
			// The oldest chunk is taken first, so chunks go out in file order. Sending one per
			// update paces the stream to the update rate.
			byte[] array = audio_packets.remove(0);
			sendRawAudioPacket(module_id,array, 0, array.length);
		}
	}

	/**
	 * Streams a sampled audio file out to the IRCP socket
	 * 
	 * @param url the URL of the file
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 */
	public void streamSampledAudio(URL url) throws IOException, UnsupportedAudioFileException
	{
		AudioInputStream ain=null;
	    ain = AudioSystem.getAudioInputStream(url);
	    try {

	    AudioFormat format = ain.getFormat();

	    // The format packet is sent at once, before any audio is queued, so the receiver can
	    // interpret the raw bytes that follow.
	    sendAudioFormatPacket(module_id,format);
	    
	    DataLine.Info info =
	      new DataLine.Info(SourceDataLine.class, format);

	    int framesize = format.getFrameSize();
	    // read 4096 frames at a time
	    byte buffer[] = new byte[4096 * framesize]; // the buffer
	    int numbytes = 0; // how many bytes
	    boolean started = false;
	    // This loop reads and queues the whole file in one call. Sending happens later, from
	    // update(). Bytes of a trailing partial frame are dropped at end of stream.
	    for(;;)
	    {
	      int bytesread = ain.read(buffer, numbytes,
		    buffer.length - numbytes);
	      if (bytesread == -1) break;
	      numbytes += bytesread;
	      // Only whole frames are queued. For example, with a frame size of 4 and 10 bytes read, 8
	      // bytes are queued and 2 are moved to the front of the buffer for the next read. A read
	      // shorter than one frame queues an empty chunk.
	      int bytestowrite = (numbytes/framesize)*framesize;
		  byte[] array = new byte[bytestowrite];
		  System.arraycopy(buffer, 0, array, 0, bytestowrite);
		  audio_packets.add(array);
	      int remaining = numbytes - bytestowrite;
	      if (remaining > 0)
		System.arraycopy(buffer, bytestowrite,
		  buffer, 0, remaining);
	      numbytes = remaining;
	    }
	    } finally {
	      ain.close();
	    }
	}
	
	/**
	 * Sends a raw audio packet to the provided module ID
	 * 
	 * @param moduleId
	 * @param data
	 * @param offset
	 * @param length
	 * @return true if successful
	 */
	public static boolean sendRawAudioPacket(byte moduleId,byte[] data,int offset,int length)
	{
		IRCPSender sender = IRCPUDPManager.getSenderForID(moduleId);
		// With no sender for the ID, nothing is sent and false is returned.
		if (sender!=null)
		{
			sender.startSubPacket((byte) 3, (byte) -126);	
			// Every raw audio packet carries a zero long ahead of the audio bytes.
			sender.write(0L);
			sender.write(data,offset,length);
			sender.finishSubPacket();
			sender.finishPacketAndSend();
			return true;
		}
		System.out.println("Sender not found, can't send raw audio");
		return false;
	}
	
	/**
	 * Sends an audio format packet to the provided module ID
	 * 
	 * @param moduleId
	 * @param format
	 * @return true if successful
	 */
	public static boolean sendAudioFormatPacket(byte moduleId,AudioFormat format)
	{
		System.out.println("Sending audio file format: "+format);
		IRCPSender sender = IRCPUDPManager.getSenderForID(moduleId);
		if (sender!=null)
		{
			sender.startSubPacket((byte) 3, (byte) -125);	
			// Field order is sample rate, sample size, channels, signed flag, big-endian flag. The
			// receiver must read them in this order.
			sender.write(format.getSampleRate());
			sender.write(format.getSampleSizeInBits());
			sender.write(format.getChannels());
			// Only PCM_SIGNED maps to 1. Unsigned, float and all other encodings send 0.
			if (format.getEncoding()==AudioFormat.Encoding.PCM_SIGNED)
				sender.write(1);
			else
				sender.write(0);
			if (format.isBigEndian())
				sender.write(1);
			else
				sender.write(0);

			sender.finishSubPacket();
			sender.finishPacketAndSend();
			return true;
		}
		System.out.println("Sender not found, can't send audio format");
		return false;
	}
}
