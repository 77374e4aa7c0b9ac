/*
 * Stand-in for rosjava's org.ros.node.topic.Publisher (rosjava is not served by a package
 * registry): makes messages of its topic's type and sends them to every subscriber of the topic.
 */
package org.ros.node.topic;

public interface Publisher<T> {
	T newMessage();

	void publish(T message);

	/** latched: the last message published also reaches subscribers that come later */
	void setLatchMode(boolean latch);
}
