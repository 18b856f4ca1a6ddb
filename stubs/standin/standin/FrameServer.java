package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TCP server of the app's frames (0x68, address, sendflag, control, function, length, payload,
 * sum, 0x16) on this machine: it takes links, reads whole frames and answers each under the
 * Store's lock. A frame goes out in a write of its own after a short pause and never closer than
 * GAP_MS to the last one, as on a real link, since the app parses one frame a read.
 */
abstract class FrameServer {
	static final long GAP_MS = 150;
	private ServerSocket server;
	final List<Link> links = new CopyOnWriteArrayList<>();

	void open(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		this.server = server;
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Link link = link(server.accept());
					links.add(link);
					new Thread(link, getClass().getSimpleName() + " link").start();
				} catch (IOException e) {
					return;
				}
			}
		}, getClass().getSimpleName());
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	boolean closed() {
		return server.isClosed();
	}

	void close() throws IOException {
		server.close();
		for (Link link : links) link.close();
	}

	abstract Link link(Socket socket) throws IOException;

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
	abstract class Link implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private long last;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** The answer to one frame of the app, or null for none. */
		abstract byte[] answer(byte[] frame, byte[] payload);

		/** How long the far end takes before this frame goes out. */
		long pause(byte[] frame) {
			return 40;
		}

		synchronized void send(byte[] frame) {
			try {
				Thread.sleep(Math.max(pause(frame), last + GAP_MS - System.currentTimeMillis()));
				out.write(frame);
				out.flush();
				last = System.currentTimeMillis();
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
	}
}
