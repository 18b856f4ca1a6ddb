/*
 * Reads fields of web replies through JsonClass, which hands back null or -1 instead of throwing
 * when a key is missing, a value has the wrong type, the object is null or the index is out of
 * range.
 */
package commonclass;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replies of the web service are read through JsonClass, which never throws. */
@RunWith(RobolectricTestRunner.class)
public class JsonClassTest {

	@Test
	public void readsGoodReplies() throws Exception {
		JSONObject reply = new JSONObject("{\"table\":[{\"usernum\":\"000000000001\",\"n\":7,\"t\":1700000000000}]}");
		JSONObject row = JsonClass.getJSONObject(JsonClass.getJSONArray(reply, "table"), 0);
		assertEquals("000000000001", JsonClass.getString(row, "usernum"));
		assertEquals(7, JsonClass.getInt(row, "n"));
		// The time is beyond the int range, so it must be read with getLong.
		assertEquals(1700000000000L, JsonClass.getLong(row, "t"));
		// setJson puts the object as the only element of an array under the given key.
		assertEquals("{\"devices\":[{\"a\":1}]}", JsonClass.setJson(new JSONObject("{\"a\":1}"), "devices"));
	}

	@Test
	public void badInputGivesNullOrMinusOne() throws Exception {
		// The table is a string and n is not a number, giving both wrong-type cases.
		JSONObject reply = new JSONObject("{\"table\":\"x\",\"n\":\"seven\"}");
		assertNull(JsonClass.getJSONArray(reply, "table"));
		assertNull(JsonClass.getString(reply, "missing"));
		assertNull(JsonClass.getString(null, "n"));
		assertNull(JsonClass.getString(reply, ""));
		assertEquals(-1, JsonClass.getInt(reply, "n"));
		assertEquals(-1, JsonClass.getLong(reply, "missing"));
		assertNull(JsonClass.getJSONObject(null, 0));
		assertNull(JsonClass.getJSONObject(new org.json.JSONArray("[1]"), -1));
	}
}
