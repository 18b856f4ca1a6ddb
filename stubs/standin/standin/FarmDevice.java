package standin;

/** Stand-in ZigBee irrigation farm (numbers starting 8), the groups and valves zigbee.FarmActivity parses. */
public class FarmDevice extends Device {

	public FarmDevice(String number, String code) {
		super(number, code);
	}
}
