/*
 * Checks Graph.searchForRoute on a four-node chain with a shortcut from the first node to the
 * last. SquareMetric prices a step by the square of the payload difference, so the cheapest route
 * wins, not the one with the fewest edges. One route vector is reused across three searches: a
 * found route comes back goal first, a start equal to the goal gives just that node, and no route
 * leaves the vector empty.
 */
package prg.research.creature.posegraph.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class GraphTest {

	/** a step from payload a to payload b costs (b - a) squared, so short steps are cheaper. */
	static class SquareMetric implements Metric {
		/**
		 * From payload 0 to 3 this gives 9; each step of 1 along the chain gives 1.
		 */
		public float distance(Graph.Node from, Object to) {
			float d = (Integer) to - (Integer) from.getPayload();
			return d * d;
		}

		/**
		 * Sums the step costs between consecutive nodes: for payloads 0, 1, 2, 3 that is 1 + 1 + 1
		 * = 3.
		 */
		public float distance(List nodes) {
			float sum = 0;
			for (int i = 1; i < nodes.size(); i++) sum += distance((Graph.Node) nodes.get(i - 1), ((Graph.Node) nodes.get(i)).getPayload());
			return sum;
		}
	}

	@Test
	public void searchForRouteGivesTheCheapestPathGoalFirst() {
		Graph g = new Graph("test");
		Graph.BaseNode[] n = new Graph.BaseNode[4];
		for (int i = 0; i < 4; i++) {
			// Nodes are inner instances of g, built with g.new, and each is added to g as well as
			// linked below another node.
			n[i] = g.new BaseNode(i);
			g.addChild(n[i]);
		}
		n[0].addChild(n[1]);
		n[1].addChild(n[2]);
		n[2].addChild(n[3]);
		n[0].addChild(n[3]); // direct, but costs 9 against 3 along the chain
		Vector route = new Vector();

		// The same vector is passed each time; the asserts show it holds only the latest search's
		// route, never leftovers from the one before.
		assertTrue(g.searchForRoute(n[0], n[3], new SquareMetric(), route));
		assertEquals(Arrays.asList(n[3], n[2], n[1], n[0]), route);

		assertTrue(g.searchForRoute(n[2], n[2], new SquareMetric(), route));
		assertEquals(Arrays.asList(n[2]), route);

		assertFalse("no edge leads back", g.searchForRoute(n[3], n[0], new SquareMetric(), route));
		assertTrue(route.isEmpty());
	}
}
