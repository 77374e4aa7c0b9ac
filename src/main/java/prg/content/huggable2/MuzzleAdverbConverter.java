/*
 * Maps one input to two complementary weights: the input is clamped to [0, 1] as alpha, and the
 * outputs are 1 - alpha and alpha.
 */
package prg.content.huggable2;

import prg.innards.Key;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.Vec;
import prg.research.creature.posegraph.general.adverbconverter.BaseAdverbConverter;

public class MuzzleAdverbConverter extends BaseAdverbConverter
{
	private static final long serialVersionUID = -2433330988093049119L;

	public MuzzleAdverbConverter(String name, Key[] read, Key write)
	{
		super(name, read, write);
	}
	
	@Override
	public void convert(Vec in, Vec out)
	{
		// An input of 1.4 clamps to 1, giving outputs 0 and 1.
		float alpha  = (float) BaseMath.clamp(in.get(0), 0.0, 1.0);
		out.set(0, 1 - alpha);
		out.set(1, alpha);
	}

	@Override
	public int getInputSize() { return 1; }
	@Override
	public int getOutputSize() { return 2; }
}
