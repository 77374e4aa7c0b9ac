package prg.research.creature.posegraph;

import java.util.Vector;

import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.iGraph;

/**
 * A pose graph: a graph of pose nodes a motor system searches for routes. Graph implements it;
 * general.iPosegraph adds child topological views to it.
 */
public interface iPosegraph extends iGraph {

	boolean searchForRoute(Graph.Node from, Graph.Node to, Metric metric, Vector route);
}
