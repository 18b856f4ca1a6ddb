package standin;

/** Stand-in variable-frequency pump (numbers starting 1), the registers dalsavo.DalsavoActivity parses. */
public class PumpDevice extends Device {

	public PumpDevice(String number, String code) {
		super(number, code);
	}
}
