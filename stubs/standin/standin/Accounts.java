package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The web service's account methods and the SMS provider, kept in the Store. */
public class Accounts {

	static void register(WebService web) {
		Store store = StandIn.store();
		web.method("LoginCheck", q -> {
			if (q.get("user") == null || q.get("password") == null) return "-1";
			String refused = store.refuse(q.get("user"), q.get("password"));
			return refused == null ? "1" : refused;
		});
		web.method("GetUserInform", q -> {
			Store.User user = store.users.get(q.get("user"));
			if (user == null) return "-2";
			JSONObject row = new JSONObject();
			try {
				row.put("usernum", user.usernum).put("userstatus", user.status).put("telephone", user.tel).put("email", user.email);
				return new JSONObject().put("table", new JSONArray().put(row)).toString();
			} catch (org.json.JSONException e) {
				return "-1";
			}
		});
		web.method("AddNewUser", q -> {
			if (q.get("user") == null || q.get("password") == null) return "-1";
			if (store.users.containsKey(q.get("user"))) return "-2";
			store.addUser(q.get("user"), q.get("password"), q.get("telephone"), q.get("email"));
			return "1";
		});
		web.method("AddNewPassword", q -> {
			Store.User user = store.users.get(q.get("user"));
			if (user == null || !user.tel.equals(q.get("telephone")) || q.get("newpassword") == null) return "-1";
			user.password = q.get("newpassword");
			return "1";
		});
		web.method("ChangePassword", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			store.users.get(q.get("user")).password = q.get("newpassword");
			return "1";
		});
		web.method("GetUserPermit", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			return refused == null ? store.users.get(q.get("user")).permit : refused;
		});
		web.method("GetVerson", q -> store.appVersion);
	}

	/** The SMS provider: delivers the code by printing it; "160013" for a number it cannot serve, "112314" past ten a day. */
	static String sms(Map<String, String> q) {
		Store store = StandIn.store();
		String to = q.get("to");
		if (to == null || !to.matches("1\\d{10}")) return "160013";
		int count = store.smsCount.merge(to, 1, Integer::sum);
		if (count > 10) return "112314";
		store.sms.put(to, q.get("code"));
		System.out.println("[SMS to " + to + "] 验证码 " + q.get("code"));
		return "000000";
	}
}
