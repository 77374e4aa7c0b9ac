/*
 * Supplies a blend weight per transform node. Nodes whose names were given at construction all get
 * the one shared weight set through setWeight, and every other node gets zero. The alpha passes
 * through unchanged.
 */
package prg.research.motor.weight;

import java.util.HashSet;
import java.util.Set;

import prg.innards.graphics.Base.iTransform;
import prg.research.creature.posegraph.graphics.PerNodeRouteBlendWeightProvider;

public class PriorityBWP implements PerNodeRouteBlendWeightProvider {
	private Set<String> set;
	private float weight;
	public PriorityBWP(String[] nodesToRespect) {
		set=new HashSet<String>();
		for (String s:nodesToRespect) {
			set.add(s);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double provideWeight(iTransform tc,
			int i, double time, double fractionOfRoute,
			double fractionAlpha) {
		// Membership is by exact node name, and the weight stays zero until setWeight is called.
		if (set.contains(tc.getName()))
			return weight;
		return 0;
	}
	@Override
	public double manipulateAlpha(iTransform tc,
			int i, double time, double fractionOfRoute,
			double fractionAlpha) {
		return fractionAlpha;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public boolean contatins(String s) {
		return set.contains(s);
	}
}
