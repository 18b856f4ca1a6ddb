package standin;

/** A device that was made: its number, identification code and firmware versions. */
public class Device {
	public final String number, code;
	public boolean online = true;
	public String version = "V1.0.0", newest = "V1.0.0", content = "";

	public Device(String number, String code) {
		this.number = number;
		this.code = code;
	}
}
