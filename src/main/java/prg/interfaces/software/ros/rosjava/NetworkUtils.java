package prg.interfaces.software.ros.rosjava;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import org.ros.exception.RosRuntimeException;
import org.ros.node.DefaultNodeMainExecutor;
import org.ros.node.NodeConfiguration;
import org.ros.node.NodeMain;
import org.ros.node.NodeMainExecutor;

public class NetworkUtils {

	/**
	 * Starts a rosjava node that registers with the master at ROSMasterURI and advertises this
	 * host's first non-loopback IPv4 address, or the loopback address where there is none.
	 */
	public static void runROSNode(NodeMain nodeMain, String nodeName, String ROSMasterURI) 
	{

		
	 // This particular XML RPC URI depends on what IP your master is on
	System.out.println("networkutil ros naster uri: " + ROSMasterURI);
	URI masterURI;
		try {
			// A malformed master string is rethrown as the unchecked RosRuntimeException, so
			// callers need no checked-exception handling.
			masterURI = new URI(ROSMasterURI);
		} catch (URISyntaxException e) {
			throw new RosRuntimeException("Could not convert the string you gave me for the master URI to a valid URI: " + ROSMasterURI, e);
		}
		System.out.println("hi");
		
		// When no interface has a usable IPv4 address, fall back to the loopback address.
		String addr = getHostAddress( );
		if (addr == null) {
			addr = InetAddress.getLoopbackAddress().getHostAddress();
		}
		System.out.println("host address: " + addr);
		// newPublic takes the address other ROS nodes use to reach this node, so it must be
		// reachable from the master's network.
		NodeConfiguration nodeConfiguration = NodeConfiguration.newPublic(addr, masterURI);
	
	 nodeConfiguration.setNodeName(nodeName);
	 NodeMainExecutor nodeMainExecutor = DefaultNodeMainExecutor.newDefault();
	 nodeMainExecutor.execute(nodeMain, nodeConfiguration);

	}
	public static String getHostAddress() {
		
		// Returns the first non-loopback IPv4 address of any interface, or null if none exists
		
		String addr = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				InetAddress inetAddress = null;
				NetworkInterface networkInterface = interfaces.nextElement();
				System.out.println("Network interface display name: " + networkInterface.getDisplayName());
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					inetAddress = addresses.nextElement();
					System.out.println("inet address: " + inetAddress);
					// IPv6 addresses are skipped, so only an IPv4 address is ever returned.
					if (Inet6Address.class.isAssignableFrom(inetAddress.getClass())) {
						continue;
					}
					if (inetAddress.isLoopbackAddress()) {
						continue;
					}
					addr = inetAddress.getHostAddress();
					System.out.println("Found a host IP address: " + addr);
					// The first match wins, so with several active interfaces the result follows
					// the order the system enumerates them in.
					return inetAddress.getHostAddress();
				}
			}
		} catch (Exception ex) {
			// Any failure while enumerating interfaces becomes an unchecked RosRuntimeException
			// rather than a null return.
			throw new RosRuntimeException("Did not get a host IP address!", ex);
		}
		return null;
	}
}
