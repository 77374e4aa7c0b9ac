package prg.research.creature.posegraph;

import prg.research.creature.posegraph.base.iGraph;

/**
 * A pose graph: a graph of pose nodes a motor system searches for routes. Graph implements it;
 * general.iPosegraph adds child topological views to it.
 */
public interface iPosegraph extends iGraph {
}
