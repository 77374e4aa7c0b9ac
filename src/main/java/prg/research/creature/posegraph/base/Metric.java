package prg.research.creature.posegraph.base;

import java.util.List;

/**
 * A distance between graph nodes and payloads.
 */
public interface Metric {

	/** the distance from node to a node carrying toPayload. */
	float distance(Graph.Node from, Object toPayload);

	/** the length of a path of Graph.Nodes, walked in list order. */
	float distance(List nodes);
}
