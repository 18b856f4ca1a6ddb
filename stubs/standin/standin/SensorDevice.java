package standin;

/** Stand-in oxygen sensor (numbers starting 90 and 91), the readings sensor.Sensortext and sensor.Sensorox parse. */
public class SensorDevice extends Device {

	public SensorDevice(String number, String code) {
		super(number, code);
	}
}
