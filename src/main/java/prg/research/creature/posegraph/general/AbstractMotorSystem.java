package prg.research.creature.posegraph.general;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import prg.innards.namespace.factory.iProduction;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.MotorSystem;
import prg.research.creature.posegraph.base.Route;
import prg.research.creature.posegraph.base.iGraph;

/**
 * Keeps one table of named productions per kind (metric, pose, route, memory, pose renderer).
 * Installing a name again replaces its production. newX(name, types) asks the production, with the
 * types as its parameter; a metric installed as a UniqueFactoryProduction is therefore one shared
 * object, while a route production makes a fresh route each time.
 */
public abstract class AbstractMotorSystem implements MotorSystem, Serializable {

	private static final long serialVersionUID = 6081475201375298517L;

	protected Map<String, iProduction> metrics = new HashMap<String, iProduction>();
	protected Map<String, iProduction> poses = new HashMap<String, iProduction>();
	protected Map<String, iProduction> routes = new HashMap<String, iProduction>();
	protected Map<String, iProduction> memories = new HashMap<String, iProduction>();
	protected Map<String, iProduction> poseRenderers = new HashMap<String, iProduction>();

	public AbstractMotorSystem() {
	}

	public void installMetric(String name, iProduction production) {
		metrics.put(name, production);
	}

	public void installPose(String name, iProduction production) {
		poses.put(name, production);
	}

	public void installRoute(String name, iProduction production) {
		routes.put(name, production);
	}

	public void installMemory(String name, iProduction production) {
		memories.put(name, production);
	}

	public void installPoseRenderer(String name, iProduction production) {
		poseRenderers.put(name, production);
	}

	public Metric newMetric(String name) {
		return newMetric(name, null);
	}

	public Metric newMetric(String name, Class[] types) {
		return (Metric) produce(metrics, "metric", name, types);
	}

	public Route newRoute(String name, Class[] types) {
		return (Route) produce(routes, "route", name, types);
	}

	protected Object produce(Map<String, iProduction> table, String kind, String name, Class[] types) {
		iProduction production = table.get(name);
		if (production == null) {
			throw new IllegalArgumentException(" no " + kind + " called <" + name + "> is installed in this motor system");
		}
		return production.produce(types);
	}

	public abstract void completeInstallation(iGraph graph);

	public abstract Graph.Node getCurrentNode();

	public abstract Object getAlias(Object key);
}
