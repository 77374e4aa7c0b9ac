package prg.research.creature.posegraph.base;

import prg.innards.namespace.factory.iProduction;

/**
 * A motor system over a pose graph. Metrics, poses, routes, memories and pose renderers are made by
 * named productions installed into it.
 */
public interface MotorSystem {

	Graph.Node getCurrentNode();

	Graph getGraph();

	Metric newMetric(String name);

	void installMetric(String name, iProduction production);

	void installPose(String name, iProduction production);

	void installRoute(String name, iProduction production);

	void installMemory(String name, iProduction production);

	void installPoseRenderer(String name, iProduction production);

	/** called by the installers once their productions are in, with the graph to run over. */
	void completeInstallation(iGraph graph);
}
