package standin;

/**
 * Stand-in oxygen sensor (numbers starting 90 and 91), the readings sensor.Sensortext and sensor.Sensorox parse:
 * state (0x02) is the dissolved oxygen in 1/100 mg/L, little-endian, and for the two-probe sensor (91) each
 * probe's oxygen and saturation in %. The readings drift a little from one read to the next.
 */
public class SensorDevice extends Device {
	private int reads;

	public SensorDevice(String number, String code) {
		super(number, code);
	}

	@Override
	protected byte[] read(int fn) {
		if (fn != 0x02) return super.read(fn);
		int n = reads++;
		int[] values = number.startsWith("91") ? new int[] { 760 + n * 13 % 90, 85 + n * 3 % 12, 720 + n * 17 % 90, 78 + n * 5 % 12 }
				: new int[] { 780 + n * 11 % 90 };
		byte[] data = new byte[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			data[2 * i] = (byte) values[i];
			data[2 * i + 1] = (byte) (values[i] >> 8);
		}
		return data;
	}
}
