package standin;

/** Stand-in electric valve (numbers starting 2), the registers mivotro.MivotroActivity parses. */
public class ValveDevice extends Device {

	public ValveDevice(String number, String code) {
		super(number, code);
	}
}
