/*
 * Stand-in for rosjava's org.ros.namespace.GraphName (rosjava is not served by a package registry).
 * The project's nodes only return null for it; a node's name comes from NodeConfiguration.
 */
package org.ros.namespace;

public class GraphName {
}
