package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in servers' state, shared by the web service, the relay and the devices: the users
 * with the devices and cameras they bound, the devices that were made, the newest app version,
 * the SMS codes sent and each device's state history.
 */
public class Store {
	public static class User {
		public String name, password, usernum, tel, email, status = "正常";
		public String permit = "0";
		/** device number to the name the user gave it */
		public final Map<String, String> devices = new LinkedHashMap<>();
		/** camera id to {name, password} */
		public final Map<String, String[]> videos = new LinkedHashMap<>();
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** every device that was made, by number */
	public final Map<String, Device> made = new LinkedHashMap<>();
	/** the newest app version GetVerson reports */
	public String appVersion = System.getProperty("standin.appversion", "1.0");
	/** the last SMS code sent to each number */
	public final Map<String, String> sms = new LinkedHashMap<>();
	/** SMS sent to each number, for the daily limit */
	public final Map<String, Integer> smsCount = new LinkedHashMap<>();
	/** each device's state payloads: {time in ms, payload} */
	public final Map<String, List<Object[]>> history = new LinkedHashMap<>();

	public User addUser(String name, String password, String tel, String email) {
		User user = new User();
		user.name = name;
		user.password = password;
		user.tel = tel;
		user.email = email;
		user.usernum = String.format("%012X", users.size() + 1);
		users.put(name, user);
		return user;
	}

	/** "-2" for an unknown user, "-3" for a wrong password, null when both are right. */
	public String refuse(String name, String password) {
		User user = users.get(name);
		if (user == null) return "-2";
		return user.password.equals(password) ? null : "-3";
	}

	public synchronized void record(String device, byte[] payload) {
		history.computeIfAbsent(device, d -> new ArrayList<>()).add(new Object[] { java.time.Instant.now().toEpochMilli(), payload.clone() });
	}

	/** The user that has bound the device, or null. */
	public User owner(String device) {
		for (User user : users.values()) {
			if (user.devices.containsKey(device)) return user;
		}
		return null;
	}
}
