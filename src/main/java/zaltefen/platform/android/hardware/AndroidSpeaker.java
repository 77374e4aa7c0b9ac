/*
 * Plays raw PCM through a streaming AudioTrack fed from a circular buffer. Callers write samples
 * into that buffer, and the CircularBufferPushOut built in the constructor pops them and hands
 * them to AudioTrack.write. Only one of the two buffers is created, the one matching the sample
 * width, so each write overload throws an Error for the other width. The track starts playing at
 * once, before any data is written.
 */
package zaltefen.platform.android.hardware;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import zaltefen.core.buffer.CircularBuffer;
import zaltefen.core.buffer.CircularBufferPushOut;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class AndroidSpeaker {

	AudioTrack audioTrack;
	
	CircularBuffer<short[]> shortAudioBuffer;
	CircularBuffer<byte[]>  byteAudioBuffer;
	
	boolean stereo;
	boolean bits16;
	int sampleRateHZ;
	
	public AndroidSpeaker(){
		this(false, true,8000);
	}
	
	public AndroidSpeaker(boolean stereo,boolean bits16, int sampleRateHZ){
		this.stereo = stereo;
		this.bits16 = bits16;
		this.sampleRateHZ = sampleRateHZ;
		
		
		
		// The track's own buffer holds 0.5 s, for example 8000 bytes for mono 16-bit at 8000 Hz.
		audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				sampleRateHZ, 
				stereo? 
						AudioFormat.CHANNEL_OUT_STEREO:
							AudioFormat.CHANNEL_OUT_MONO,
						bits16? 
								AudioFormat.ENCODING_PCM_16BIT:
									AudioFormat.ENCODING_PCM_8BIT,
						AndroidMic.calculateBufferSize(stereo, bits16, sampleRateHZ, 0.5f),
						AudioTrack.MODE_STREAM);
		//start ready to write
		audioTrack.play();
		
		
		
		//circular buffer pushed out to the audio track
		if(bits16){
			// Capacity is counted in samples, not bytes: 400 ms of mono at 8000 Hz is 8000*1*0.4 =
			// 3200 shorts. The frame size is 2 for stereo, one sample per channel.
			shortAudioBuffer = 
					new CircularBuffer<short[]>(
							Math.round(sampleRateHZ * (stereo?2:1) * 0.4f),//400ms buffer
							short[].class)
							.setFrameSize( 
									stereo? 
											2:
										1);
			
			new CircularBufferPushOut<short[]>(shortAudioBuffer,400){
				@Override
				protected int pushNow(short[] popped) {
					// Returns what AudioTrack.write reports, which is the count written or a
					// negative error code.
					return audioTrack.write(popped, 0, popped.length);
				}
			};
					
		}else{
			byteAudioBuffer = 
					new CircularBuffer<byte[]>(
							Math.round(sampleRateHZ * (stereo?2:1) * 0.4f),//400ms buffer
							byte[].class)
							.setFrameSize( 
									stereo? 
											2:
										1);
			
			new CircularBufferPushOut<byte[]>(byteAudioBuffer,400){
				@Override
				protected int pushNow(byte[] popped) {
					return audioTrack.write(popped, 0, popped.length);
				}
			};
		}
	}
	
	
	public int write(short[] audioData,int sizeInShorts, boolean blockToWriteAll){
		if(!bits16) throw new Error("Cannot write 16bit shorts to 8bit audio stream");
		// blockToWriteAll chooses writeBlocking instead of write, and the result of either call is
		// returned unchanged.
		if(blockToWriteAll)
			return shortAudioBuffer.writeBlocking(audioData, 0, sizeInShorts);
		else
			return shortAudioBuffer.write(audioData, 0, sizeInShorts);
	}
	
	public int write(byte[] audioData,int sizeInBytes, boolean blockToWriteAll){
		if(bits16) throw new Error("Cannot write 8bit shorts to 16bit audio stream");
		if(blockToWriteAll)
			return byteAudioBuffer.writeBlocking(audioData, 0, sizeInBytes);
		else
			return byteAudioBuffer.write(audioData, 0, sizeInBytes);
	}
	
	public int write(ByteBuffer buff, boolean blockToWriteAll){
		if(bits16){
			// The short view takes its byte order from buff, so 16-bit samples are read in
			// whatever order buff is set to.
			ShortBuffer shortBuff = buff.asShortBuffer();
			if(shortBuff.hasArray()){
				return write(shortBuff.array(),shortBuff.limit(),blockToWriteAll);
			}else{
				// Without a backing array, the remaining shorts are copied out. This advances the
				// view's position but not buff's.
				short[] underlying = new short[shortBuff.limit()-shortBuff.position()];
				shortBuff.get(underlying);
				return write(underlying, underlying.length, blockToWriteAll);
			}
		}else{
			// The backing array is passed directly only when position is 0, because the write
			// methods always start at index 0. Otherwise the remaining bytes are copied, which
			// consumes them from buff.
			if(buff.hasArray() && buff.position()==0){
				return write(buff.array(),buff.limit(),blockToWriteAll);
			}else{
				byte[] underlying = new byte[buff.limit()-buff.position()];
				buff.get(underlying);
				return write(underlying, underlying.length, blockToWriteAll);				
			}
		}		
	}
	
	public int getSampleRateHZ(){
		return sampleRateHZ;
	}
}
