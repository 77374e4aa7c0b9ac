/*
 * Captures microphone audio as raw little-endian PCM on its own thread and passes it to callers
 * through a shared byte buffer. The constructor starts the thread. That thread creates and starts
 * an AudioRecord, reads small chunks into androidBuffer and appends each chunk to clientBuffer
 * while holding that buffer's lock. getAudio can be called from any thread: it drains clientBuffer
 * under the same lock and keeps whatever does not fit for the next call. release only sets a flag,
 * and the thread checks it after its current read before stopping and releasing the recorder.
 */
package zaltefen.platform.android.hardware;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AndroidMic {
	AudioRecord audioRecord;
	
	ByteBuffer androidBuffer;
	
	/**
	 * clientBuffer stays in write mode: its position is the count of buffered bytes that getAudio
	 * has not yet taken. It is also the lock shared by the capture thread and getAudio.
	 */
	final ByteBuffer clientBuffer;
	
	boolean stereo;
	boolean bits16;
	int sampleRateHZ;
	
	/** Set by release: the capture thread then stops recording and releases the recorder. */
	volatile boolean released;
	
	public static int calculateBufferSize(boolean stereo,boolean bits16,int sampleRateHZ, float numSeconds){
		// Returns the byte count for the given duration, which is samples per second times
		// channels times bytes per sample, rounded. Example: mono 16-bit at 8000 Hz for 0.3 s
		// gives 8000*0.3*1*2 = 4800 bytes.
		return Math.round ( sampleRateHZ * numSeconds * (stereo?2:1) * (bits16?2:1 ) );
	}
	
	public AndroidMic(){
		this(false, true, 8000);
	}
	
	public AndroidMic(boolean stereo,boolean bits16,int sampleRateHZ){
		this.stereo = stereo;
		this.bits16 = bits16;
		this.sampleRateHZ = sampleRateHZ;
		
		// The recorder's internal buffer holds 0.3 s, each read takes at most 0.05 s, and
		// clientBuffer holds 0.5 s. With the default settings these are 4800, 800 and 8000 bytes.
		final int hardwareBufferSize = calculateBufferSize(this.stereo, this.bits16, this.sampleRateHZ, 0.3f);
		int readLoopThreadBufferSize  = calculateBufferSize(stereo, bits16, sampleRateHZ, 0.05f);
		int clientBufferSize  = calculateBufferSize(stereo, bits16, sampleRateHZ, 0.5f);
		androidBuffer = ByteBuffer.allocateDirect(readLoopThreadBufferSize).order(ByteOrder.LITTLE_ENDIAN);
		clientBuffer = ByteBuffer.allocateDirect(clientBufferSize).order(ByteOrder.LITTLE_ENDIAN);
		
		new Thread(new Runnable(){						
			
			@Override
			public void run() {
				prg.innards.util.log.Log.println("Setting Audio Thread Priority");
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
				// The recorder is created on the capture thread, so audioRecord stays null until
				// that thread has run this far.
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.DEFAULT, 
						sampleRateHZ,
						stereo? 
								AudioFormat.CHANNEL_IN_STEREO:
									AudioFormat.CHANNEL_IN_MONO,
								bits16?
										AudioFormat.ENCODING_PCM_16BIT:
											AudioFormat.ENCODING_PCM_8BIT,
								hardwareBufferSize
					);
				audioRecord.startRecording();
				
				// This value is only logged for comparison and does not change any buffer size.
				int minSize = AudioRecord.getMinBufferSize(
						sampleRateHZ, 
						stereo? 
								AudioFormat.CHANNEL_IN_STEREO:
									AudioFormat.CHANNEL_IN_MONO,
								bits16?
										AudioFormat.ENCODING_PCM_16BIT:
											AudioFormat.ENCODING_PCM_8BIT);
								
					prg.innards.util.log.Log.println("**MIN BUFFER SIZE***"+minSize+" vs:"+hardwareBufferSize);
				
				while(!released){
					
					androidBuffer.position(0);
					androidBuffer.limit(androidBuffer.capacity());
					
					int read = audioRecord.read(androidBuffer, androidBuffer.capacity());
					
					// These two error codes end the capture thread by throwing. Any other negative
					// result just skips to the next read.
					if(read==AudioRecord.ERROR_BAD_VALUE)
						throw new Error("Illegal indices? pos:"+androidBuffer.position()+" limit:"+androidBuffer.limit());
					
					if(read==AudioRecord.ERROR_INVALID_OPERATION)
						throw new Error("AudioRecord - Device not initialized?");
					
					if(read<0)
						continue;
					
										
					// Sets position and limit to frame exactly the bytes just read, so the put
					// below copies those bytes and no more.
					androidBuffer.position(0);
					androidBuffer.limit(read);
					
					synchronized(clientBuffer){	
						// If this chunk would not fit, all buffered audio is dropped, not only the
						// oldest part.
						if(clientBuffer.remaining()<read){
							prg.innards.util.log.Log.println("Error, no one draining mic-buffer fast enough! clearing buffer.");
							clientBuffer.position(0);
							clientBuffer.limit(clientBuffer.capacity());
						}
						
						clientBuffer.put(androidBuffer);
					}
					
					
				
				}
				audioRecord.stop();
				audioRecord.release();
			}
		}).start();
		
	}
	
	/**
	 * Ends capture and frees the microphone; getAudio then returns only what is already buffered.
	 */
	public void release(){
		released = true;
	}
	
	public int getAudio(ByteBuffer intoHere){
		int numRead = 0;
		// Sets the caller's buffer to little-endian as a side effect. Returns 0 without copying
		// anything when no audio is buffered.
		intoHere.order(ByteOrder.LITTLE_ENDIAN);
		synchronized(clientBuffer){
			
			if(clientBuffer.position()>0){
				
				int activeSpace =intoHere.limit() - intoHere.position();
				int haveAvailable = clientBuffer.position();
				
				// Example: with 1000 bytes buffered and 600 bytes of room in intoHere, 600 bytes
				// are copied and 600 is returned.
				int amtToTransfer = Math.min(activeSpace, haveAvailable);
				numRead = amtToTransfer;
				
				//copy into
				clientBuffer.limit(amtToTransfer);
				clientBuffer.position(0);
				intoHere.put(clientBuffer);
				
				if(activeSpace<haveAvailable){
					prg.innards.util.log.Log.println("Buffer passed in to AndroidMic was smaller than available audio this time (by "+(haveAvailable-activeSpace)+"!  Saving some audio for next time");
					
					//return leftover to clientBuffer
					clientBuffer.position(activeSpace);
					clientBuffer.limit(haveAvailable);
					// In the example, compact moves the remaining 400 bytes to the front and
					// leaves position at 400 and limit at capacity, which puts the buffer back in
					// write mode.
					clientBuffer.compact();
				}else{					
					//rewind and return
					clientBuffer.position(0);
					// Everything was copied, so the buffer is reset to empty in write mode.
					clientBuffer.limit(clientBuffer.capacity());
				}
			}
		}
		
		return numRead;
	}
}
