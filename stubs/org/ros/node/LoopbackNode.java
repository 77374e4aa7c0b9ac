/*
 * Stand-in for rosjava's node and its master (rosjava is not served by a package registry): passes
 * messages between programs on this machine. Each node keeps one TCP connection to a broker on
 * 127.0.0.1 at the master URI's port; the master URI's host is never dialled. The first node that
 * finds no broker there opens one in its own program, and when that program ends, the other nodes
 * reconnect and one of them opens the next. A node tells the broker each topic it subscribes to;
 * the broker sends each message (a topic and a serialized message) that a node sends it to every
 * node subscribed to that topic, through a writer of that node's own, so that a node that reads
 * slowly holds up no other (past 1000 waiting messages, it misses the newest). The node hands the
 * message to its own listeners on that topic. The broker keeps the last message of a latched
 * publisher's topic and sends it to each node that subscribes to the topic later.
 */
package org.ros.node;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ros.concurrent.CancellableLoop;
import org.ros.exception.RosRuntimeException;
import org.ros.message.MessageListener;
import org.ros.node.topic.Publisher;
import org.ros.node.topic.Subscriber;

class LoopbackNode implements ConnectedNode {
	private final String name;
	private final int port;
	private final Map<String, List<MessageListener<Object>>> listeners = new ConcurrentHashMap<>();
	private Socket socket;
	private DataOutputStream out;

	LoopbackNode(String name, int port) {
		this.name = name;
		this.port = port;
		DataInputStream in = connect();
		daemon(() -> read(in), "ros node " + name);
	}

	/**
	 * connects to the broker, opening it here when there is none, and tells it the topics this node
	 * subscribes to; gives up after 5 s.
	 */
	private synchronized DataInputStream connect() {
		close(socket);
		for (int tries = 0;; tries++) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), port);
				socket.setTcpNoDelay(true);
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				for (String topic : listeners.keySet())
					write(out, topic, null, false);
				return new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			} catch (IOException e) {
				if (tries == 50)
					throw new RosRuntimeException("no ROS master on 127.0.0.1:" + port, e);
				openBroker(port);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new RosRuntimeException("interrupted", ie);
				}
			}
		}
	}

	private void read(DataInputStream in) {
		while (true) {
			try {
				String topic = in.readUTF();
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				Object message = new ObjectInputStream(new ByteArrayInputStream(frame)).readObject();
				for (MessageListener<Object> l : listeners.getOrDefault(topic, List.of())) {
					try {
						l.onNewMessage(message);
					} catch (RuntimeException e) {
						getLog().error("listener on " + topic + " failed", e);
					}
				}
			} catch (ClassNotFoundException e) {
				getLog().error("unknown message class", e);
			} catch (IOException e) {
				in = connect();
			}
		}
	}

	private synchronized void send(String topic, Object message, boolean latch) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(bytes);
			o.writeObject(message);
			o.close();
			write(out, topic, bytes.toByteArray(), latch);
		} catch (IOException e) {
			getLog().warn("lost a message on " + topic + ": " + e);
		}
	}

	/** tells the broker that this node subscribes to topic */
	private synchronized void subscribe(String topic) {
		try {
			write(out, topic, null, false);
		} catch (IOException e) {
			// connect() tells the next broker
		}
	}

	/**
	 * one frame: the topic, then the serialized message, or -1 for a subscription to the topic; -2
	 * before the message asks the broker to keep it for later subscribers
	 */
	private static void write(DataOutputStream out, String topic, byte[] message, boolean latch) throws IOException {
		out.writeUTF(topic);
		if (latch)
			out.writeInt(-2);
		out.writeInt(message == null ? -1 : message.length);
		if (message != null)
			out.write(message);
		out.flush();
	}

	private static void close(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	@Override
	public <T> Publisher<T> newPublisher(final String topic, final String type) {
		return new Publisher<T>() {
			private volatile boolean latch;

			@SuppressWarnings("unchecked")
			@Override
			public T newMessage() {
				try {
					return (T) Class.forName(type.replace('/', '.')).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RosRuntimeException("no message class for " + type, e);
				}
			}

			@Override
			public void publish(T message) {
				send(topic, message, latch);
			}

			@Override
			public void setLatchMode(boolean latch) {
				this.latch = latch;
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Subscriber<T> newSubscriber(String topic, String type) {
		List<MessageListener<Object>> l = listeners.computeIfAbsent(topic, t -> {
			subscribe(t);
			return new CopyOnWriteArrayList<>();
		});
		return listener -> l.add((MessageListener<Object>) listener);
	}

	@Override
	public Log getLog() {
		return LogFactory.getLog("ros." + name);
	}

	@Override
	public void executeCancellableLoop(CancellableLoop loop) {
		daemon(loop::run, "ros loop " + name);
	}

	/** opens the broker on this machine's port, unless another program already has it. */
	private static void openBroker(int port) {
		ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			return;
		}
		List<Peer> nodes = new CopyOnWriteArrayList<>();
		Map<String, byte[]> latched = new ConcurrentHashMap<>();
		daemon(() -> {
			while (true) {
				Peer p = new Peer(server.accept());
				nodes.add(p);
				daemon(() -> relay(p, nodes, latched), "ros master relay");
			}
		}, "ros master " + port);
	}

	/**
	 * takes what one node sends: its subscriptions, and messages for the nodes subscribed to their
	 * topics; latched holds the last latched message of each topic
	 */
	private static void relay(Peer from, List<Peer> nodes, Map<String, byte[]> latched) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(from.socket.getInputStream()));
		try {
			while (true) {
				String topic = in.readUTF();
				int length = in.readInt();
				boolean latch = length == -2;
				if (latch)
					length = in.readInt();
				if (length < 0) {
					from.topics.add(topic);
					byte[] last = latched.get(topic);
					if (last != null)
						from.writer.execute(() -> from.send(topic, last));
					continue;
				}
				byte[] message = new byte[length];
				in.readFully(message);
				if (latch)
					latched.put(topic, message);
				for (Peer p : nodes)
					if (p.topics.contains(topic))
						p.writer.execute(() -> p.send(topic, message));
			}
		} finally {
			nodes.remove(from);
			from.writer.shutdown();
			close(from.socket);
		}
	}

	/** a node connected to the broker, with the topics it subscribes to and its writer */
	private static final class Peer {
		final Socket socket;
		final DataOutputStream out;
		final Set<String> topics = ConcurrentHashMap.newKeySet();
		final ThreadPoolExecutor writer = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1000),
				r -> thread(r, "ros master writer"), new ThreadPoolExecutor.DiscardPolicy());

		Peer(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(String topic, byte[] message) {
			try {
				write(out, topic, message, false);
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	private interface IORunnable {
		void run() throws IOException;
	}

	private static void daemon(IORunnable r, String name) {
		thread(() -> {
			try {
				r.run();
			} catch (IOException e) {
				// the connection closed
			}
		}, name).start();
	}

	private static Thread thread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
