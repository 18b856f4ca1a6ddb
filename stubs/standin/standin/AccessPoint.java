package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in device on its own access point, as the phone reaches it in local mode: a device
 * itself, on its own port. A link opens a made device (0x04/0x09 with its number, answered 0x84/0x09;
 * any other number gets no answer), answers heartbeats, reads and writes as the device does, and
 * from then on the device pushes its state (0x81/0x02) every few seconds. It also takes a new
 * hotspot name and password (0x08) and the home Wi-Fi to join (0x05), keeps them and answers 0x84.
 */
public class AccessPoint {
	static final long PUSH_MS = 3000, GAP_MS = 150;
	private final ServerSocket server;
	private final List<Link> links = new CopyOnWriteArrayList<>();
	/** the hotspot name and password last set (0x08), the home Wi-Fi last given (0x05) */
	public volatile String hotspot, hotspotPassword, wifi, wifiPassword;

	public AccessPoint() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Link link = new Link(server.accept());
					links.add(link);
					new Thread(link, "access point link").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "access point");
		accept.setDaemon(true);
		accept.start();
		Thread push = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(PUSH_MS);
				} catch (InterruptedException e) {
					return;
				}
				for (Link link : links) {
					byte[] state = null;
					synchronized (StandIn.store()) {
						if (link.device != null) state = link.device.answer((byte) 0x01, (byte) 0x02, new byte[0]);
					}
					if (state != null) link.send(state);
				}
			}
		}, "access point push");
		push.setDaemon(true);
		push.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** One link of the phone. */
	class Link implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		/** the device this link opened, null before */
		volatile Device device;
		private long last;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** Each frame in a read of its own: a short pause, and never two frames closer than GAP_MS. */
		synchronized void send(byte[] frame) {
			try {
				Thread.sleep(Math.max(40, last + GAP_MS - System.currentTimeMillis()));
				out.write(frame);
				out.flush();
				last = System.currentTimeMillis();
			} catch (IOException | InterruptedException e) {
				close();
			}
		}

		void close() {
			links.remove(this);
			device = null;
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] head = new byte[14];
					in.readFully(head);
					int len = (head[12] & 0xFF) | (head[13] & 0xFF) << 8;
					byte[] frame = Arrays.copyOf(head, len + 16);
					in.readFully(frame, 14, len + 2);
					byte[] reply;
					synchronized (StandIn.store()) {
						reply = answer(frame, Arrays.copyOfRange(frame, 14, 14 + len));
					}
					if (reply != null) send(reply);
				}
			} catch (IOException e) {
				close();
			}
		}

		/** The answer to one frame of the phone, or null when the device keeps silent. */
		private byte[] answer(byte[] frame, byte[] payload) {
			String address = Relay.address(frame);
			byte ctrl = frame[8], fn = frame[9];
			if ((ctrl & 0x80) != 0) return null;
			if (ctrl == 0x04 && (fn == 0x08 || fn == 0x05)) {
				int n = payload[1] & 0xFF;
				String name = new String(payload, 2, n, StandardCharsets.ISO_8859_1);
				String password = new String(payload, 4 + n, payload[3 + n] & 0xFF, StandardCharsets.ISO_8859_1);
				if (fn == 0x08) {
					hotspot = name;
					hotspotPassword = password;
				} else {
					wifi = name;
					wifiPassword = password;
				}
				return Relay.frame(address, (byte) 0x84, fn, new byte[0]);
			}
			if (fn == 0x09) {
				device = StandIn.store().made.get(address);
				return device == null ? null : Relay.frame(address, (byte) 0x84, fn, new byte[0]);
			}
			if (device == null || !device.number.equals(address)) return null;
			if (fn == 0x01) return Relay.frame(address, (byte) 0x84, fn, new byte[0]);
			return device.answer(ctrl, fn, payload);
		}
	}
}
