package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * A device that was made: its number, identification code, firmware versions and registers, one
 * per function code, that reads return and writes store. The types keep their registers in the
 * layout their screens parse (subclasses).
 */
public class Device {
	public final String number, code;
	public boolean online = true;
	public String version = "V1.0.0", newest = "V1.0.0", content = "";
	protected final Map<Integer, byte[]> registers = new HashMap<>();

	public Device(String number, String code) {
		this.number = number;
		this.code = code;
	}

	/** A device of the type its number tells. */
	public static Device make(String number, String code) {
		switch (number.substring(0, 1)) {
		case "1":
			return new PumpDevice(number, code);
		case "2":
			return new ValveDevice(number, code);
		case "3":
			return new MicroPumpDevice(number, code);
		case "8":
			return new FarmDevice(number, code);
		case "9":
			return new SensorDevice(number, code);
		default:
			return new Device(number, code);
		}
	}

	/** The answer to a read (control code 0x01) or a write (0x04) the app sent this device. */
	public byte[] answer(byte ctrl, byte fn, byte[] payload) {
		if (ctrl == 0x01) {
			byte[] data = read(fn);
			if (fn == 0x02) StandIn.store().record(number, data);
			return FrameServer.frame(number, (byte) 0x81, fn, data);
		}
		if (fn == 0x11) {
			version = "V" + payload[0] + "." + payload[1] + "." + payload[2];
		} else if (fn != 0x0D) {
			write(fn, payload);
		}
		return FrameServer.frame(number, (byte) 0x84, fn, new byte[0]);
	}

	protected byte[] read(int fn) {
		return registers.getOrDefault(fn, new byte[0]).clone();
	}

	protected void write(int fn, byte[] payload) {
		registers.put(fn, payload.clone());
	}
}
