/*
 * Stand-in for mcbmini.AndroidIOIOMCBMiniServer of the MCBMini motor board library, which no
 * package registry serves. The real one reaches the boards through the UART pins of an IOIO board
 * on Android; this one runs the simulated boards of MCBMiniServer, the pins only naming the link.
 */
package mcbmini;

import java.io.IOException;
import java.util.ArrayList;

public class AndroidIOIOMCBMiniServer extends MCBMiniServer {

	public AndroidIOIOMCBMiniServer(ArrayList<MCBMiniBoard> boards, int rxPin, int txPin) throws IOException {
		super("IOIO rx pin " + rxPin + " tx pin " + txPin, boards);
	}
}
