package prg.content.huggable2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.apache.commons.logging.Log;
import org.ros.concurrent.CancellableLoop;
import org.ros.node.ConnectedNode;
import org.ros.node.topic.Publisher;

/**
 * Interfaces with microphone
 * Publishes microphone data into Strings.
 * This class also interfaces with the Android library
 * AudioRecord, which is used to extract data from the microphone.
 *
 */
public class ROSAndroidMicPublisher {

/*Variables needed*/
private ConnectedNode connectedNode;
private String topic_name;
    
    
/*Audio setup - hardcoded*/
private static final int RECORDER_SAMPLERATE = 16000;
private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

/**
 * Stays null until the loop's setup finds a positive buffer size; shutdown() dereferences it
 * without a check.
 */
public AudioRecord recorder = null;

//constructors
public ROSAndroidMicPublisher(ConnectedNode cn){
	// Topic used when none is given.
	this(cn,"android_audio");
}

public ROSAndroidMicPublisher(ConnectedNode cn, String topic){
	  connectedNode = cn;
	  topic_name = topic;
}



// Conversion of short to byte
private byte[] short2byte(short[] sData) {
    int shortArrsize = sData.length;
    byte[] bytes = new byte[shortArrsize * 2];

    for (int i = 0; i < shortArrsize; i++) {
        bytes[i * 2] = (byte) (sData[i] & 0x00FF);
        bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
        sData[i] = 0;
    }
    return bytes;
}

// Conversion of short to string
private String short2string(short[] data){
	int shortArrsize = data.length;
	String str = "";
	
	for (int i = 0; i < shortArrsize; i++){
		str += String.format("%02x", (byte) (data[i] & 0x00FF));
		str += String.format("%02x", (byte) (data[i] >> 8));
	}
	return str;
}

/**
 * Extract a data buffer from a given recorder
 * 
 * @param recorder
 * @param data buffer to store the audio data
 * @return String containing the data
 */
public String getRecording(AudioRecord recorder, short[] data){
		// The whole buffer is converted whatever read() returns, so the string is always
		// data.length * 4 characters.
		recorder.read(data,0,data.length);

	return short2string(data);
}
	
/**
 * Starts recording and publishing data from microphone
 * into a String.
 */
public void startPublishing() {
		
	final Log log = connectedNode.getLog();
	final Publisher<std_msgs.String> publisher =
		connectedNode.newPublisher(topic_name, "std_msgs/String"); 
	
	// This CancellableLoop will be canceled automatically when the node shuts
	// down.
	connectedNode.executeCancellableLoop(new CancellableLoop() {
		private int bufferSize = 0;
		private short sData[] = null;
		// One message object is reused for every publish; its data is replaced before each send.
		std_msgs.String pub_str = publisher.newMessage();
			
		@Override
		protected void setup() {
				// The size is in bytes and is not positive when the format is unsupported.
				bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
				
				if (bufferSize > 0)
				{
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
										   RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
					

					int status = recorder.getState();
		            if(status == AudioRecord.STATE_INITIALIZED)
		            {
		            	log.info("Initialized"+bufferSize);
		            }
		            else
		            {
		            	log.info("Not Initialized i="+RECORDER_SAMPLERATE);
		            }

				}
				
	            // 16-bit samples take two bytes each. For example, 1280 bytes gives 640 samples,
	            // which is 40 ms at 16000 Hz.
	            sData = new short[bufferSize/2]; 

		}
		
		@Override
		protected void loop() throws InterruptedException {
			
			// Each pass reads one buffer and publishes it as one hex string.
			recorder.startRecording();
			//is set after each get
			pub_str.setData(getRecording(recorder, sData));
			publisher.publish(pub_str);
			
			System.out.println("mic audio: audiod data published!");
			
			} //end loop
		}); //end cancellable loop

	}

	/**
	 * Stop comes before release; after release this recorder cannot be used again.
	 */
	public void shutdown(){ recorder.stop();
							recorder.release();
						  }

} //end class
