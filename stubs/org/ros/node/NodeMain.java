/*
 * Stand-in for rosjava's org.ros.node.NodeMain (rosjava is not served by a package registry): what a
 * NodeMainExecutor runs. onStart is called once the node is connected.
 */
package org.ros.node;

import org.ros.namespace.GraphName;

public interface NodeMain {
	GraphName getDefaultNodeName();

	void onStart(ConnectedNode connectedNode);

	void onShutdown(Node node);

	void onShutdownComplete(Node node);

	void onError(Node node, Throwable throwable);
}
