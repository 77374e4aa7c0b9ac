package prg.interfaces.software.android.network;

import zaltefen.platform.android.hardware.AndroidMic;

import java.nio.ByteBuffer;

import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * Sets up a streaming audio connection from an android device's mic into an iRcp connection. 
 */
public class AndroidMicStreamer implements iUpdateable {
	private AndroidMic androidMic;
	byte sendTo;
	boolean stereo = false;
	boolean bits16 = true;
	int hz = 8000;
	ByteBuffer audioData;
	/**
	 * 
	 * @param sendTo module ID to send the audio to
	 * @param grabInternally If true, a microphone is created and polled internally in update(). If false, it's assumed that you'll be passing data to this object's handleAudio() from some external source. 
	 */
	public AndroidMicStreamer(byte sendTo, boolean grabInternally) {
		if(grabInternally){
			androidMic = new AndroidMic(stereo, bits16, hz);
			// 4000 bytes holds a quarter second of 16-bit mono audio at 8000 Hz (8000 samples × 2
			// bytes = 16000 bytes per second).
			audioData = ByteBuffer.allocate(4000);
		}
		this.sendTo = sendTo;
	}

	
    /**
     * Takes the audio data and packages it into an IRCP message for transmission.
     * The buffer's position and limit are restored afterwards.
     */
    public void handleAudio(ByteBuffer data) {
		// The start and length are saved so the caller's buffer comes back with the same position
		// and limit, whether or not anything was sent.
		int dataStart = data.position();
		int dataLength = data.limit()-data.position();
		IRCPSender sender = IRCPUDPManager.getSenderForID(sendTo);
		// If no sender exists for the module ID, the audio is dropped silently.
		if(sender != null) {
			sender.startSubPacket((byte) 49, (byte) 4);
			sender.write(data, dataStart, dataLength);
			sender.finishSubPacket();
			// Each call sends exactly one packet holding one audio sub-packet.
			sender.finishPacketAndSend();
		}
		data.position(dataStart);
		data.limit(dataStart+dataLength);
    }


	@Override
	public void update() {
        // Only instances built with grabInternally have a mic; instances fed from outside do
        // nothing here.
        if(androidMic!=null){
            // handleAudio left the limit at the end of the last chunk, so the full capacity is
            // restored before each read.
            audioData.position(0);
            audioData.limit(audioData.capacity());
            int got = androidMic.getAudio(audioData);
            if(got > 0){
                // flip sets the limit to the current position and rewinds to 0, so only bytes
                // before the position are sent.
                audioData.flip();
                handleAudio(audioData);
            }
        }
	}
}
