/*
 * Stand-in for rosjava's org.ros.node.topic.Subscriber (rosjava is not served by a package
 * registry): hands each message that arrives on its topic to its listeners.
 */
package org.ros.node.topic;

import org.ros.message.MessageListener;

public interface Subscriber<T> {
	void addMessageListener(MessageListener<T> listener);
}
