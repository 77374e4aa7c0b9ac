/*
 * Starts a subscriber and a publisher as separate headless JVMs through the desktop launcher, both
 * pointed at one master URI on a freshly picked port, and watches the subscriber's output for the
 * published message. The two tests start them in opposite orders. Programs keeps every process,
 * and the @After method destroys them all after each test.
 */
package examples.ros;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import prg.innards.appcore.SwingLauncher;

/** Job 1: the subscriber and then the publisher, each a program of its own from the desktop start. */
public class StringPublisherTest {
	final Programs programs = new Programs();

	@After
	public void stop() throws Exception {
		programs.stop();
	}

	@Test
	public void theSubscriberPrintsWhatThePublisherSends() throws Exception {
		String master = Programs.masterURI();
		BlockingQueue<String> subscriber = programs.start(SwingLauncher.class.getName(), "-launchable.class", StringSubscriber.class.getName(),
				"-headless", "1", "-ROS.masterURI", master);
		// Waiting for "in update" makes sure the subscriber runs before the publisher starts; it
		// also drops every earlier line.
		assertNotNull("the subscriber's node started", Programs.waitFor(subscriber, "in update"));
		programs.start(SwingLauncher.class.getName(), "-launchable.class", StringPublisher.class.getName(), "-headless", "1", "-ROS.masterURI", master);
		assertNotNull("the subscriber printed the message", Programs.waitFor(subscriber, "hello from R1D1"));
	}

	@Test
	public void aSubscriberStartedAfterThePublisherPrintsItsMessage() throws Exception {
		String master = Programs.masterURI();
		BlockingQueue<String> publisher = programs.start(SwingLauncher.class.getName(), "-launchable.class", StringPublisher.class.getName(),
				"-headless", "1", "-ROS.masterURI", master);
		assertNotNull("the publisher's node started", Programs.waitFor(publisher, "in update"));
		BlockingQueue<String> subscriber = programs.start(SwingLauncher.class.getName(), "-launchable.class", StringSubscriber.class.getName(),
				"-headless", "1", "-ROS.masterURI", master);
		// its update prints a line each frame, so the wait is bounded by a deadline
		long end = System.currentTimeMillis() + 30000;
		// Starting at "" lets the loop run; once the deadline passes, poll gets a timeout of zero
		// or less and returns null, which ends the loop and fails the assertion.
		String line = "";
		while (line != null && !line.contains("hello from R1D1"))
			line = subscriber.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		assertNotNull("the subscriber printed the message", line);
	}
}
