package standin;

/**
 * Starts the stand-in servers on this machine once per run and points the app's settings at
 * them; reset() brings back the seeded state between tests.
 */
public class StandIn {
	private static final Store store = new Store();
	private static WebService web;
	private static Relay relay;
	private static AccessPoint accessPoint;

	public static Store store() {
		return store;
	}

	/** The access point, to read what it kept. */
	public static AccessPoint accessPoint() {
		return accessPoint;
	}

	/** Starts the servers once per sandbox, points the app's settings at them and resets the state. */
	public static synchronized Store start() {
		try {
			if (web == null) {
				web = new WebService();
				Accounts.register(web);
				Devices.register(web);
				Videos.register(web);
				History.register(web);
				relay = new Relay();
				accessPoint = new AccessPoint();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// a test class with another Robolectric configuration loads its own copy of the stand-ins
		System.setProperty("service.pathurl", web.base() + WebService.SERVICES);
		System.setProperty("service.videourl", web.base() + WebService.VIDEO);
		System.setProperty("update.apkurl", web.base() + WebService.APK);
		System.setProperty("sms.url", web.base() + WebService.SMS);
		System.setProperty("history.pathurl", web.base() + WebService.SERVICES);
		System.setProperty("relay.host", "127.0.0.1");
		System.setProperty("relay.port", String.valueOf(relay.port()));
		System.setProperty("ap.host", "127.0.0.1");
		System.setProperty("ap.port", String.valueOf(accessPoint.port()));
		return reset();
	}

	/** The devices that are made, with their codes, and the names tester gave those bound. */
	static final String[][] DEVICES = {
			{ "100000000001", "1001", "1号变频泵" }, { "100000000002", "1002", null }, { "200000000001", "2001", "电动阀" },
			{ "300200000001", "3001", "微网泵" }, { "400000000001", "4001", "气象站" }, { "800000000001", "8001", "林下灌溉" },
			{ "900000000001", "9001", "溶氧仪" }, { "910000000001", "9101", "双路溶氧仪" } };

	/** The relay goes down (links refused) or comes back. */
	public static void relayUp(boolean up) throws java.io.IOException {
		relay.up(up);
	}

	/** A device goes on or off line; the relay tells the links of its user. */
	public static void online(String number, boolean online) {
		synchronized (store) {
			store.made.get(number).online = online;
		}
		relay.push(store.made.get(number), (byte) 0x0A, new byte[] { (byte) (online ? 1 : 2) });
	}

	/** Back to the seeded state: the user tester, password 123456, with the devices named above. */
	public static Store reset() {
		try {
			if (relay != null) relay.up(true);
			if (accessPoint != null) accessPoint.hotspot = accessPoint.hotspotPassword = accessPoint.wifi = accessPoint.wifiPassword = null;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (store) {
			store.users.clear();
			store.made.clear();
			store.sms.clear();
			store.smsCount.clear();
			store.history.clear();
			store.appVersion = System.getProperty("standin.appversion", "1.0");
			Store.User tester = store.addUser("tester", "123456", "13800000000", "tester@example.com");
			for (String[] device : DEVICES) {
				store.made.put(device[0], Device.make(device[0], device[1]));
				if (device[2] != null) tester.devices.put(device[0], device[2]);
			}
		}
		return store;
	}
}
