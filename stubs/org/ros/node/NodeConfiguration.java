/*
 * Stand-in for rosjava's org.ros.node.NodeConfiguration (rosjava is not served by a package
 * registry): the master's URI and the node's name. The advertised host is not needed here, since
 * every node of this stand-in is on this machine.
 */
package org.ros.node;

import java.net.URI;

public class NodeConfiguration {
	private final URI masterUri;
	private String nodeName;

	private NodeConfiguration(URI masterUri) {
		this.masterUri = masterUri;
	}

	public static NodeConfiguration newPublic(String host, URI masterUri) {
		return new NodeConfiguration(masterUri);
	}

	public NodeConfiguration setNodeName(String nodeName) {
		this.nodeName = nodeName;
		return this;
	}

	URI getMasterUri() {
		return masterUri;
	}

	String getNodeName() {
		return nodeName;
	}
}
