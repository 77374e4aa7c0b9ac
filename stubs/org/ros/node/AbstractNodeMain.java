/*
 * Stand-in for rosjava's org.ros.node.AbstractNodeMain (rosjava is not served by a package
 * registry): a NodeMain whose callbacks do nothing until a subclass overrides them.
 */
package org.ros.node;

public abstract class AbstractNodeMain implements NodeMain {
	@Override
	public void onStart(ConnectedNode connectedNode) {
	}

	@Override
	public void onShutdown(Node node) {
	}

	@Override
	public void onShutdownComplete(Node node) {
	}

	@Override
	public void onError(Node node, Throwable throwable) {
	}
}
