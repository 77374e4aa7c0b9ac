/*
 * Starts a second JVM running Subscriber through SwingLauncher, headless, with the same IRCP
 * address and robot id, and waits on its printed output. Once it prints listening, this JVM
 * publishes multicast Greetings from a provider. It updates its own launcher by hand until the
 * other program prints a received line. A reader thread moves the child's output into a blocking
 * queue that the test polls, with ENDED marking the end of the stream.
 */
package prg.innards.input.datadispatcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.SwingLauncher;
import prg.innards.appcore.UpdatingLauncher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;

/**
 * Data published by the DataDispatcher of this JVM (IRCP robot 100) reaches a handler subscribed
 * in another one, started as a user starts a program.
 */
public class DataDispatcherNetworkTest
{
	/** Nested, as data classes often are. */
	public static class Greeting extends Data
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Sent to the other program and printed there.
		 */
		final int count;

		Greeting(String name, int count)
		{
			super(name);
			this.count = count;
		}
	}

	/** The other program: writes "listening" once its dispatcher listens, then one line per Greeting and quits. */
	public static class Subscriber implements iLaunchable, iUpdateable, DataHandler<Data>
	{
		int ticks;

		public void launch()
		{
			// Both programs use robot id 100; this one suggests 71 as its second byte and the test
			// side suggests 72.
			Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte) 100, (byte) 71));
			DataDispatcher.getDataDispatcher().subscribeDataHandler(this, Greeting.class);
			Launcher.getLauncher().registerUpdateable(this);
		}

		public void update()
		{
			// Prints once, on the third tick, after launch has registered the manager and the
			// subscription.
			if (++ticks == 3)
			{
				System.out.println("listening");
			}
		}

		public void handleData(Data data, DataProvider<?> provider)
		{
			System.out.println("received " + data.getName() + " " + ((Greeting) data).count + " from " + provider.getName());
			// Shuts the other program down after its first Greeting, which ends its output.
			Launcher.getLauncher().shutdown();
		}
	}

	/**
	 * A distinct String object compared by identity, so a child line with the same text cannot
	 * pass for the end marker.
	 */
	private static final String ENDED = new String("the other program ended");

	@Test
	public void dataPublishedHereReachesAHandlerInAnotherProgram() throws Exception
	{
		InnardsDefaults.setCommandLineProperty("IRCP.address", "127.0.0.1");
		InnardsDefaults.setCommandLineProperty("IRCP.RobotID", "100");
		// Uses the Surefire class path when run by Maven and this JVM's own otherwise, so the
		// child can load the test classes.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process other = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", cp, SwingLauncher.class.getName(), "-launchable.class", Subscriber.class.getName(), "-headless", "1",
				"-IRCP.address", "127.0.0.1", "-IRCP.RobotID", "100", "-timer.interval", "0.01").redirectErrorStream(true).start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// Echoes each child line and queues it; ENDED is queued when the stream closes or reading
		// fails.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(other.getInputStream())))
			{
				String line;
				while ((line = r.readLine()) != null)
				{
					System.out.println("other: " + line);
					lines.add(line);
				}
			}
			catch (Exception e)
			{
			}
			lines.add(ENDED);
		});
		// Daemon, so a blocked read does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		try
		{
			String line;
			do
			{
				line = lines.poll(30, TimeUnit.SECONDS);
				// A 30 s timeout returns null, and ENDED means the child quit before listening;
				// either one fails the test.
				assertTrue("the other program listens", line != null && line != ENDED);
			}
			while (!line.equals("listening"));

			UpdatingLauncher launcher = new SwingLauncher()
			{
			};
			IRCPUDPManager here = IRCPUDPManager.createWithSuggestedID((byte) 100, (byte) 72);
			// Registered only when the manager was created.
			if (here != null)
			{
				launcher.registerUpdateable(here);
			}
			DataProvider<Greeting> greeter = new DataProvider<Greeting>("greeter")
			{
				{
					// Set in an instance initializer, so it holds from construction.
					publish_multicast = true;
				}
			};
			DataDispatcher.getDataDispatcher().registerDataProvider(greeter, Greeting.class);
			String received = null;
			// Up to 100 tries, each one publishing, updating once, then draining lines until a 50
			// ms poll finds none.
			for (int i = 0; i < 100 && received == null; i++)
			{
				greeter.publishData(new Greeting("hello", i));
				launcher.update();
				while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) != null)
				{
					if (line.startsWith("received"))
					{
						received = line;
					}
				}
			}
			assertNotNull("the other program received the data", received);
			// Any count matches, as the first Greeting to arrive may come from any try.
			assertTrue(received, received.matches("received hello \\d+ from greeter"));
		}
		finally
		{
			// The child is killed whether or not the test passed.
			other.destroy();
		}
	}
}
