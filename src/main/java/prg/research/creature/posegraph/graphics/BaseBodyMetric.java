package prg.research.creature.posegraph.graphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import prg.innards.provider.iFloatProvider;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;

/**
 * A metric over BodyPose payloads. The subclass distance is cached per pose pair and scaled by a
 * per-node modulation and a per-edge product of domain providers.
 */
public abstract class BaseBodyMetric implements Metric {
	boolean invalidateBlendedCaches;
	public BaseBodyMetric(boolean invalidateBlendedCaches){
		this.invalidateBlendedCaches = invalidateBlendedCaches;
	}
	public BaseBodyMetric(){
		this(false);
	}

	/**
	 * this is a hash map that uses the <code>BodyPose</code> as a key and returns a
	 * <code>CacheRecord</code> of precalculated distances to other poses.
	 */
	private HashMap _distance_cache = new HashMap();
	/** this is a hash map that uses the node as a key and returns the modulation factor */
	HashMap _modulation_cache = new HashMap();

	private HashMap _edge_domain_cache = new HashMap();
	private Vector domainProviders = new Vector();

	public float distance(Graph.Node node1, Object node2) {
		BodyPose pose1 = (BodyPose) node1.getPayload();
		BodyPose pose2 = (BodyPose) node2;

		boolean doCache = true;
		// With the flag set, distances involving blended poses are never cached and are recomputed
		// on every call.
		if(invalidateBlendedCaches && (pose1 instanceof BlendedBodyPose || pose2 instanceof BlendedBodyPose))doCache = false;		
		CacheRecord cache = null;
		Double cachedDistance;
		if(doCache){
			cache = (CacheRecord) _distance_cache.get(pose1);
			// The count is stored only when the record is created. This method never compares it;
			// only addHint clears a stale record.
			int modCount = node1.getModificationCount();

			if (cache == null) {
				_distance_cache.put(pose1, (cache = new CacheRecord(modCount)));
			}

			cachedDistance = (Double) cache.to.get(pose2);
		}else{
			cachedDistance = null;
			cache = null;
		}
		// Modulation is keyed by the source node, not its pose, and defaults to 1.
		Double modulation = (Double) _modulation_cache.get(node1);
		double modulationFactor = 1;
		if (modulation != null) {
			modulationFactor = modulation.doubleValue();
		}

		if (cachedDistance == null) {
			cachedDistance = new Double(_distance(pose1, pose2));
			if(doCache)cache.to.put(pose2, new Double(cachedDistance.doubleValue()));
		}
		double edgeModulation = getEdgeModulation(node1, node2);
		// For example, a cached 2.0, a node modulation of 0.5 and an edge product of 3.0 give 3.0.
		return (float) (cachedDistance.doubleValue() * modulationFactor * edgeModulation);
	}

	protected abstract double _distance(BodyPose pose1, BodyPose pose2);

	/**
	 * Sums the distances between consecutive nodes. An empty or one-element list gives 0, and
	 * every element must be a Graph.Node.
	 */
	public float distance(List objects) {
		double soFar = 0;
		Iterator itt = objects.iterator();
		if (!itt.hasNext())
			return 0;
		Object old = itt.next();
		while (itt.hasNext()) {
			Object next = itt.next();

			soFar += distance((Graph.Node) old, ((Graph.Node) next).getPayload());
			old = next;
		}
		return (float) soFar;
	}

