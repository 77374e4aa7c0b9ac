/*
 * Stand-in for rosjava's org.ros.message.MessageListener (rosjava is not served by a package
 * registry).
 */
package org.ros.message;

public interface MessageListener<T> {
	void onNewMessage(T message);
}
