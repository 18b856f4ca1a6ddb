package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the cloud TCP relay and the devices behind it, on this machine: it takes
 * the app's links, answers the user's login and heartbeat, opens a bound device for the user
 * (0x04/0x09), answers reads (0x81 with the device's register) and writes (0x84 after storing
 * them), restart (0x0D) and firmware upgrade (0x11), pushes a device going on or off line
 * (0x86/0x04/0x0A) and tells a link that its account linked again elsewhere (0x86/0x04/0x0B,
 * payload 0x02). Each frame goes out in a write of its own after a short pause, as on a real link.
 */
public class Relay {
	private ServerSocket server;
	private final List<Link> links = new CopyOnWriteArrayList<>();

	public Relay() throws IOException {
		open(0);
	}

	/** Down: links are refused and those there are dropped; up again on the same port. */
	public void up(boolean up) throws IOException {
		if (up) {
			if (server.isClosed()) open(server.getLocalPort());
		} else {
			server.close();
			for (Link link : links) link.close();
		}
	}

	private void open(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		ServerSocket server = this.server;
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Link link = new Link(server.accept());
					links.add(link);
					new Thread(link, "relay link").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "relay");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Sends to the links of the user that has bound the device. */
	void push(Device device, byte fn, byte[] payload) {
		Store.User owner = StandIn.store().owner(device.number);
		for (Link link : links) {
			if (owner != null && owner.usernum.equals(link.usernum)) link.send(frame(device.number, (byte) 0x04, fn, payload));
		}
	}

	static byte[] frame(String address, byte ctrl, byte fn, byte[] payload) {
		byte[] frame = new byte[payload.length + 16];
		frame[0] = 0x68;
		for (int i = 0; i < 6; i++) frame[6 - i] = (byte) Integer.parseInt(address.substring(2 * i, 2 * i + 2), 16);
		frame[7] = (byte) 0x86;
		frame[8] = ctrl;
		frame[9] = fn;
		frame[12] = (byte) payload.length;
		frame[13] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, frame, 14, payload.length);
		int sum = 0;
		for (int i = 0; i < payload.length + 14; i++) sum += frame[i];
		frame[payload.length + 14] = (byte) sum;
		frame[payload.length + 15] = 0x16;
		return frame;
	}

	static String address(byte[] frame) {
		StringBuilder address = new StringBuilder();
		for (int i = 6; i >= 1; i--) address.append(String.format("%02X", frame[i] & 0xFF));
		return address.toString();
	}

	/** One link of the app. */
	class Link implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		volatile String usernum;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(byte[] frame) {
			try {
				// opening a device is a round trip to the device itself
				Thread.sleep(frame[8] == (byte) 0x84 && frame[9] == 0x09 ? 1000 : 40);
				out.write(frame);
				out.flush();
			} catch (IOException | InterruptedException e) {
				close();
			}
		}

		void close() {
			links.remove(this);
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
					byte[] frame = java.util.Arrays.copyOf(head, len + 16);
					in.readFully(frame, 14, len + 2);
					byte[] reply;
					synchronized (StandIn.store()) {
						reply = answer(frame, java.util.Arrays.copyOfRange(frame, 14, 14 + len));
					}
					if (reply != null) send(reply);
				}
			} catch (IOException e) {
				close();
			}
		}

		/** The answer to one frame of the app, or null for the app's own answers. */
		private byte[] answer(byte[] frame, byte[] payload) {
			Store store = StandIn.store();
			String address = address(frame);
			byte ctrl = frame[8], fn = frame[9];
			if ((ctrl & 0x80) != 0) return null;
			if (fn == 0x01) {
				if (store.users.values().stream().anyMatch(u -> u.usernum.equals(address)) && !address.equals(usernum)) {
					for (Link other : links) {
						if (other != this && address.equals(other.usernum)) other.send(frame(address, (byte) 0x04, (byte) 0x0B, new byte[] { 0x02 }));
					}
					usernum = address;
				}
				return frame(address, (byte) 0x84, fn, new byte[0]);
			}
			Store.User user = null;
			for (Store.User u : store.users.values()) {
				if (u.usernum.equals(usernum)) user = u;
			}
			Device device = store.made.get(address);
			if (user == null || device == null || !user.devices.containsKey(address)) {
				return frame(address, (byte) (ctrl | 0xC0), fn, new byte[] { 0x01 });
			}
			if (fn == 0x09 || fn == 0x15) return frame(address, (byte) 0x84, fn, new byte[0]);
			if (!device.online) return frame(address, (byte) (ctrl | 0xC0), fn, new byte[] { 0x05 });
			return device.answer(ctrl, fn, payload);
		}
	}
}
