package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in micro-grid pump controller (numbers starting 3), the registers belrevan.BelrevanActivity
 * parses: settings (0x04, 39 bytes), control (0x03, 6 bytes: control mode, run mode, level/pressure
 * mode, pump A and pump B 0x11 on / 0 off, tune 0xAA) and the state (0x02, 25 bytes) it measures. In
 * 手动 the pumps run as switched; in the other modes as the run mode says (A主B备 A, B主A备 B,
 * 双泵轮换 A, 双泵同启 both). A pump with a fault, or both on a voltage fault, stand still. With
 * 下液位/上压力控制 the upper level sensor is not used ("--").
 */
public class MicroPumpDevice extends Device {
	/** the faults it reports: voltage (0x11 欠压, 0x22 过压), pump A and pump B (0x11 空载 … 0x66 缺C相) */
	public final byte[] fault = new byte[3];
	/** the tunes (整定) it was told to do */
	public int tunes;

	public MicroPumpDevice(String number, String code) {
		super(number, code);
		// 30 s, 1 min, 1 min, 420 V, 340 V, A 2.0/15.0/30.0 A, 4.0/2.0/1.0 Bar, 5 s, B 2.0/15.0/30.0 A,
		// 80/0 °C, 30 min, no 防锈, at most 45.0 A
		ByteBuffer settings = ByteBuffer.allocate(39).order(ByteOrder.LITTLE_ENDIAN);
		for (int value : new int[] { 30, 1, 1, 420, 340, 20, 150, 300, 40, 20, 10, 5, 20, 150, 300, 80, 0, 30 }) settings.putShort((short) value);
		registers.put(0x04, settings.put((byte) 0).putShort((short) 450).array());
		// 手动, A主B备, 双液位控制, A on, B off
		registers.put(0x03, new byte[] { 1, 0, 0, 0x11, 0, 0 });
	}

	@Override
	protected byte[] read(int fn) {
		if (fn != 0x02) return super.read(fn);
		byte[] control = registers.get(0x03);
		boolean a = control[0] == 1 ? control[3] == 0x11 : control[1] != 1;
		boolean b = control[0] == 1 ? control[4] == 0x11 : control[1] == 1 || control[1] == 3;
		a &= fault[0] == 0 && fault[1] == 0;
		b &= fault[0] == 0 && fault[2] == 0;
		int amps = (a ? 123 : 0) + (b ? 123 : 0);
		return ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN).put((byte) (a ? 0x11 : 0)).put((byte) (b ? 0x11 : 0)).putInt(380)
				.putInt(amps).putShort((short) (a || b ? 35 : 0)).putShort((short) 45).put(fault[0]).putShort((short) 380)
				.put(fault[1]).putShort((short) (a ? 123 : 0)).put(fault[2]).putShort((short) (b ? 123 : 0)).put((byte) 0x33)
				.put((byte) (control[2] == 1 ? 0x88 : 0x55)).array();
	}

	@Override
	protected void write(int fn, byte[] payload) {
		super.write(fn, payload);
		if (fn == 0x03 && payload[5] == (byte) 0xAA) {
			tunes++;
			registers.get(0x03)[5] = 0;
		}
	}
}
