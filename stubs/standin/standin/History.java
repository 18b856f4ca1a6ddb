package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The web service's history method GetStatus, answered from the state payloads the devices produced. */
public class History {

	/**
	 * GetStatus id, begin, end ("yyyy-MM-dd HH:mm:ss"): the device's state payloads of that span in time order,
	 * {"table":[{"sj":"yy-MM-dd HH:mm:ss","num":N,"k1":"HH",…,"kN":"HH"}]}, or "{}" when there are none.
	 */
	static void register(WebService web) {
		web.method("GetStatus", q -> {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), out = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			JSONArray table = new JSONArray();
			try {
				long begin = in.parse(q.get("begin")).getTime(), end = in.parse(q.get("end")).getTime() + 999;
				for (Object[] row : StandIn.store().history.getOrDefault(q.get("id"), List.of())) {
					long time = (Long) row[0];
					byte[] payload = (byte[]) row[1];
					if (time < begin || time > end) continue;
					JSONObject item = new JSONObject().put("sj", out.format(new Date(time))).put("num", payload.length);
					for (int k = 0; k < payload.length; k++) item.put("k" + (k + 1), String.format("%02X", payload[k] & 0xFF));
					table.put(item);
				}
				return table.length() == 0 ? "{}" : new JSONObject().put("table", table).toString();
			} catch (ParseException | JSONException e) {
				return "-1";
			}
		});
	}
}
