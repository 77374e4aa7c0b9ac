/*
 * Stand-in for rosjava's org.ros.node.ConnectedNode (rosjava is not served by a package registry):
 * a started node, which makes publishers and subscribers on topics. A type is "package/Name", the
 * message class package.Name.
 */
package org.ros.node;

import org.apache.commons.logging.Log;
import org.ros.concurrent.CancellableLoop;
import org.ros.node.topic.Publisher;
import org.ros.node.topic.Subscriber;

public interface ConnectedNode extends Node {
	<T> Publisher<T> newPublisher(String topic, String type);

	<T> Subscriber<T> newSubscriber(String topic, String type);

	Log getLog();

	/** runs the loop's setup, then its loop over and over, on a thread of its own. */
	void executeCancellableLoop(CancellableLoop loop);
}
