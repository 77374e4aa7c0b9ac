/*
 * Stand-in for the part that ROS's "rostopic" command plays (ROS is not served by a package
 * registry): publishes one message to a topic, or prints each message that arrives on one, through
 * the master that the ROS.masterURI setting names (res/prefs/defaults-linux.txt, or -ROS.masterURI).
 *   RosTopic [-ROS.masterURI uri] pub <topic> <package/Type> [field=value ...]   (nested: lookAt.x=1)
 *   RosTopic [-ROS.masterURI uri] echo <topic> [count]   (ends after count messages, if given)
 */
package org.ros;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.DefaultNodeMainExecutor;
import org.ros.node.NodeConfiguration;
import org.ros.node.topic.Publisher;
import org.ros.namespace.GraphName;

import prg.innards.appcore.InnardsDefaults;

public class RosTopic {
	public static void main(String[] args) throws Exception {
		int a = 0;
		for (; a + 1 < args.length && args[a].startsWith("-"); a += 2)
			InnardsDefaults.setCommandLineProperty(args[a].substring(1), args[a + 1]);
		if (a + 1 >= args.length || !args[a].equals("echo") && !(args[a].equals("pub") && a + 2 < args.length
				&& Arrays.stream(args, a + 3, args.length).allMatch(field -> field.indexOf('=') > 0))) {
			System.err.println("usage: RosTopic [-ROS.masterURI uri] pub <topic> <package/Type> [field=value ...]");
			System.err.println("       RosTopic [-ROS.masterURI uri] echo <topic> [count]");
			System.exit(2);
		}
		final String verb = args[a], topic = args[a + 1];
		final String[] rest = Arrays.copyOfRange(args, a + 2, args.length);
		final Semaphore received = new Semaphore(0);
		NodeConfiguration c = NodeConfiguration.newPublic(null, new URI(InnardsDefaults.getProperty("ROS.masterURI")));
		DefaultNodeMainExecutor.newDefault().execute(new AbstractNodeMain() {
			@Override
			public GraphName getDefaultNodeName() {
				return null;
			}

			@Override
			public void onStart(ConnectedNode node) {
				if (verb.equals("pub")) {
					Publisher<Object> p = node.newPublisher(topic, rest[0]);
					Object message = p.newMessage();
					for (int i = 1; i < rest.length; i++)
						set(message, rest[i].substring(0, rest[i].indexOf('=')), rest[i].substring(rest[i].indexOf('=') + 1));
					p.publish(message);
				} else {
					node.newSubscriber(topic, null).addMessageListener(m -> {
						System.out.println(m);
						received.release();
					});
				}
			}
		}, c.setNodeName("rostopic"));
		if (verb.equals("echo"))
			received.acquire(rest.length > 0 ? Integer.parseInt(rest[0]) : Integer.MAX_VALUE);
	}

	/** sets the field at path ("a" or "a.b") of message to value, converted to the field's type. */
	static void set(Object message, String path, String value) {
		int dot = path.indexOf('.');
		try {
			set(message.getClass().getDeclaredField(dot < 0 ? path : path.substring(0, dot)), message, path.substring(dot + 1), dot >= 0, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no field " + path + " in " + message.getClass().getName(), e);
		}
	}

	private static void set(Field f, Object message, String tail, boolean nested, String value) throws ReflectiveOperationException {
		f.setAccessible(true);
		Class<?> t = f.getType();
		if (nested)
			set(f.get(message), tail, value);
		else if (t == boolean.class)
			f.setBoolean(message, Boolean.parseBoolean(value));
		else if (t == double.class)
			f.setDouble(message, Double.parseDouble(value));
		else if (t == float.class)
			f.setFloat(message, Float.parseFloat(value));
		else if (t == int.class)
			f.setInt(message, Integer.parseInt(value));
		else
			f.set(message, value);
	}
}
