/*
 * Stand-in for mcbmini.MCBMiniServer of the MCBMini motor board library, which no package registry
 * serves. The real server talks to MCBMini boards over a serial port; this one runs the simulated
 * boards of this stand-in (MCBMiniBoard) on a thread of its own, as the real one runs its serial
 * link: the thread serves one board after the other, each board `framerate` times a second
 * (default 100). Serving a board means: the first time after power-up, initializing it (see
 * setBoardResetOptions); carrying out the requests queued for it; moving its channels on by the
 * time since it was last served; handling the faults of its channels (see
 * setFaultHandlingPolicy). The port name (or serial manager, or IOIO pins) only names the link.
 *
 * Answers to sendRequestForResponse are taken from the board's state when the board is served
 * and handed to their handlers by update(), on the thread that calls update().
 *
 * The system property mcbmini.sim.held (e.g. -Dmcbmini.sim.held=1A,2B) holds the named channels
 * of the named boards still from the start, as MCBMiniBoard.setHeld does.
 */
package mcbmini;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;

public class MCBMiniServer {

	public enum FaultHandlingPolicy {
		RE_ENABLE, DO_NOTHING
	}

	/**
	 * Gets the answer to a request; called from update().
	 */
	public interface MCBMiniResponseHandler {
		public void handleResponse(MCBMiniBoard board, Channel channel, Command command, int value);
	}

	public static final float DEFAULT_FRAMERATE = 100f;

	/** The longest time a board is moved on in one step, in seconds. */
	private static final float MAX_STEP = 0.1f;

	private final String linkName;
	private final List<MCBMiniBoard> boards;
	private final float framerate;

	private volatile FaultHandlingPolicy faultHandlingPolicy = FaultHandlingPolicy.DO_NOTHING;
	private volatile boolean reEnableAfterReset = false;
	private volatile boolean restoreParametersAfterReset = true;
	private volatile int minimumFirmwareVersion = -1;

	/** A request waiting for its board; handler is null for a value sent with sendRequest. */
	private static class Request {
		final MCBMiniBoard board;
		final Channel channel;
		final Command command;
		final int value;
		final MCBMiniResponseHandler handler;

		Request(MCBMiniBoard board, Channel channel, Command command, int value, MCBMiniResponseHandler handler) {
			this.board = board;
			this.channel = channel;
			this.command = command;
			this.value = value;
			this.handler = handler;
		}
	}

	private final ConcurrentLinkedQueue<Request> requests = new ConcurrentLinkedQueue<Request>();
	private final ConcurrentLinkedQueue<Request> answers = new ConcurrentLinkedQueue<Request>();

	private final Object initializationLock = new Object();
	private volatile float internalRate = 0, boardCycleRate = 0;

	public MCBMiniServer(String port, ArrayList<MCBMiniBoard> boards) throws IOException {
		this(port, boards, DEFAULT_FRAMERATE);
	}

	public MCBMiniServer(String port, ArrayList<MCBMiniBoard> boards, float framerate) throws IOException {
		this.linkName = "port " + port;
		if (boards == null)
			throw new IOException("MCBMiniServer: no boards given for " + linkName);
		if (!(framerate > 0))
			throw new IllegalArgumentException("MCBMiniServer: framerate must be positive, not " + framerate);
		this.boards = Collections.unmodifiableList(new ArrayList<MCBMiniBoard>(boards));
		this.framerate = framerate;
		holdFromProperty();
		Thread t = new Thread(this::run, "MCBMini server (" + linkName + ")");
		t.setDaemon(true);
		t.start();
		System.out.println("MCBMiniServer: " + this.boards.size() + " simulated board(s) on " + linkName);
	}

	public MCBMiniServer(MCBMiniSerialManager serialManager, ArrayList<MCBMiniBoard> boards) throws IOException {
		this(linkOf(serialManager), boards, DEFAULT_FRAMERATE);
	}

	private static String linkOf(MCBMiniSerialManager serialManager) throws IOException {
		if (serialManager == null || serialManager.getSerial() == null)
			throw new IOException("MCBMiniServer: the serial manager has no serial link");
		return serialManager.toString();
	}

	/** Boards reporting an older firmware are not served. */
	public void setMinimumFirmwareVersion(int version) {
		this.minimumFirmwareVersion = version;
		if (MCBMiniBoard.FIRMWARE_VERSION < version)
			System.err.println("MCBMiniServer: the boards have firmware " + MCBMiniBoard.FIRMWARE_VERSION + ", below the minimum " + version
					+ "; they are not served");
	}

	/**
	 * RE_ENABLE enables again a channel that its driver switched off for a fault; DO_NOTHING (the
	 * default) leaves it off.
	 */
	public void setFaultHandlingPolicy(FaultHandlingPolicy policy) {
		this.faultHandlingPolicy = policy;
	}

