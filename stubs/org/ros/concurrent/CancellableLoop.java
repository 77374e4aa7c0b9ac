/*
 * Stand-in for rosjava's org.ros.concurrent.CancellableLoop (rosjava is not served by a package
 * registry): setup once, then loop until the thread is interrupted.
 */
package org.ros.concurrent;

public abstract class CancellableLoop implements Runnable {
	protected void setup() {
	}

	protected abstract void loop() throws InterruptedException;

	@Override
	public void run() {
		setup();
		try {
			while (!Thread.currentThread().isInterrupted())
				loop();
		} catch (InterruptedException e) {
			// cancelled
		}
	}
}
