package prg.content.tega.alpha.audio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public class AudioEnergyProcessor extends AudioProcessor {

	protected LinkedList<Float> energies = new LinkedList<Float>();
	protected LinkedList<Float> times = new LinkedList<Float>();
	protected int sampleIndex;
	protected float[] applyWindow;
	protected float windowCorrection = 1.0f;
	protected boolean doWindow = true;

	public static class EnergyData implements Serializable {
		static final long serialVersionUID = 426L;
		LinkedList<Float> energies = new LinkedList<Float>();
		LinkedList<Float> times = new LinkedList<Float>();
	}

	/**
	 * Extract the energy envelope from a wav file and optionally store for
	 * subsequent retrieval
	 * 
	 * @param fileIn
	 *            Input wave file name
	 * @param fileOut
	 *            optional output file for the serialized EnergyData object
	 * @return the extracted energy envelope, or null if no output file was given, the input
	 *         could not be read or the output could not be written
	 */
	public EnergyData processFile(String fileIn, String fileOut) {
		// Each update covers 20 ms, so at 44100 Hz handleFloats gets 882 frames per call.
		this.secondsToProcessPerUpdate = 0.02f;

		System.out.println("Processing " + fileIn + " to " + fileOut + ", sampling at " + this.secondsToProcessPerUpdate
				+ " windowing=" + doWindow);
		// new lists, as the EnergyData returned for the last file holds the old ones
		this.energies = new LinkedList<Float>();
		this.times = new LinkedList<Float>();
		// The window length is taken from the first buffer of each file, so it must be rebuilt for
		// every file.
		this.applyWindow = null;
		this.sampleIndex = 0;

		if (!super.selectAudio(fileIn))
			return null;
		if (!super.processAll())
			return null;

		if (fileOut != null) {
			// save results to file
			EnergyData ed = new EnergyData();
			ed.energies = this.energies;
			ed.times = this.times;
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileOut))) {
				oos.writeObject(ed);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return ed;
		} else {
			// if we're just processing without saving it, do we even need to run the
			// processAll()
			return null;
		}
	}

	/**
	 * Create a Hamming window so we can filter the sound before energy processing
	 * 
	 * @param numSamples
	 *            length of the window in samples
	 */
	protected void initWindow(int numSamples) {
		double pi = 4.0 * Math.atan(1.0);

		this.applyWindow = new float[numSamples];
		float windowSum = 0.0f;
		for (int i = 0; i < numSamples; i++) {
			// numSamples must be greater than 1; at 1 the divisor is zero and the value is NaN.
			this.applyWindow[i] = (float) (0.54 - 0.46 * Math.cos(2. * pi * i / (numSamples - 1)));
			windowSum += this.applyWindow[i] * this.applyWindow[i];
		}

		// This scales the windowed energy back to unwindowed levels. For 882 samples the sum of
		// squared weights is about 0.3974*882 - 0.39 = 350.1, giving a correction of about 2.52.
		this.windowCorrection = (float) numSamples / windowSum;
	}

	/**
	 * Compute the (average) sound energy of a buffer and record it with its time
	 * 
	 * @param samples
	 *            sample buffer
	 * @param channels
	 *            number of sound channels
	 * @param samplesPerSecond
	 *            How many samples per second
	 */
	@Override
	public void handleFloats(FloatBuffer samples, int channels, float samplesPerSecond) {
		// convert to mono first
		FloatBuffer asMono = FloatBuffer.allocate(samples.remaining() / channels);
		// This assumes the remaining count is a whole number of frames, with channel values
		// interleaved.
		for (int i = samples.position(); i < samples.limit(); i += channels) {
			float f = 0.0f;
			for (int c = 0; c < channels; c++) {
				f += samples.get(i + c);
			}
			f = f / (float) channels;
			asMono.put(f);
		}

		asMono.flip();

		if (this.doWindow) {
			if (this.applyWindow == null) {
				this.initWindow(asMono.limit());
			}

			for (int i = asMono.position(); i < asMono.limit(); i++) {
				asMono.put(i, asMono.get(i) * applyWindow[i]);
			}
		}

		float sum = 0;
		int count = 0;

		int numSamples = asMono.remaining();

		while (asMono.hasRemaining()) {
			float s = asMono.get();
			sum += (s * s);
			count++;
		}
		// This is the mean squared sample. An empty buffer gives 0/0, which is NaN.
		float e = sum / count * this.windowCorrection;

		this.energies.add(e);
		// The time is the start of this buffer in seconds. sampleIndex counts mono frames, so 882
		// frames at 44100 Hz advance it by 0.02 s.
		this.times.add(this.sampleIndex / samplesPerSecond);
		this.sampleIndex += numSamples;
	}
}
