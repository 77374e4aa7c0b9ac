/*
 * Stand-in for dk.lego.devicesdk.services.ServiceCallbackListener of the LEGO device SDK (WeDo
 * 2.0), which no package registry serves: what a service tells its listeners.
 */
package dk.lego.devicesdk.services;

import dk.lego.devicesdk.input_output.InputFormat;

public interface ServiceCallbackListener {
	void didUpdateInputFormat(LegoService service, InputFormat oldFormat, InputFormat newFormat);

	void didUpdateValueData(LegoService service, byte[] oldValue, byte[] newValue);
}
