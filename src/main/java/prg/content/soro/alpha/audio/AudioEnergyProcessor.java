package prg.content.soro.alpha.audio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public class AudioEnergyProcessor extends AudioProcessor {

	protected LinkedList<Float> energies = new LinkedList<Float>();
	protected LinkedList<Float> times    = new LinkedList<Float>();

	protected int               sampleIndex;
	protected float[]           applyWindow;
	protected float     windowCorrection = 1.0f;
	protected boolean               doWindow = true;

	public AudioEnergyProcessor() {

	}

	public static class EnergyData implements Serializable {
		static final long serialVersionUID = 426L;
		LinkedList<Float> energies = new LinkedList<Float>();
		LinkedList<Float> times    = new LinkedList<Float>();
	}

	public EnergyData processFile(String fileIn,String fileOut) {

		// One energy value per 20 ms of audio, overriding the base class default of 10 ms.
		secondsToProcessPerUpdate = 0.02f;
		System.out.println("Processing "+fileIn+" to "+fileOut+", sampling at "+secondsToProcessPerUpdate+" windowing="+doWindow);

		// State is reset here so one processor can be reused across files: new lists, as the
		// EnergyData returned for the last file holds the old ones. Clearing applyWindow makes the
		// window get rebuilt for the new file's chunk length.
		energies = new LinkedList<Float>();
		times = new LinkedList<Float>();
		applyWindow = null;
		sampleIndex = 0;

		if (!super.selectAudio(fileIn))
			return null;
		if (!super.processAll())
			return null;

		if ( fileOut != null ) {

			EnergyData ed = new EnergyData();
			ed.energies = energies;
			ed.times    = times;

			try( ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileOut)) ) {
				oos.writeObject(ed);
			}
			catch( IOException e ) {
				e.printStackTrace();
				return null;
			}

			// Data is only returned when it was also written. A null fileOut, or an input that
			// cannot be read, yields null.
			return ed;
		}

		return null;
	}

	// Hamming window, with a correction factor to restore the average power gain
	protected void initWindow(int numSamples) {
		double pi = Math.atan(1) * 4;

		applyWindow = new float[numSamples];
		float windowSum = 0;
		for (int i = 0; i < numSamples; i++) {
			applyWindow[i] = (float) (0.54 - 0.46 * Math.cos(2 * pi * i / (numSamples - 1)));
			windowSum += applyWindow[i] * applyWindow[i];
		}

		// The mean squared Hamming weight is about 0.40, so for long chunks the correction is about 2.52.
		// This keeps windowed energy comparable to unwindowed energy.
		windowCorrection = numSamples / windowSum;
	}

	@Override
	public void handleFloats(FloatBuffer samples, int channels, float samplesPerSecond) {

		// The channels are averaged into one mono value per frame.
		FloatBuffer asMono       = FloatBuffer.allocate(samples.remaining()/channels);

		for( int i = samples.position();i < samples.limit(); i+=channels ) {

			float f = 0;
			for( int c = 0; c < channels; c++ ) {
				f += samples.get(i+c);
			}
			f /= channels;
			asMono.put(f);
		}
		asMono.flip();

		if (doWindow) {
			// The window is sized once from the first chunk of a file, and later chunks reuse it.
			if (applyWindow == null) {
				initWindow(asMono.limit());
			}
			for (int i = asMono.position(); i < asMono.limit(); i++) {
				asMono.put(i,asMono.get(i) * applyWindow[i]);
			}
		}

		float sum        = 0;
		int   count      = 0;
		int   numSamples = asMono.remaining();
		while( asMono.hasRemaining() ) {
			float s        = asMono.get();
			sum += s * s;
			count++;
		}

		// This is the mean square of the chunk, scaled back up for the window's attenuation.
		float e = (sum/count) * windowCorrection;

		energies.add(e);
		// The time is the start of this chunk in seconds. For example, at 44100 Hz with 882-sample
		// chunks, the second entry is at 0.02 s.
		times.add( sampleIndex / samplesPerSecond );

		sampleIndex += numSamples;

	}
}
