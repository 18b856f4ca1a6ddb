package standin;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in device on its own access point, as the phone reaches it in local mode: a device
 * itself, on its own port. A link opens a made device (0x04/0x09 with its number, answered 0x84/0x09;
 * any other number gets no answer), answers heartbeats, reads and writes as the device does, and
 * from then on the device pushes its state (0x81/0x02) every few seconds. It also takes a new
 * hotspot name and password (0x08) and the home Wi-Fi to join (0x05), keeps them and answers 0x84.
 */
public class AccessPoint extends FrameServer {
	static final long PUSH_MS = 3000;
	/** the hotspot name and password last set (0x08), the home Wi-Fi last given (0x05) */
	public volatile String hotspot, hotspotPassword, wifi, wifiPassword;

	public AccessPoint() throws IOException {
		open(0);
		Thread push = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(PUSH_MS);
				} catch (InterruptedException e) {
					return;
				}
				for (FrameServer.Link link : links) {
					Device device = ((Link) link).device;
					byte[] state = null;
					synchronized (StandIn.store()) {
						if (device != null) state = device.answer((byte) 0x01, (byte) 0x02, new byte[0]);
					}
					if (state != null) link.send(state);
				}
			}
		}, "access point push");
		push.setDaemon(true);
		push.start();
	}

	Link link(Socket socket) throws IOException {
		return new Link(socket);
	}

	/** One link of the phone. */
	class Link extends FrameServer.Link {
		/** the device this link opened, null before */
		volatile Device device;

		Link(Socket socket) throws IOException {
			super(socket);
		}

		void close() {
			device = null;
			super.close();
		}

		/** The answer to one frame of the phone, or null when the device keeps silent. */
		byte[] answer(byte[] frame, byte[] payload) {
			String address = address(frame);
			byte ctrl = frame[8], fn = frame[9];
			if ((ctrl & 0x80) != 0) return null;
			if (ctrl == 0x04 && (fn == 0x08 || fn == 0x05)) {
				int n = payload[1] & 0xFF;
				String name = new String(payload, 2, n, StandardCharsets.UTF_8);
				String password = new String(payload, 4 + n, payload[3 + n] & 0xFF, StandardCharsets.UTF_8);
				if (fn == 0x08) {
					hotspot = name;
					hotspotPassword = password;
				} else {
					wifi = name;
					wifiPassword = password;
				}
				return frame(address, (byte) 0x84, fn, new byte[0]);
			}
			if (fn == 0x09) {
				device = StandIn.store().made.get(address);
				return device == null ? null : frame(address, (byte) 0x84, fn, new byte[0]);
			}
			if (device == null || !device.number.equals(address)) return null;
			if (fn == 0x01) return frame(address, (byte) 0x84, fn, new byte[0]);
			return device.answer(ctrl, fn, payload);
		}
	}
}
