/*
 * Stand-in for dk.lego.devicesdk.services.PiezoTonePlayer of the LEGO device SDK (WeDo 2.0), which
 * no package registry serves: the hub's tone player. It records the tones it was told to play, in
 * order, until stopPlaying() clears them.
 */
package dk.lego.devicesdk.services;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PiezoTonePlayer extends LegoService {

	private final List<int[]> tones = new CopyOnWriteArrayList<int[]>();

	public PiezoTonePlayer(int port) {
		super(port);
	}

	public void playFrequency(int frequency, int milliseconds) {
		tones.add(new int[] { frequency, milliseconds });
		report("plays " + frequency + " Hz for " + milliseconds + " ms");
	}

	public void stopPlaying() {
		tones.clear();
		report("stops");
	}

	/** The tones played since the last stop, each {frequency, milliseconds}. */
	public List<int[]> getTones() {
		return tones;
	}
}
