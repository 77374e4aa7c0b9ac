package prg.research.creature.posegraph.base.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Vector;

import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;

/**
 * Least-cost search along the edges of a pose graph. An edge costs the metric's distance from its
 * node to its child's payload. The remaining cost is not estimated, so hinted and modulated
 * metrics get their least-cost path too.
 */
public class AStarSearch {

	protected static class Entry implements Comparable<Entry> {
		Graph.Node node;
		double cost;
		long order;

		Entry(Graph.Node node, double cost, long order) {
			this.node = node;
			this.cost = cost;
			this.order = order;
		}

		public int compareTo(Entry o) {
			int c = Double.compare(cost, o.cost);
			if (c != 0) return c;
			return Long.compare(order, o.order);
		}
	}

	public AStarSearch() {
	}

	/**
	 * @return the least-cost path from start to the first node whose payload is goal (compared
	 *         by identity), goal first and start last; empty if no such node can be reached.
	 */
	public Vector search(Graph.Node start, Metric m, Object goal) {
		Map<Graph.Node, Double> best = new HashMap<Graph.Node, Double>();
		Map<Graph.Node, Graph.Node> cameFrom = new HashMap<Graph.Node, Graph.Node>();
		PriorityQueue<Entry> open = new PriorityQueue<Entry>();
		long order = 0;
		best.put(start, 0.0);
		open.add(new Entry(start, 0, order++));
		while (!open.isEmpty()) {
			Entry e = open.poll();
			if (e.cost > best.get(e.node)) continue; // stale entry
			if (e.node.getPayload() == goal) {
				Vector path = new Vector();
				for (Graph.Node n = e.node; n != null; n = cameFrom.get(n)) {
					path.add(n);
				}
				return path;
			}
			for (Iterator it = e.node.getChildrenIterator(); it.hasNext();) {
				Graph.Node child = (Graph.Node) it.next();
				double cost = e.cost + m.distance(e.node, child.getPayload());
				Double known = best.get(child);
				if (known == null || cost < known) {
					best.put(child, cost);
					cameFrom.put(child, e.node);
					open.add(new Entry(child, cost, order++));
				}
			}
		}
		return new Vector();
	}
}
