/*
 * Declares a named vector provider that converts an input Vec into an output Vec of fixed sizes.
 * It can be activated, applied and deactivated, and gives a preferred minimum and maximum for each
 * input axis.
 */
package prg.research.creature.posegraph.general.adverbconverter;

import prg.innards.iNamedObject;
import prg.innards.math.linalg.Vec;
import prg.innards.provider.iVectorProvider;

public interface AdvancedAdverbConverter extends iVectorProvider, iNamedObject {

	void convert(Vec input, Vec output);

	void apply();

	void activate();

	void deactivate();

	int getInputSize();

	int getOutputSize();

	double getPreferedInputMin(int i);

	double getPreferedInputMax(int i);

}
