/*
 * Stand-in for dk.lego.devicesdk.services.LegoService of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: one input or output attached to a port of the simulated hub. What an
 * output is told is printed as "WeDo <service> on port <n>: ...".
 */
package dk.lego.devicesdk.services;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LegoService {

	protected final List<ServiceCallbackListener> listeners = new CopyOnWriteArrayList<ServiceCallbackListener>();
	private final int port;

	protected LegoService(int port) {
		this.port = port;
	}

	public void registerCallbackListener(ServiceCallbackListener listener) {
		listeners.add(listener);
	}

	public void unregisterCallbackListener(ServiceCallbackListener listener) {
		listeners.remove(listener);
	}

	protected void report(String what) {
		System.out.println("WeDo " + getClass().getSimpleName() + " on port " + port + ": " + what);
	}
}
