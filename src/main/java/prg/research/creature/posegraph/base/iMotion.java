package prg.research.creature.posegraph.base;

import prg.innards.iNamedGroup;

/**
 * A pose payload of a graph node, carrying named labels (such as effector positions).
 */
public interface iMotion extends iNamedGroup {

	Object getLabel(String name);

	void setLabel(String name, Object value);
}
