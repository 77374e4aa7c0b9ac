/*
 * Turns a single numeric viseme index into a ten-entry one-hot vector: every output entry is
 * cleared, then the entry at the index becomes 1.
 */
package prg.content.soro.alpha;

import prg.innards.Key;
import prg.innards.math.linalg.Vec;
import prg.research.creature.posegraph.general.adverbconverter.BaseAdverbConverter;

public class VisemeAdverbConverter extends BaseAdverbConverter {

	private static final long serialVersionUID = -2433330988093049119L;

	public VisemeAdverbConverter(String name, Key[] captureKeys, Key writeKey) {
		super(name, captureKeys, writeKey);
	}

	public int getInputSize() {
		return 1;
	}

	public int getOutputSize() {
		return 10;
	}
 
	/**
	 * The index is cast with (int), so 3.7 selects entry 3.
	 */
	@Override
	public void convert(Vec input, Vec output) {

		// clear it
		for (int j = 0; j < output.size(); j++)
			output.set(j, 0);

		// enable it
		output.set((int) input.get(0), 1);

	}
 
}