	// key for an edge between a node and a pose, compared by identity,
	// under which the edge's domain providers are stored.
	public class EdgeRec {
		Object first;
		Object second;
		public EdgeRec(Object first, Object second){
			this.first = first;
			this.second = second;
		}
		public boolean equals(Object o){
			if(!(o instanceof EdgeRec))return false;

			EdgeRec other = (EdgeRec)o;
			if(other.first == first && other.second == second)return true;
			return false;
		}
		public int hashCode(){			
			// first and second must be non-null here. The sum hashes both orders alike, but equals
			// compares in order by identity.
			return first.hashCode()+second.hashCode();
		}
	}
	/**
	 * Reused for every lookup instead of allocating a new key; it is never put into the map.
	 */
	private EdgeRec lookupKey = new EdgeRec(null,null);
	/**
	 * returns the product of all domain providers registered for the edge,
	 * or 1 if there are none.
	 */
	public double getEdgeModulation(Object first, Object second) {
		lookupKey.first = first;
		lookupKey.second= second;
		Vector domainList = (Vector) _edge_domain_cache.get(lookupKey);

		if (domainList == null)
			return 1.0;
		double modulation = 1.0;

		for (int i = 0; i < domainList.size(); i++) {
			iFloatProvider domain = (iFloatProvider) domainList.get(i);
			double value = domain.evaluate();
			modulation *= value;
		}
		return modulation;
	}

	public void addToDomain(iFloatProvider domain, Graph.Node n1, Graph.Node n2) {
		// Pairs the first node with the second node's payload, matching how distance(node, pose)
		// looks up edges.
		EdgeRec edgeKey = new EdgeRec(n1,n2.getPayload());
		Vector domainList = (Vector) _edge_domain_cache.get(edgeKey);
		if (domainList == null)
			_edge_domain_cache.put(edgeKey, (domainList = new Vector()));
		// A provider is added only once per edge.
		if (!domainList.contains(domain))
			domainList.add(domain);
	}

	/**
	 * Distances from one pose to other poses, with the node modification count they were built at.
	 * isHint records that addHint wrote into the record.
	 */
	class CacheRecord {

		public HashMap to = new HashMap();
		public int modificationCount = 0;
		public boolean isHint = false;

		public CacheRecord(int startModCount){
			modificationCount = startModCount;
		}
		public void invalidate(int newModificationCount){
			to = new HashMap();
			this.modificationCount = newModificationCount;
		}

	}

	/**
	 * adds a hint to the metric cache, presetting the distance between two nodes.
	 * <b>!!! DANGER DANGER !!!</b>
	 * there is no check for the right class being passed to the underlying _distance_cache.
	 * @param from the source node, whose pose is the key for the cache (distance record).<br>
	 * @param to the end node from which the distance is to be measured
	 * @param distance the distance we are to assign.
	 */
	public void addHint(Graph.Node from, Graph.Node to, double distance) {
		BodyPose pose1 = (BodyPose) from.getPayload();
		BodyPose pose2 = (BodyPose) to.getPayload();

		CacheRecord cache = (CacheRecord) _distance_cache.get(pose1);
		int modCount = from.getModificationCount();

		if (cache == null) {
			_distance_cache.put(pose1, (cache = new CacheRecord(modCount)));
		}else{
			// If the node changed since the record was built, all cached distances are dropped
			// before the hint is stored.
			if(cache.modificationCount!=modCount)cache.invalidate(modCount);
		}
		Double hint = new Double(distance);
		cache.to.put(pose2,hint); 
		cache.isHint = true;

	}

	/**
	 * adds a particular modulation to this particular node in the metric.
	 * @param node
	 * @param modwith
	 */
	public void addModulation(Graph.Node node, double modwith) {
		// Replaces any earlier modulation for this node.
		_modulation_cache.put(node, new Double(modwith));
	}
	/**
	 * copies all the modulations known to another metric onto this metric, mapping
	 * each node through the graph's duplication map
	 * @param containsDuplicationMap
	 */
	public void addModulations(BaseBodyMetric from, Graph containsDuplicationMap) {
		Map source = from._modulation_cache;
		Iterator it = source.entrySet().iterator();
		while(it.hasNext()){
			java.util.Map.Entry entry = (Map.Entry) it.next();
			Graph.Node node = (Graph.Node)entry.getKey();
			Double modulation = (Double)entry.getValue();
			// Each node is mapped through the duplication map first. The copied value overwrites
			// any modulation already set for the mapped node.
			node = containsDuplicationMap.getDuplicationMap(node);
			addModulation(node,modulation.doubleValue());	
		}

	}
}
