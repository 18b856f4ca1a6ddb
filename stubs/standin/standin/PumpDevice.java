package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in variable-frequency pump (numbers starting 1), the registers dalsavo.DalsavoActivity parses:
 * settings (0x04, 11 bytes), control (0x03, 4 bytes: 0xAA on / 0x55 off, frequency set, tune 0xAA,
 * fault reset 1) and the state (0x02, 32 bytes) it measures: it runs at the frequency set while it is
 * switched on and has no fault, and stops on a fault until a fault reset.
 */
public class PumpDevice extends Device {
	/** the fault it reports, one bit (0x01 IPM出错 … 0x200 欠压), 0 for none */
	public int fault;
	private boolean tuning;

	public PumpDevice(String number, String code) {
		super(number, code);
		// 30 s, 1500 W, 手动, 50 Hz, 正向, 3.5 Bar, 三合一, 不休眠
		registers.put(0x04, new byte[] { 30, 0, (byte) 0xDC, 0x05, 1, 50, 0, 35, 0, 0, 0 });
		// on at 35 Hz
		registers.put(0x03, new byte[] { (byte) 0xAA, 35, 0, 0 });
	}

	@Override
	protected byte[] read(int fn) {
		if (fn != 0x02) return super.read(fn);
		byte[] control = registers.get(0x03), settings = registers.get(0x04);
		boolean runs = control[0] == (byte) 0xAA && fault == 0;
		int[] volts = { 380, 381, 379 }, amps = { 123, 124, 122 };
		ByteBuffer state = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		// 启动中 once after a tune, else 运行 or 停止
		state.put((byte) (tuning ? 2 : runs ? 4 : 1)).put(runs ? control[1] : 0);
		tuning = false;
		for (int volt : volts) state.putShort((short) volt);
		for (int amp : amps) state.putShort((short) (runs ? amp : 0));
		// pressure held at the set value, flow 45.6 L/Min while it runs
		state.put(runs ? settings[7] : 0).putShort((short) (runs ? 456 : 0)).put((byte) 0).putShort((short) fault);
		// the voltages and currents at the fault
		for (int volt : volts) state.putShort((short) (fault == 0 ? 0xFFFF : volt));
		for (int amp : amps) state.putShort((short) (fault == 0 ? 0xFFFF : amp));
		return state.array();
	}

	@Override
	protected void write(int fn, byte[] payload) {
		super.write(fn, payload);
		if (fn != 0x03) return;
		if (payload[2] == (byte) 0xAA) tuning = true;
		if (payload[3] == 1) fault = 0;
		registers.get(0x03)[2] = registers.get(0x03)[3] = 0;
	}
}
