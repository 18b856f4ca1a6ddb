package standin;

/** The web service's device methods, kept in the Store. */
public class Devices {

	static void register(WebService web) {
	}
}
