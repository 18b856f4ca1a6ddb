/*
 * Wraps org.json getters so that problem input gives a fallback instead of an exception: a null
 * object or array, an empty tag, a negative or bad index, a missing key, or a value that cannot be
 * converted. Strings, objects and arrays fall back to null and numbers to -1, so a stored -1
 * cannot be told from a missing one.
 */
package commonclass;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonClass {
	
	//解析String
	public static String getString(JSONObject json, String tag) {
		String val = null;
		if (json != null && !TextUtils.isEmpty(tag)) {
			try {
				val = json.getString(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	//解析Long
	public static long getLong(JSONObject json, String tag) {
		long val = -1;
		if (json != null && !TextUtils.isEmpty(tag)) {
			try {
				val = json.getLong(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	//解析Int
	public static int getInt(JSONObject json, String tag) {
		int val = -1;
		if (json != null && !TextUtils.isEmpty(tag)) {
			try {
				val = json.getInt(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	//JSONObject
	public static JSONObject getJSONObject(JSONArray jsArray, int index) {
		JSONObject val = null;
		if (jsArray != null && index >= 0) {
			try {
				val = jsArray.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	//JSONArray
	public static JSONArray getJSONArray(JSONObject json, String tag) {
		JSONArray val = null;
		if (json != null && !TextUtils.isEmpty(tag)) {
			try {
				val = json.getJSONArray(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	//组装Json
	public static String setJson(JSONObject map,String key) {
        String svalue = null;
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        // Wraps map in a one-element array under key, so key "data" gives {"data":[map]}. Any
        // failure returns null.
        ja.put(map);
		try {
			jo.put(key, ja);
			svalue = jo.toString();
		} catch (Exception e) {
		}
        return svalue;
    }

}