	/**
	 * What happens when a board is found freshly powered after a power cycle: reEnableAfterReset
	 * enables again the channels that were enabled before (default false);
	 * restoreParametersAfterReset sends the board the parameters it had (default true), else it
	 * keeps its defaults.
	 */
	public void setBoardResetOptions(boolean reEnableAfterReset, boolean restoreParametersAfterReset) {
		this.reEnableAfterReset = reEnableAfterReset;
		this.restoreParametersAfterReset = restoreParametersAfterReset;
	}

	/**
	 * Hands the answers that came in since the last call to their handlers.
	 */
	public void update() {
		Request r;
		while ((r = answers.poll()) != null) {
			try {
				r.handler.handleResponse(r.board, r.channel, r.command, r.value);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns once every board that is served has been initialized.
	 */
	public void waitForServerInitialization() {
		synchronized (initializationLock) {
			while (!allInitialized()) {
				try {
					initializationLock.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Asks the board for a value; the handler gets it from update() after the board was served.
	 */
	public void sendRequestForResponse(MCBMiniBoard board, Channel channel, Command command, MCBMiniResponseHandler handler) {
		requests.add(new Request(board, channel, command, 0, handler));
	}

	/**
	 * Sends the board a value, carried out when the board is served.
	 */
	public void sendRequest(MCBMiniBoard board, Channel channel, Command command, int value) {
		requests.add(new Request(board, channel, command, value, null));
	}

	public List<MCBMiniBoard> getBoards() {
		return boards;
	}

	/**
	 * @param rates filled and returned if it holds 2 values, else a new array is
	 * @return [0] how many times a second the server thread serves a board, [1] how many times a
	 *         second it serves all of them
	 */
	public float[] getUpdateRates(float[] rates) {
		if (rates == null || rates.length < 2)
			rates = new float[2];
		rates[0] = internalRate;
		rates[1] = boardCycleRate;
		return rates;
	}

	public String toString() {
		return "MCBMiniServer (" + linkName + ")";
	}

	// ----------------------------------------- the link -----------------------------------------

	/** Whether the boards are served: every simulated board reports the same firmware. */
	private boolean firmwareAccepted() {
		return minimumFirmwareVersion <= MCBMiniBoard.FIRMWARE_VERSION;
	}

	private boolean allInitialized() {
		for (MCBMiniBoard b : boards) {
			if (firmwareAccepted() && !b.isInitialized())
				return false;
		}
		return true;
	}

	private void run() {
		int n = Math.max(1, boards.size());
		long period = (long) (1e9 / (framerate * n));
		long[] lastServed = new long[boards.size()];
		long next = System.nanoTime();
		long rateStart = next;
		int steps = 0, cycles = 0;
		int index = 0;
		while (true) {
			long now = System.nanoTime();
			if (!boards.isEmpty()) {
				MCBMiniBoard board = boards.get(index);
				if (firmwareAccepted()) {
					float dt = lastServed[index] == 0 ? 0 : Math.min(MAX_STEP, (now - lastServed[index]) / 1e9f);
					serve(board, dt);
				}
				lastServed[index] = now;
				index++;
				if (index == boards.size()) {
					index = 0;
					cycles++;
				}
			} else {
				cycles++;
			}
			steps++;
			if (now - rateStart >= 1000000000L) {
				float secs = (now - rateStart) / 1e9f;
				internalRate = steps / secs;
				boardCycleRate = cycles / secs;
				steps = 0;
				cycles = 0;
				rateStart = now;
			}
			next += period;
			long wait = next - System.nanoTime();
			if (wait > 0)
				LockSupport.parkNanos(wait);
			else
				next = System.nanoTime();
		}
	}

	private void serve(MCBMiniBoard board, float dt) {
		if (!board.isInitialized()) {
			board.initialize(reEnableAfterReset, restoreParametersAfterReset);
			synchronized (initializationLock) {
				initializationLock.notifyAll();
			}
		}
		// the requests of this board, in the order they were sent; the others stay queued
		for (Request r : requests) {
			if (r.board != board)
				continue;
			requests.remove(r);
			if (r.handler == null) {
				board.write(r.channel, r.command, r.value);
			} else {
				answers.add(new Request(board, r.channel, r.command, board.read(r.channel, r.command), r.handler));
			}
		}
		board.step(dt);
		if (faultHandlingPolicy == FaultHandlingPolicy.RE_ENABLE)
			board.reEnableFaultedChannels();
		else
			board.forgetFaults();
	}

	private void holdFromProperty() {
		String held = System.getProperty("mcbmini.sim.held");
		if (held == null)
			return;
		for (String s : held.split(",")) {
			s = s.trim();
			if (s.length() < 2)
				continue;
			try {
				int id = Integer.parseInt(s.substring(0, s.length() - 1));
				Channel ch = Channel.valueOf(s.substring(s.length() - 1).toUpperCase());
				for (MCBMiniBoard b : boards) {
					if (b.getId() == id) {
						b.setHeld(ch, true);
						System.out.println("MCBMiniServer: board " + id + " channel " + ch + " is held still");
					}
				}
			} catch (IllegalArgumentException e) {
				System.err.println("MCBMiniServer: mcbmini.sim.held entry \"" + s + "\" is not <board id><A|B>");
			}
		}
	}
}
