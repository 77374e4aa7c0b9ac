/*
 * Turns a single viseme index into a one-hot vector of 10 entries.
 */
package prg.content.tega.alpha;

import prg.innards.Key;
import prg.innards.math.linalg.Vec;
import prg.research.creature.posegraph.general.adverbconverter.BaseAdverbConverter;

public class VisemeAdverbConverter extends BaseAdverbConverter 
{
	private static final long serialVersionUID = -2433330988093049119L;

	public VisemeAdverbConverter(String name, Key[] readKeys, Key writeKey)
	{
		super(name, readKeys, writeKey);
	}

	@Override
	public void convert(Vec from, Vec to)
	{
		for (int i = 0; i < to.size(); i++)
		{
			to.set(i, 0.0f);
		}
		// The first input is truncated to an index: 3.7 sets entry 3 to 1. It must lie in 0..9 to
		// fit the output size.
		to.set((int) from.get(0), 1.0f);
	}

	@Override
	public int getInputSize()
	{
		return 1;
	}

	@Override
	public int getOutputSize()
	{
		return 10;
	}
}
