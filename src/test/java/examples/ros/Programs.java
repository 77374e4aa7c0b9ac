package examples.ros;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Programs a test starts on this machine, each in a JVM of its own, and ends with stop(). */
public class Programs {
	final List<Process> started = new ArrayList<>();

	/** a free port on this machine for the master, so parallel runs don't meet. */
	public static String masterURI() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}

	/** starts java mainClass args (the Android start among them); its output lines go to the queue returned (and to this output). */
	public BlockingQueue<String> start(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		started.add(p);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					lines.add(line);
					System.out.println(mainClass + ": " + line);
				}
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return lines;
	}

	/** waits up to 30 s for a line holding text; the lines before it are dropped. */
	public static String waitFor(BlockingQueue<String> lines, String text) throws InterruptedException {
		for (String line; (line = lines.poll(30, TimeUnit.SECONDS)) != null;)
			if (line.contains(text))
				return line;
		return null;
	}

	public void stop() throws Exception {
		for (Process p : started) {
			p.destroy();
			p.waitFor();
		}
	}
}
