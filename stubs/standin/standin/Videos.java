package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import x1.Studio.Core.OnlineService;

/**
 * The web service's camera methods, kept per user in the Store (camera id to {name, password}).
 * The cameras that were made, with their passwords, are the camera SDK stand-in's table
 * OnlineService.CAMERAS, so that what the web service binds the SDK serves.
 */
public class Videos {

	static void register(WebService web) {
		Store store = StandIn.store();
		web.method("GetAllVideo", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			Map<String, String[]> videos = store.users.get(q.get("user")).videos;
			if (videos.isEmpty()) return "-4";
			try {
				JSONObject all = new JSONObject().put("num", videos.size());
				int k = 0;
				for (Map.Entry<String, String[]> video : videos.entrySet()) {
					all.put("k" + ++k, new JSONObject().put("videoID", video.getKey()).put("videoname", video.getValue()[0])
							.put("password", video.getValue()[1]));
				}
				return all.toString();
			} catch (JSONException e) {
				return "-1";
			}
		});
		web.method("AddVideo", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			String[] camera = made(q.get("videoID"));
			Map<String, String[]> videos = store.users.get(q.get("user")).videos;
			if (camera == null) return "-5";
			if (videos.containsKey(camera[0])) return "-4";
			if (!camera[1].equals(q.get("videopwd"))) return "-6";
			videos.put(camera[0], new String[] { q.get("videoname"), camera[1] });
			return "1";
		});
		web.method("ChangeVideoName", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			String[] video = store.users.get(q.get("user")).videos.get(q.get("videoID"));
			if (video == null || q.get("videoname") == null) return "-4";
			video[0] = q.get("videoname");
			return "1";
		});
		web.method("CancelVideo", q -> {
			String refused = store.refuse(q.get("user"), q.get("password"));
			if (refused != null) return refused;
			if (made(q.get("videoID")) == null) return "-5";
			return store.users.get(q.get("user")).videos.remove(q.get("videoID")) == null ? "-4" : "1";
		});
	}

	/** The made camera with this id, or null. */
	static String[] made(String id) {
		for (String[] camera : OnlineService.CAMERAS) {
			if (camera[0].equals(id)) return camera;
		}
		return null;
	}
}
