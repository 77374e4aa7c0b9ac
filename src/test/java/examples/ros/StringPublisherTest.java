package examples.ros;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import prg.innards.appcore.SwingLauncher;

/** Job 1: the subscriber and then the publisher, each a program of its own from the desktop start. */
public class StringPublisherTest {
	final List<Process> programs = new ArrayList<>();

	/** a free port on this machine for the master, so parallel runs don't meet. */
	public static String masterURI() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}

	/** starts java mainClass args in a JVM of its own; its output lines go to the queue returned. */
	public BlockingQueue<String> start(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		programs.add(p);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return lines;
	}

	public static boolean waitFor(BlockingQueue<String> lines, String text) throws InterruptedException {
		for (String line; (line = lines.poll(30, TimeUnit.SECONDS)) != null;)
			if (line.contains(text))
				return true;
		return false;
	}

	@After
	public void stop() throws Exception {
		for (Process p : programs) {
			p.destroy();
			p.waitFor();
		}
	}

	@Test
	public void theSubscriberPrintsWhatThePublisherSends() throws Exception {
		String master = masterURI();
		BlockingQueue<String> subscriber = start(SwingLauncher.class.getName(), "-launchable.class", StringSubscriber.class.getName(),
				"-headless", "1", "-ROS.masterURI", master);
		assertTrue("the subscriber's node started", waitFor(subscriber, "in update"));
		start(SwingLauncher.class.getName(), "-launchable.class", StringPublisher.class.getName(), "-headless", "1", "-ROS.masterURI", master);
		assertTrue("the subscriber printed the message", waitFor(subscriber, "hello from R1D1"));
	}
}
