package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The stand-in device on its own access point, as the phone reaches it in local mode: a device
 * itself, on its own port.
 */
public class AccessPoint {
	private final ServerSocket server;

	public AccessPoint() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int port() {
		return server.getLocalPort();
	}
}
