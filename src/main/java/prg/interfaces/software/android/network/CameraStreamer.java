package prg.interfaces.software.android.network;

import zaltefen.platform.android.hardware.AndroidCamera;

import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * This is a specific helper class which will take frames from android cameras lying around and send them out to the specified interested parties.
 *
 * It is notified of available frames, copies the latest one into an internal byte[], and a background thread
 * splits that frame into line-chunked packets and sends them.
 */
public class CameraStreamer implements AndroidCamera.CameraDataListener {
    protected byte sendToModuleID;
    boolean sendColor;
    int linesPerPacket = 10;    //how many lines of the image to include per packet. No less than 1, please.
    char frameNumber = 0;         //frame ID
    int width, height;

    /**
     * Holds one frame; while dataReceived is true it is a frame not yet taken by the send thread.
     */
    byte[] latestData;
    boolean dataReceived = false;
	AndroidCamera camera;
    /**
     *
     * @param sendToModuleID Bot or remote app module we should be sending to
     * @param sendColor If true, send color info along with the frames. If false, just send the grayscale Y plane.
     */
    public CameraStreamer(AndroidCamera camera, byte sendToModuleID, boolean sendColor) {
    	this.sendToModuleID = sendToModuleID;
    	this.sendColor = sendColor;
		this.camera = camera;
		this.latestData = new byte[0];
        camera.addCameraDataListener(this);

		// Each color sub-packet carries two image lines that share one chroma row, so packets must
		// hold whole pairs of lines.
		if(sendColor && linesPerPacket % 2 != 0){
			throw new IllegalArgumentException("Lines Per Packet must be divisible by 2 if you're sending color!");
		}

        //then we make a new thread that keeps sending the latest received frame
        new Thread(new Runnable(){
            public void run() {

                // update routine
                while (true) {
                    try
                    {
                        byte[] d = null;
                        int w = 0, h = 0;
                        // The frame is taken and the flag cleared under the lock; once the flag is
                        // clear, acceptFrame may copy in the next frame.
                        synchronized(CameraStreamer.this){
                            if(dataReceived){
                                d = latestData;
                                w = width;
                                h = height;
                                latestData = new byte[d.length];
                                dataReceived = false;
                            }
                        }
                        if(d!=null){
                            sendFrame(d, w, h);
                        }
                        // Polling every 150 ms sends at most about six or seven frames per second,
                        // whatever the camera rate.
                        Thread.sleep(150);
                    }
                    catch(InterruptedException e) { e.printStackTrace(); }
                }

            }
        }).start();
    }

    public void acceptFrame(byte[] data, int width, int height) {
        synchronized (CameraStreamer.this){
            // Frames that arrive while one is still pending are dropped, not queued, and the
            // pending frame is kept.
            if(dataReceived){
                return;
            }
            else{
                // The array is reallocated only when the frame size changes.
                if(latestData.length != data.length){
                    latestData = new byte[data.length];
                }
                System.arraycopy(data, 0, latestData, 0, data.length);
                this.width = width;
                this.height = height;
                dataReceived = true;
            }
        }
    }


	/**
	 * Sends a frame.
	 *
	 * @param data The raw frame data, in a row-major ordered byte[]. Pixel A(l, p) is at index (l * width + p). The indexes from height*width on form the interleaved chroma plane, one row of it per two image lines.
     * @param width The width of each row.
     * @param height The height of each column.
	 */
	public void sendFrame(byte[] data, int width, int height) {
		IRCPSender sender = IRCPUDPManager.getSenderForID(sendToModuleID);
		if(sender != null) {

			if(sendColor){
				// Each outer pass sends one packet of linesPerPacket lines: with 10 lines, that is
				// 5 two-line sub-packets in color or 10 one-line sub-packets in grayscale.
				for(short lineNumber = 0; lineNumber < height; lineNumber+= linesPerPacket) {
					for(int s = 0; s < linesPerPacket; s+= 2) {
						sender.startSubPacket((byte) 49, (byte) 3);
						sender.write(frameNumber);
						// The header is frame number, first line index, color flag (1 or 0) and
						// width, each written as a 16-bit char.
						sender.write((char)(lineNumber + s));
						sender.write((char)1);
						sender.write((char)width);
						sender.write(data, (lineNumber + s)*width, width*2);
						// Example: with width 640 and height 480, lines 10 and 11 use chroma row
						// 5, starting at 307200 + 3200 = 310400, and width bytes are sent.
						sender.write(data, width*height + ((lineNumber + s)/2)*width, width);
						sender.finishSubPacket();
					}
					sender.finishPacketAndSend();
				}
			}

			else {
				for(short lineNumber = 0; lineNumber < height; lineNumber+= linesPerPacket) {
					for(int s = 0; s < linesPerPacket; s++) {
						sender.startSubPacket((byte) 49, (byte) 3);
						sender.write(frameNumber);
						sender.write((char)(lineNumber + s));
						sender.write((char)0);
						sender.write((char)width);
						sender.write(data, (lineNumber + s)*width, width);
						sender.finishSubPacket();
					}
					sender.finishPacketAndSend();
				}
			}
			// The char counter wraps from 65535 to 0. It only advances when a sender existed.
			frameNumber++;	//increment frame number
		}
	}

	
	
}
