/*
 * Stand-in for rosjava's org.ros.node.Node (rosjava is not served by a package registry): a node
 * that an executor runs.
 */
package org.ros.node;

public interface Node {
}
