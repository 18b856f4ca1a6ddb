package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The web service's device methods, kept in the Store. */
public class Devices {

	static void register(WebService web) {
		Store store = StandIn.store();
		web.method("GetAllDevice", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			Store.User user = store.users.get(q.get("user"));
			if (user.devices.isEmpty()) return "-4";
			JSONArray table = new JSONArray();
			try {
				for (java.util.Map.Entry<String, String> bound : user.devices.entrySet()) {
					table.put(new JSONObject().put("device", bound.getKey()).put("devicename", bound.getValue())
							.put("state", store.made.get(bound.getKey()).online ? 1 : 0));
				}
				return new JSONObject().put("table", table).toString();
			} catch (JSONException e) {
				return "-1";
			}
		});
		web.method("AddDeviceEq", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			Device device = store.made.get(q.get("device"));
			if (store.owner(q.get("device")) != null) return "-4";
			if (device == null) return "-5";
			if (!device.code.equals(q.get("deviceID"))) return "-6";
			store.users.get(q.get("user")).devices.put(device.number, q.get("devicename"));
			return "1";
		});
		web.method("ChangeDeviceName", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			Store.User user = store.users.get(q.get("user"));
			if (!user.devices.containsKey(q.get("device"))) return "-4";
			user.devices.put(q.get("device"), q.get("devicename"));
			return "1";
		});
		web.method("DeleteDevice", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			Store.User user = store.users.get(q.get("user"));
			try {
				JSONArray table = new JSONObject(q.get("device")).getJSONArray("table");
				for (int i = 0; i < table.length(); i++) {
					JSONObject row = table.getJSONObject(i);
					for (int k = 0; k < row.getInt("num"); k++) {
						if (user.devices.remove(row.getString("k" + k)) == null) return "-5";
					}
				}
				return "1";
			} catch (JSONException | RuntimeException e) {
				return "-4";
			}
		});
		web.method("GetDeviceInform", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			if (!store.users.get(q.get("user")).devices.containsKey(q.get("device"))) return "-4";
			return store.made.get(q.get("device")).online ? "1" : "2";
		});
		web.method("GetDeviceVerson", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			if (!store.users.get(q.get("user")).devices.containsKey(q.get("device"))) return "-4";
			Device device = store.made.get(q.get("device"));
			try {
				return new JSONObject().put("oldverson", device.version).put("newverson", device.newest).put("content", device.content).toString();
			} catch (JSONException e) {
				return "-1";
			}
		});
	}
}
