package tordavik;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.example.device_system.R;

import java.io.File;
import java.time.Instant;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.DeviceList;
import app.Phone;

/** History charts from the web-service stand-in's GetStatus, which answers with the state payloads the device stand-ins sent. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/** Waits until the loads are done and the chart of this series title is shown, and gives its series. */
	private XYSeries chart(HisActivity his, String title) {
		phone.host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("tordavik.HisActivity$"))
				&& his.dataset != null && title.equals(his.dataset.getSeriesAt(0).getTitle()) && !phone.dialog().isShowing(), 8000);
		assertTrue(((ViewGroup) phone.view(R.id.history_view)).getChildAt(0) instanceof GraphicalView);
		return his.dataset.getSeriesAt(0);
	}

	/** The little-endian number of n bytes from this one of a state payload (0 past its end). */
	private static int le(byte[] p, int from, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) v = v << 8 | (from + i < p.length ? p[from + i] & 0xFF : 0);
		return v;
	}

	@Test
	public void aSensorReadingOpensTheHistoryOfTheChosenSpan() throws Exception {
		DeviceList.open(phone, 6, sensor.Sensorox.class);
		phone.host.waitUntil(() -> phone.store.history.containsKey("910000000001"), 8000);
		List<Object[]> rows = phone.store.history.get("910000000001");
		long old = Instant.now().minusSeconds(40 * 60).toEpochMilli();
		synchronized (phone.store) { // a reading of 40 minutes ago, 8.00 mg/L from probe two
			rows.add(0, new Object[] { old, new byte[] { 0, 0, 0, 0, 0x20, 0x03, 0, 0 } });
		}
		phone.tap(R.id.sensorox_rend2);
		HisActivity his = phone.waitFor(HisActivity.class);
		XYSeries series = chart(his, "最近5分钟浓度二");
		assertEquals("浓度二mg/L", phone.text(R.id.his_title));
		assertTrue(series.getItemCount() >= 1 && series.getX(0) > old);
		assertEquals(le((byte[]) rows.get(1)[1], 4, 2) / 100.0, series.getY(0), 0.001);
		((Spinner) phone.view(R.id.his_spinner)).setSelection(4, false); // (Robolectric's setSelection(int) tells the listener twice)
		series = chart(his, "最近1小时浓度二");
		assertEquals(old / 1000, (long) series.getX(0) / 1000);
		assertEquals(8.0, series.getY(0), 0.001);
		assertEquals(le((byte[]) rows.get(1)[1], 4, 2) / 100.0, series.getY(1), 0.001);
		File shot = File.createTempFile("history", ".png"); // the chart draws
		shot.deleteOnExit();
		phone.host.screenshot(shot);
	}

	@Test
	public void aGaugeOpensTheHistoryOfItsDevice() {
		phone.login("tester", "123456");
		// {device, lxing and hisflag its gauge passes, title and unit, first byte and bytes of the value, its scale}
		Object[][] gauges = { { "200000000001", 3, 1, "电压/V", 0, 2, 1.0 }, { "100000000001", 1, 1, "频率/Hz", 1, 1, 1.0 },
				{ "100000000001", 1, 5, "电流a/A", 8, 2, 10.0 }, { "100000000001", 1, 8, "压力/Bar", 14, 1, 10.0 },
				{ "300200000001", 2, 1, "动态电压/V", 2, 4, 1.0 } };
		for (int g = 0; g < gauges.length; g++) {
			String number = (String) gauges[g][0];
			for (int read = 0; g > 0 && read < 2; read++) { // the state reads of the device screen
				synchronized (phone.store) {
					phone.store.made.get(number).answer((byte) 0x01, (byte) 0x02, new byte[0]);
				}
			}
			MyApplication.getInstance().setDevice(number);
			MyApplication.getInstance().setDeview(true);
			phone.top().startActivity(new Intent(phone.top(), HisActivity.class).putExtra("hisflag", (int) gauges[g][2]).putExtra("lxing", (int) gauges[g][1]));
			HisActivity his = phone.waitFor(HisActivity.class);
			String title = (String) gauges[g][3];
			XYSeries series = chart(his, "最近5分钟" + title.substring(0, title.indexOf('/')));
			assertEquals(title, phone.text(R.id.his_title));
			if (g == 0) {
				phone.toast("时间段内设备没有运行"); // no state read yet
				assertEquals(0, series.getItemCount());
			} else {
				List<Object[]> rows = phone.store.history.get(number);
				assertEquals(rows.size(), series.getItemCount());
				assertEquals(le((byte[]) rows.get(1)[1], (int) gauges[g][4], (int) gauges[g][5]) / (double) gauges[g][6], series.getY(1), 0.001);
			}
			phone.back();
			phone.waitFor(menu.MenuActivity.class);
		}
	}

	@Test
	public void aReplyThatIsNoHistoryEndsTheLoadWithAMessage() {
		phone.login("tester", "123456");
		System.setProperty("history.pathurl", System.getProperty("history.pathurl").replace("/GetService/", "/NoService/"));
		MyApplication.getInstance().setDevice("100000000001");
		phone.top().startActivity(new Intent(phone.top(), HisActivity.class).putExtra("hisflag", 1).putExtra("lxing", 1));
		phone.waitFor(HisActivity.class);
		phone.toast("网络异常或服务器无响应，请稍候重试");
		assertFalse(phone.dialog().isShowing());
	}
}
