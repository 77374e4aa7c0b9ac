package prg.research.creature.posegraph.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import prg.innards.NamedGroup;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.util.AStarSearch;
import prg.research.creature.posegraph.iPosegraph;

/**
 * A directed motion graph. Its children are its nodes; a node's children are the nodes it has an
 * edge to, and its payload is the pose it stands for. The graph has cycles, so it must not be
 * walked with a recursive traversal.
 */
public class Graph extends NamedGroup implements iPosegraph, Serializable {

	private static final long serialVersionUID = 2918473650982367701L;

	/**
	 * A node of the graph: a payload and the edges to its children.
	 */
	public interface Node extends iNamedGroup {

		Object getPayload();

		/** @return a count that changes whenever the node's payload changes. */
		int getModificationCount();

		boolean hasChild(iNamedObject child);
	}

	/**
	 * A value per node, for findMinimum.
	 */
	public interface Function {
		double function(Graph.Node node);
	}

	/**
	 * A payload that copies itself when its graph is duplicated.
	 */
	public interface Duplicate {
		Object duplicate();

		/**
		 * Called on the copy once every payload is copied, with the payload it was copied from and
		 * the map from old payloads to new ones.
		 */
		void rewireDuplicate(Object copyMe, Map oldToNew);
	}

	/**
	 * A node holding a payload and the label of the program it was made for.
	 */
	public class BaseNode extends NamedGroup implements Node, Serializable {

		private static final long serialVersionUID = -1850457273940712213L;

		protected Object payload;
		protected String label;

		public BaseNode(Object payload) {
			super("node" + (nodeCount++));
			this.payload = payload;
		}

		public Object getPayload() {
			return payload;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * The payload is fixed, so distances cached from this node (and the hints among them) stay
		 * valid when edges are added.
		 */
		public int getModificationCount() {
			return 0;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String toString() {
			return label + ":" + getName();
		}
	}

	protected int nodeCount = 0;

	/**
	 * Old node to new node, from the last duplicate() of this graph.
	 */
	protected transient Map<Node, Node> duplicationMap = new HashMap<Node, Node>();

	public Graph() {
		this("graph");
	}

	public Graph(String name) {
		super(name);
	}

	public boolean searchForRoute(Node from, Node to, Metric metric, Vector route) {
		route.clear();
		route.addAll(new AStarSearch().search(from, metric, to.getPayload()));
		return !route.isEmpty();
	}

	/**
	 * @return every node that is in the graph or can be reached from one that is.
	 */
	public Collection getClosure() {
		Set<Node> seen = new LinkedHashSet<Node>();
		LinkedList<Node> open = new LinkedList<Node>();
		for (iNamedObject o : getChildrenList()) {
			if (seen.add((Node) o)) open.add((Node) o);
		}
		while (!open.isEmpty()) {
			Node n = open.removeFirst();
			for (Iterator it = n.getChildrenIterator(); it.hasNext();) {
				Node c = (Node) it.next();
				if (seen.add(c)) open.add(c);
			}
		}
		return seen;
	}

	/**
	 * @return the parts of the graph that are not joined by any edge, whichever its direction: a
	 *         List of Lists of nodes.
	 */
	public List getSeperateDomainsList() {
		Collection all = getClosure();
		// edges both ways
		Map<Node, List<Node>> neighbours = new IdentityHashMap<Node, List<Node>>();
		for (Object o : all) neighbours.put((Node) o, new ArrayList<Node>());
		for (Object o : all) {
			Node n = (Node) o;
			for (Iterator it = n.getChildrenIterator(); it.hasNext();) {
				Node c = (Node) it.next();
				neighbours.get(n).add(c);
				neighbours.get(c).add(n);
			}
		}
		List<List<Node>> domains = new ArrayList<List<Node>>();
		Set<Node> placed = new LinkedHashSet<Node>();
		for (Object o : all) {
			Node start = (Node) o;
			if (placed.contains(start)) continue;
			List<Node> domain = new ArrayList<Node>();
			LinkedList<Node> open = new LinkedList<Node>();
			open.add(start);
			placed.add(start);
			while (!open.isEmpty()) {
				Node n = open.removeFirst();
				domain.add(n);
				for (Node c : neighbours.get(n)) {
					if (placed.add(c)) open.add(c);
				}
			}
			domains.add(domain);
		}
		return domains;
	}

	/**
	 * @return the node of the graph with the smallest value of f (the first of equals), or null
	 *         if no value is below infinity.
	 */
	public Node findMinimum(Function f) {
		Node best = null;
		double bestValue = Double.POSITIVE_INFINITY;
		for (iNamedObject o : getChildrenList()) {
			double v = f.function((Node) o);
			if (v < bestValue) {
				bestValue = v;
				best = (Node) o;
			}
		}
		return best;
	}

	/**
	 * Copies the nodes and edges of this graph into into. Payloads that are Duplicate are copied,
	 * others are shared. Afterwards getDuplicationMap maps each node here to its copy.
	 */
	public void duplicate(Graph into) {
		duplicationMap = new HashMap<Node, Node>();
		Map<Object, Object> payloadOldToNew = new IdentityHashMap<Object, Object>();
		Collection all = getClosure();
		for (Object o : all) {
			Node old = (Node) o;
			Object payload = old.getPayload();
			Object newPayload = payload;
			if (payload instanceof Duplicate) {
				newPayload = ((Duplicate) payload).duplicate();
			}
			payloadOldToNew.put(payload, newPayload);
			BaseNode copy = into.new BaseNode(newPayload);
			if (old instanceof BaseNode) copy.setLabel(((BaseNode) old).getLabel());
			duplicationMap.put(old, copy);
		}
		for (Object o : all) {
			Object payload = ((Node) o).getPayload();
			Object newPayload = payloadOldToNew.get(payload);
			if (newPayload != payload && newPayload instanceof Duplicate) {
				((Duplicate) newPayload).rewireDuplicate(payload, payloadOldToNew);
			}
		}
		for (Object o : all) {
			Node old = (Node) o;
			Node copy = duplicationMap.get(old);
			for (Iterator it = old.getChildrenIterator(); it.hasNext();) {
				copy.addChild(duplicationMap.get(it.next()));
			}
		}
		for (iNamedObject o : getChildrenList()) {
			into.addChild(duplicationMap.get(o));
		}
	}

	/**
	 * @return the copy of old made by the last duplicate(), or null.
	 */
	public Node getDuplicationMap(Node old) {
		if (duplicationMap == null) return null;
		return duplicationMap.get(old);
	}

	/**
	 * Logs every node reachable from root once, with the nodes it has edges to.
	 */
	public static void printHeirarchy(Node root) {
		Set<Node> seen = new LinkedHashSet<Node>();
		LinkedList<Node> open = new LinkedList<Node>();
		open.add(root);
		seen.add(root);
		while (!open.isEmpty()) {
			Node n = open.removeFirst();
			StringBuffer line = new StringBuffer(" " + n + " ->");
			for (Iterator it = n.getChildrenIterator(); it.hasNext();) {
				Node c = (Node) it.next();
				line.append(" " + c);
				if (seen.add(c)) open.add(c);
			}
			Log.println(line.toString());
		}
	}
}
