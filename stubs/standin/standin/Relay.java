package standin;

import java.io.IOException;
import java.net.Socket;

/**
 * A plain stand-in for the cloud TCP relay and the devices behind it, on this machine: it takes
 * the app's links, answers the user's login and heartbeat, opens a bound device for the user
 * (0x04/0x09), answers reads (0x81 with the device's register) and writes (0x84 after storing
 * them), restart (0x0D) and firmware upgrade (0x11), pushes a device going on or off line
 * (0x86/0x04/0x0A) and tells a link that its account linked again elsewhere (0x86/0x04/0x0B,
 * payload 0x02).
 */
public class Relay extends FrameServer {

	public Relay() throws IOException {
		open(0);
	}

	/** Down: links are refused and those there are dropped; up again on the same port. */
	public void up(boolean up) throws IOException {
		if (!up) {
			close();
		} else if (closed()) {
			open(port());
		}
	}

	/** Sends to the links of the user that has bound the device. */
	void push(Device device, byte fn, byte[] payload) {
		Store.User owner = StandIn.store().owner(device.number);
		for (FrameServer.Link link : links) {
			if (owner != null && owner.usernum.equals(((Link) link).usernum)) link.send(frame(device.number, (byte) 0x04, fn, payload));
		}
	}

	Link link(Socket socket) throws IOException {
		return new Link(socket);
	}

	/** One link of the app. */
	class Link extends FrameServer.Link {
		volatile String usernum;

		Link(Socket socket) throws IOException {
			super(socket);
		}

		/** Opening a device is a round trip to the device itself. */
		long pause(byte[] frame) {
			return frame[8] == (byte) 0x84 && frame[9] == 0x09 ? 1000 : 40;
		}

		/** The answer to one frame of the app, or null for the app's own answers. */
		byte[] answer(byte[] frame, byte[] payload) {
			Store store = StandIn.store();
			String address = address(frame);
			byte ctrl = frame[8], fn = frame[9];
			if ((ctrl & 0x80) != 0) return null;
			if (fn == 0x01) {
				if (store.users.values().stream().anyMatch(u -> u.usernum.equals(address)) && !address.equals(usernum)) {
					for (FrameServer.Link other : links) {
						if (other != this && address.equals(((Link) other).usernum)) other.send(frame(address, (byte) 0x04, (byte) 0x0B, new byte[] { 0x02 }));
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
