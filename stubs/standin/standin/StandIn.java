package standin;

/**
 * Starts the stand-in servers on this machine once per run and points the app's settings at
 * them; reset() brings back the seeded state between tests.
 */
public class StandIn {
	private static final Store store = new Store();
	private static WebService web;

	public static Store store() {
		return store;
	}

	public static synchronized Store start() {
		try {
			if (web == null) {
				web = new WebService();
				Accounts.register(web);
				Devices.register(web);
				Videos.register(web);
				History.register(web);
				System.setProperty("service.pathurl", web.base() + WebService.SERVICES);
				System.setProperty("service.videourl", web.base() + WebService.VIDEO);
				System.setProperty("update.apkurl", web.base() + WebService.APK);
				System.setProperty("sms.url", web.base() + WebService.SMS);
				System.setProperty("history.pathurl", web.base() + WebService.SERVICES);
				System.setProperty("relay.host", "127.0.0.1");
				System.setProperty("ap.host", "127.0.0.1");
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return reset();
	}

	/** Back to the seeded state: the user tester, password 123456. */
	public static Store reset() {
		synchronized (store) {
			store.users.clear();
			store.made.clear();
			store.sms.clear();
			store.smsCount.clear();
			store.history.clear();
			store.appVersion = System.getProperty("standin.appversion", "1.0");
			store.addUser("tester", "123456", "13800000000", "tester@example.com");
		}
		return store;
	}
}
