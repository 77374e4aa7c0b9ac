package prg.research.creature.posegraph.base;

import java.util.Vector;

/**
 * A graph a motor system can search for routes.
 */
public interface iGraph {

	/**
	 * Clears route and fills it with the nodes from from to to, goal first. With from == to the
	 * route is [from].
	 * @return false, with route left empty, when to cannot be reached.
	 */
	boolean searchForRoute(Graph.Node from, Graph.Node to, Metric metric, Vector route);
}
