package prg.interfaces.software.audio;

import javax.sound.sampled.AudioFormat;

import prg.innards.input.datadispatcher.Data;

/**
 * Wraps one block of raw audio bytes together with the format needed to interpret them.
 */
public class AudioFrame extends Data
{
	/**
	 * Constructor
	 * 
	 * @param data
	 * @param format
	 */
	public AudioFrame(byte[] data,AudioFormat format)
	{
		// Every frame passes the same fixed label; the format travels with each frame.
		super("Audio data");
		this.data = data;
		this.format = format;
	}
	
	/**
	 * Audio data
	 */
	public byte[] data=null;
	
	/**
	 * The audio format for the data
	 */
	public AudioFormat format;
}
