/*
 * Stand-in for rosjava's org.ros.node.DefaultNodeMainExecutor (rosjava is not served by a package
 * registry): connects the node to the master's port on this machine (see LoopbackNode), then calls
 * its onStart.
 */
package org.ros.node;

public class DefaultNodeMainExecutor implements NodeMainExecutor {
	public static NodeMainExecutor newDefault() {
		return new DefaultNodeMainExecutor();
	}

	@Override
	public void execute(NodeMain nodeMain, NodeConfiguration nodeConfiguration) {
		nodeMain.onStart(new LoopbackNode(nodeConfiguration.getNodeName(), nodeConfiguration.getMasterUri().getPort()));
	}
}
