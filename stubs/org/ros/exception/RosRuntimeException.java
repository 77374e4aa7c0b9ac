/*
 * Stand-in for rosjava's org.ros.exception.RosRuntimeException (rosjava is not served by a package
 * registry).
 */
package org.ros.exception;

public class RosRuntimeException extends RuntimeException {
	public RosRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
