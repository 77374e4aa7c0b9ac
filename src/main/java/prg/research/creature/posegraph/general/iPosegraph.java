/*
 * Adds view handling to the base posegraph interface. It installs and fetches child views per
 * node, switches the current view by key, and searches for a route between two nodes under a
 * metric. The route is written into the given Vector.
 */
package prg.research.creature.posegraph.general;

import java.util.Vector;

import prg.innards.Key;
import prg.innards.namespace.factory.iProduction;
import prg.innards.namespace.rhizome.iTopologicalView;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;

public interface iPosegraph extends prg.research.creature.posegraph.iPosegraph {
	void installChildView(Object nodePayload, iProduction production);

	iTopologicalView.Mutable getDefaultMutableView();

	void setCurrentView(Key newId);

	Key getCurrentViewKey();

	boolean searchForRoute(Graph.Node stage1, Graph.Node end1, Metric metric, Vector route);

	iTopologicalView.Mutable getChildView(Graph.Node stage1);

}
