package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in electric valve (numbers starting 2), the registers mivotro.MivotroActivity parses:
 * settings (0x04, 23 bytes), control (0x03, 1 byte: relay 0xAA on / 0x55 off) and the state (0x02,
 * 9 bytes) it measures: 220 V, the motor's current while the relay is on, its temperature, and the
 * voltage, current and temperature faults it holds.
 */
public class ValveDevice extends Device {
	/** the faults it reports: voltage (0x11 欠压, 0x22 过压), current (0x11 堵转, 0x22 过流, 0x33 空载), temperature (0x11 温度过高, 0x22 温度过低) */
	public final byte[] fault = new byte[3];

	public ValveDevice(String number, String code) {
		super(number, code);
		// 30 s, 250 V, 180 V, 60 min, 30 min, 30.0 A, 20.0 A, 5.0 A, 10 min, 80 °C, 0 °C, 手动
		ByteBuffer settings = ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN);
		for (int value : new int[] { 30, 250, 180, 60, 30, 300, 200, 50, 10, 80, 0 }) settings.putShort((short) value);
		registers.put(0x04, settings.put((byte) 1).array());
		registers.put(0x03, new byte[] { (byte) 0xAA });
	}

	@Override
	protected byte[] read(int fn) {
		if (fn != 0x02) return super.read(fn);
		boolean on = registers.get(0x03)[0] == (byte) 0xAA;
		return ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 220).putShort((short) (on ? 123 : 0))
				.putShort((short) (on ? 45 : 30)).put(fault).array();
	}
}
