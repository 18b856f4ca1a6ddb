package standin;

/** Stand-in micro-grid pump (numbers starting 3), the registers belrevan.BelrevanActivity parses. */
public class MicroPumpDevice extends Device {

	public MicroPumpDevice(String number, String code) {
		super(number, code);
	}
}
