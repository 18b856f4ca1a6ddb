package standin;

/** The web service's camera methods, kept per user in the Store. */
public class Videos {

	static void register(WebService web) {
	}
}
