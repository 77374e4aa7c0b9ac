/*
 * Loads an energy file written by AudioEnergyProcessor into a time array and a parallel array of
 * energies, and looks up the energy at a moment of playback. start() sets the wall-clock origin
 * that getEnergyBasedOnElapsedTime and finished measure from; before it is called the origin is 0,
 * so the lookup yields 0 and finished is true. The elapsed-time lookup reads leadBy seconds ahead
 * and passes the result through the change limiter.
 */
package prg.content.soro.alpha.audio;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import prg.innards.graphics.animation.MonotonicSampledData;
import prg.innards.signal.filter.DampedChangeLimiter;

public class AudioEnergyProvider {

	protected MonotonicSampledData times;
	protected float[]              values;
	protected long                 startTime;
	protected DampedChangeLimiter  filter;
	protected float                leadBy = 0.5f;             // Seconds to lead by
	protected float                audioScale = 9;

	public AudioEnergyProvider(String energyFilePath) {

		filter = new DampedChangeLimiter(100, 0.005f);
		// Feeds a first 0 to the limiter before any energy value reaches it.
		filter.filter(0);

		try {

			FileInputStream  fis = new FileInputStream(energyFilePath);
			AudioEnergyProcessor.EnergyData ed;
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				ed = (AudioEnergyProcessor.EnergyData) ois.readObject();
				ois.close();
			}
			finally {
				fis.close();
			}

			double[] timesArray = new double[ed.times.size()];
			int i = 0;
			for( Float f : ed.times ) {
				double time = f;
				timesArray[i++] = time;
			}
			times = new MonotonicSampledData(timesArray);

			values = new float[ed.energies.size()];
			i = 0;
			for( Float f : ed.energies ) {
				float e = f;
				values[i++] = e;
			}
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Can't read the audio energy file " + energyFilePath, e);
		}
	}

	// This function checks keys outside its range and returns 0 for those
	public float energyAtTime(float time) {
		// The first key is 0 for data from AudioEnergyProcessor, so the first chunk's energy is
		// never returned.
		if (time <= times.getFirstKey() || time >= times.getLastKey()) return 0.0f;
		int leftIndex = times.getLeftIndex(time);

		if( leftIndex < 0 ) {
			return 0;
		}

		if( leftIndex >= values.length ) {
			return 0;
		}

		return audioScale * values[leftIndex];
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public float getEnergyBasedOnElapsedTime() {

		long  curTime = System.currentTimeMillis();
		float seconds = (float)(curTime - startTime) / 1000.0f;

		// With audioScale 9 this is 81 times the stored energy, as energyAtTime has already scaled
		// it once.
		float v = audioScale * energyAtTime( seconds+leadBy );
		if( filter != null ) {
			v = filter.filter(v);
		}
		return v;
	}

	public boolean finished() {
		long  curTime = System.currentTimeMillis();
		float seconds = (float)(curTime - startTime) / 1000.0f;
		// Compared without leadBy, so this turns true about half a second after lookups start
		// returning 0.
		if( seconds > times.getLastKey() ) {
			return true;
		}
		return false;
	}

}
