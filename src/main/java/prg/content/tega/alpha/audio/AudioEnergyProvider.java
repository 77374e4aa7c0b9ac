package prg.content.tega.alpha.audio;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import prg.innards.graphics.animation.MonotonicSampledData;
import prg.innards.signal.filter.DampedChangeLimiter;

/**
 * Among other things this has a method to retrieve energy values at different
 * points in time based on some filtering and shifting so the delivery of energy
 * input to animation can be better timed.
 */
public class AudioEnergyProvider {

	protected MonotonicSampledData times;
	protected float values[];
	protected long startTime;
	protected DampedChangeLimiter filter;
	protected float leadBy = 0.5f;
	protected float audioScale = 9.0f;

	/**
	 * Instantiates a new audio energy provider.
	 * 
	 * @param energyFilePath the file path to previously processed audio energy
	 *                       file (AudioEnergyProcessor.EnergyData)
	 */
	public AudioEnergyProvider(String energyFilePath) {
		// smooth the energy output; the filter starts at zero
		this.filter = new DampedChangeLimiter(100.0f, 0.005f);
		// This primes the filter with silence so the first outputs ramp up from zero.
		this.filter.filter(0.0f);

		// If reading fails, the constructor throws, so no provider without data is made.
		try {
			AudioEnergyProcessor.EnergyData ed;
			try (FileInputStream fis = new FileInputStream(energyFilePath);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				ed = (AudioEnergyProcessor.EnergyData) ois.readObject();
			}

			double timesArray[] = new double[ed.times.size()];
			int i = 0;
			for (float f : ed.times) {
				double time = f;
				timesArray[i++] = time;
			}

			this.times = new MonotonicSampledData(timesArray);

			this.values = new float[ed.energies.size()];
			i = 0;
			for (float f : ed.energies) {
				float e = f;
				this.values[i++] = e;
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't read the audio energy file " + energyFilePath, e);
		}

	}

	public float energyAtTime(float time) {
		// Times at or outside the first and last recorded keys give silence.
		if ((time <= this.times.getFirstKey()) || (time >= this.times.getLastKey())) {
			return 0.0f;
		}

		// This is a step lookup: the energy of the sample at the left index is used, with no
		// interpolation.
		int leftIndex = this.times.getLeftIndex(time);

		// I don't think this should (validly) happen -- we only call this (so far) from
		// getEnergyBasedOnElapsedTime in the case that audio is playing
		if (leftIndex < 0) {
			return 0.0f;
		}

		if (leftIndex >= this.values.length) {
			return 0.0f;
		}

		return this.audioScale * this.values[leftIndex];
	}

	public void start() {
		// Call this when playback begins; until then startTime is 0 and elapsed time is measured
		// from the epoch.
		this.startTime = System.currentTimeMillis();
	}

	public float getEnergyBasedOnElapsedTime() {
		long curTime = System.currentTimeMillis();
		float seconds = (float) (curTime - this.startTime) / 1000.0f;
		// leadBy reads the envelope 0.5 s ahead so the animation runs ahead of the sound.
		float v = this.audioScale * this.energyAtTime(seconds + leadBy);

		if (this.filter != null) {
			v = this.filter.filter(v);
		}
		return v;
	}

	public boolean finished() {
		// are we done?
		long curTime = System.currentTimeMillis();
		float seconds = (float) (curTime - this.startTime) / 1000.0f;

		// Unlike getEnergyBasedOnElapsedTime, this compares the elapsed time without leadBy.
		if (seconds > this.times.getLastKey()) {
			return true;
		} else {
			return false;
		}
	}
}
