/*
 * Stand-in for rosjava's org.ros.node.NodeMainExecutor (rosjava is not served by a package
 * registry): connects a NodeMain and starts it.
 */
package org.ros.node;

public interface NodeMainExecutor {
	void execute(NodeMain nodeMain, NodeConfiguration nodeConfiguration);
}
