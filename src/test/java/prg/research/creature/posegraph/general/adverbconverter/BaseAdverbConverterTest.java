/*
 * Checks how BaseAdverbConverter.get fills its input vector from values under its read keys in
 * working memory. It uses Copy, whose convert passes input through unchanged, so the slots read
 * show directly. A key that names a vector and is listed three times fills three slots in turn.
 * setIndexArray picks one element of a vector, followed by a plain number under another key.
 */
package prg.research.creature.posegraph.general.adverbconverter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.research.memory.WorkingMemory;

public class BaseAdverbConverterTest {

	/** passes its input through, one slot per read key. */
	static class Copy extends BaseAdverbConverter {
		/**
		 * Both the input and the output size equal the number of read keys, and the write key is
		 * always "copy out".
		 */
		Copy(Key... read) {
			super("copy", read, new Key("copy out"));
		}

		public void convert(Vec input, Vec output) {
			output.set(input);
		}

		public int getInputSize() {
			return readKeys.length;
		}

		public int getOutputSize() {
			return readKeys.length;
		}
	}

	/**
	 * The tolerance is 0 because the expected values are small whole numbers, which float and
	 * double hold exactly.
	 */
	static void assertRead(Vec read, double... expected) {
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], read.get(i), 0);
	}

	@Test
	public void aVectorUnderItsKeyThreeTimesFillsAllThreeSlots() {
		// as a pointat target is read
		Key target = new Key("pointat target");
		WorkingMemory.set(target, new Vec3(1, 2, 3));
		Vec read = new Vec(3);
		// One key listed three times reads elements 0, 1 and 2 of the same Vec3 in turn.
		new Copy(target, target, target).get(read);
		assertRead(read, 1, 2, 3);
	}

	@Test
	public void aVectorFollowedByAnotherKeyGivesTheElementItsIndexNames() {
		Key position = new Key("position"), level = new Key("level");
		WorkingMemory.set(position, new Vec3(1, 2, 3));
		WorkingMemory.set(level, 5f);
		Copy copy = new Copy(position, level);
		// Index 2 takes z (3) from position. Level's entry is -1, and its float 5 fills the second
		// slot.
		copy.setIndexArray(new int[] { 2, -1 });
		Vec read = new Vec(2);
		copy.get(read);
		assertRead(read, 3, 5);
	}
}
