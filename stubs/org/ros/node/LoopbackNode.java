/*
 * Stand-in for rosjava's node and its master (rosjava is not served by a package registry): passes
 * messages between programs on this machine. Each node keeps one TCP connection to a broker on
 * 127.0.0.1 at the master URI's port; the master URI's host is never dialled. The first node that
 * finds no broker there opens one in its own program, and when that program ends, the other nodes
 * reconnect and one of them opens the next. The broker sends each frame (a topic and a serialized
 * message) that a node sends it to every connected node, which hands the message to its own
 * listeners on that topic.
 */
package org.ros.node;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
	private DataOutputStream out;

	LoopbackNode(String name, int port) {
		this.name = name;
		this.port = port;
		DataInputStream in = connect();
		daemon(() -> read(in), "ros node " + name);
	}

	/** connects to the broker, opening it here when there is none; gives up after 5 s. */
	private synchronized DataInputStream connect() {
		for (int tries = 0;; tries++) {
			try {
				Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
				s.setTcpNoDelay(true);
				out = new DataOutputStream(s.getOutputStream());
				return new DataInputStream(s.getInputStream());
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
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(frame));
				String topic = (String) o.readObject();
				Object message = o.readObject();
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

	private synchronized void send(String topic, Object message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(bytes);
			o.writeObject(topic);
			o.writeObject(message);
			o.close();
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			out.flush();
		} catch (IOException e) {
			getLog().warn("lost a message on " + topic + ": " + e);
		}
	}

	@Override
	public <T> Publisher<T> newPublisher(final String topic, final String type) {
		return new Publisher<T>() {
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
				send(topic, message);
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Subscriber<T> newSubscriber(String topic, String type) {
		List<MessageListener<Object>> l = listeners.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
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
		List<DataOutputStream> nodes = new CopyOnWriteArrayList<>();
		daemon(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					DataOutputStream o = new DataOutputStream(s.getOutputStream());
					nodes.add(o);
					daemon(() -> relay(new DataInputStream(s.getInputStream()), o, nodes), "ros master relay");
				} catch (IOException e) {
					return;
				}
			}
		}, "ros master " + port);
	}

	private static void relay(DataInputStream in, DataOutputStream from, List<DataOutputStream> nodes) {
		try {
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				for (DataOutputStream o : nodes) {
					synchronized (o) {
						try {
							o.writeInt(frame.length);
							o.write(frame);
							o.flush();
						} catch (IOException e) {
							nodes.remove(o);
						}
					}
				}
			}
		} catch (IOException e) {
			nodes.remove(from);
		}
	}

	private interface IORunnable {
		void run() throws IOException;
	}

	private static void daemon(IORunnable r, String name) {
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (IOException e) {
				// the connection closed
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}
}
