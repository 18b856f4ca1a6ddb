package standin;

/** The web service's history method GetStatus, answered from the state payloads the devices produced. */
public class History {

	static void register(WebService web) {
	}
}
