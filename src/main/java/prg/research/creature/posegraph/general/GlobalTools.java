/*
 * Helpers over a pose graph that use a Metric to compare nodes and to measure routes. The two
 * closestAlongLine methods search a route between two nodes and return the route node nearest a
 * test node. ConnectionMaker scores every unlinked, filter-approved node pair by how much longer
 * the searched path is than their direct distance, then links the worst-served pairs; call
 * buildStats before connect, because connect only reads the records that buildStats has sorted.
 * LabelPropogator smooths a Vec3 label by pulling the neighbours of randomly picked nodes toward
 * that node's value.
 */
package prg.research.creature.posegraph.general;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.iMotion;
import prg.research.creature.posegraph.base.util.AStarSearch;

public class GlobalTools {

	public static interface CandidateFilter {
		public boolean filter( Graph.Node from, Graph.Node to );
	}
	
	/**
	 * One candidate pair and its score d, which buildStats sets to searched path length divided by
	 * direct distance.
	 */
	static class DifferenceRecord { 
		public Graph.Node nodeFrom;
		public Graph.Node nodeTo;
		public double d; // difference 
		public DifferenceRecord( Graph.Node from, Graph.Node to, double d ) {
			this.nodeFrom = from;
			this.nodeTo = to;
			this.d = d;
		}
	}
	
	/** orders records by descending difference */
	public static class DifferenceRecordComparator implements Comparator { 
		public int compare( Object o1, Object o2 ) {
			// Arguments are compared as o2 then o1, so larger ratios sort first.
			return Double.compare( ((DifferenceRecord)o2).d, ((DifferenceRecord)o1).d );
		}
	}
	
	/** finds the node on the route from lineStart to lineEnd
	 * which is closest to testWith */
	public static Graph.Node closestAlongLineTo( Graph in, Graph.Node lineStart, Graph.Node lineEnd, Graph.Node testWith, Metric metric ) {
		Vector result = new Vector();
		// The route is written into result; if it comes back empty, the loop never runs and null
		// is returned.
		in.searchForRoute( lineStart, lineEnd, metric, result );
		double d = Double.POSITIVE_INFINITY;
		Graph.Node res = null;
		for( int i = 0; i < result.size(); i++ ) {
			Graph.Node node = (Graph.Node)result.get( i );
			// Here the route node is the metric's first argument, while closestAlongLineFrom puts
			// the test node first; the two differ only when the metric is asymmetric.
			double dist = metric.distance( node, testWith.getPayload() );
			if( dist < d ) {
				d = dist;
				res = node;
			}
		}
		return res;
	}
	
	public static Graph.Node closestAlongLineFrom( Graph in, Graph.Node lineStart, Graph.Node lineEnd, Graph.Node testWith, Metric metric ) {
		Vector result = new Vector();
		in.searchForRoute( lineStart, lineEnd, metric, result );
		double d = Double.POSITIVE_INFINITY;
		Graph.Node res = null;
		for( int i = 0; i < result.size(); i++ ) {
			Graph.Node node = (Graph.Node)result.get( i );
			double dist = metric.distance( testWith, node.getPayload() );
			if( dist < d ) {
				d = dist;
				res = node;
			}
		}
		return res;
	}
	
	public static class ConnectionMaker { 

		Vector differenceRecords = new Vector();
		
		List allGraph;
		Metric metric;
		Graph graph;
		AStarSearch search;
		CandidateFilter filter;
		
		public ConnectionMaker( Graph graph, Metric metric, CandidateFilter filter ) {
			this.allGraph = graph.getChildrenList();
			this.metric = metric;
			this.graph = graph;
			this.filter = filter;
			this.search = new AStarSearch();
		}
		
		public void buildStats() {
			Vector route = new Vector();
			for( Iterator it = allGraph.iterator(); it.hasNext(); ) {
				Graph.Node n1 = (Graph.Node)it.next();
				for( Iterator it2 = allGraph.iterator(); it2.hasNext(); ) {
					Graph.Node n2 = (Graph.Node)it2.next();
					// Pairs are visited in both orders, so an eligible pair can produce two
					// records, one per direction.
					if( n1 != n2
							&& !n1.hasChild( n2 ) 
							&& !n2.hasChild( n1 )
							&& filter.filter( n1, n2 ) ) { 

						double d1 = metric.distance( n1, n2.getPayload() );
						// The path is copied into route in reverse order before being measured;
						// route is cleared first because it is reused for every pair.
						Vector path = search.search( n1, metric, n2.getPayload() );
						route.clear();
						for( int i = 0; i < path.size(); i++ )
							route.add( path.get(path.size()-1-i) );
						double d2 = metric.distance( route );
						// Example: a direct distance of 2 and a path length of 10 give a ratio of
						// 5. A direct distance of 0 gives an infinite or NaN ratio.
						differenceRecords.add( new DifferenceRecord( n1, n2, d2 / d1 ) );
					}
				}
			}
			Collections.sort( differenceRecords, new DifferenceRecordComparator() );
		}
		
		public void connect(double fraction) { 
			// The count is truncated: a fraction of 0.1 over 254 records connects the top 25.
			int number = (int)(fraction * differenceRecords.size());
			for( int i = 0; i < number; i++ ) {
				DifferenceRecord dr = 
					(DifferenceRecord)differenceRecords.get( i );
				
				Log.println(" connect <"+dr.nodeFrom+"> \n     to <"+dr.nodeTo+">" );
				
				// The filter is checked again here, and only the edge from nodeFrom to nodeTo is
				// added.
				if( filter.filter( dr.nodeFrom, dr.nodeTo ) )  
					dr.nodeFrom.addChild( dr.nodeTo );

			}
		}
		
	}
	
	public static class AnnealGraph { 
	}
	
	/** distributes labels on nodes to immediate neighbors.
	 */
	public static class LabelPropogator {

		List allGraph;
		String label;
		float amount;
		
		public LabelPropogator( Graph graph, String label, double amount ) {
			this.allGraph = graph.getChildrenList();
			this.label = label;
			this.amount = (float)amount;
		}
		
		public void propogate( double iterationRatio ) {
			// Nodes are picked at random with replacement. A ratio of 1.0 makes as many picks as
			// there are nodes, but some nodes may be picked twice and others not at all.
			int num = (int)(iterationRatio * allGraph.size());
			for( int i = 0; i < num; i++ ) {
				int select = (int)(Math.random() * allGraph.size());
				iMotion node = 
					(iMotion)((Graph.Node)allGraph.get( select )).getPayload();
				Iterator it = node.getChildrenIterator();
				Vec3 v3 = (Vec3)node.getLabel( label );
				for( ; it.hasNext(); ) {
					iMotion child = 
						(iMotion)((Graph.Node)it.next()).getPayload();
					// move the child "a little bit" towards this node
					Vec3 to = (Vec3)child.getLabel( label );
					// The result is written into the child's own vector. With the usual lerp
					// convention, an amount of 0.1 moves the child's label 10% of the way toward
					// the parent's label.
					Vec3.lerp( v3, to, 1.0f - amount, to );
					child.setLabel( label, to );
				}
				
			}
		}
		

		
	}
	
}
