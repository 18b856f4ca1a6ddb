package sensor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.device_system.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.DeviceList;
import app.Phone;

/** The oxygen sensors 900000000001 (one probe) and 910000000001 (two probes) show the readings the sensor stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/** The n-th reading (from 0) the sensor sent, as its screen writes it: oxygen in mg/L, saturation in %. */
	private String sent(String number, int n, boolean twoProbes) {
		List<Object[]> rows = phone.store.history.get(number);
		if (rows == null || rows.size() <= n) return null;
		byte[] p = (byte[]) rows.get(n)[1];
		int[] v = new int[p.length / 2];
		for (int i = 0; i < v.length; i++) v[i] = (p[2 * i] & 0xFF) | (p[2 * i + 1] & 0xFF) << 8;
		return twoProbes ? String.format("%d.%02dmg/L %d%% %d.%02dmg/L %d%%", v[0] / 100, v[0] % 100, v[1], v[2] / 100, v[2] % 100, v[3])
				: String.format("%.2f mg/L", v[0] / 100.0);
	}

	private String shown() {
		return phone.text(R.id.sensorox_nd1value) + " " + phone.text(R.id.sensorox_bhd1value) + " " + phone.text(R.id.sensorox_nd2value) + " "
				+ phone.text(R.id.sensorox_bhd2value);
	}

	/** The texts the wave gauge draws (value and unit), one frame of its animation. */
	private String drawn() {
		List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		canvas.save(); // as its parent does: the gauge restores once more than it saves
		phone.view(R.id.sen_nongdubowen).draw(canvas);
		return String.join(" ", texts);
	}

	@Test
	public void twoProbesShowTheirReadingsAndTheNextPoll() {
		DeviceList.open(phone, 6, Sensorox.class);
		assertEquals("溶氧量监控", phone.text(R.id.device_etitle));
		phone.host.waitUntil(() -> sent("910000000001", 0, true) != null && shown().equals(sent("910000000001", 0, true)), 8000);
		phone.host.waitUntil(() -> sent("910000000001", 1, true) != null && shown().equals(sent("910000000001", 1, true)), 8000); // polled every 5 s
		assertNotEquals(sent("910000000001", 0, true), shown());
	}

	@Test
	public void oneProbeShowsItsReadingAndTheNextPoll() {
		DeviceList.open(phone, 5, Sensortext.class);
		assertEquals("溶解氧监控", phone.text(R.id.device_etitle));
		phone.host.waitUntil(() -> "正常".equals(phone.text(R.id.senweb)) && sent("900000000001", 0, false) != null
				&& drawn().equals(sent("900000000001", 0, false)), 8000);
		phone.host.waitUntil(() -> sent("900000000001", 1, false) != null && drawn().equals(sent("900000000001", 1, false)), 35000); // every 30 s
		assertNotEquals(sent("900000000001", 0, false), drawn());
	}
}
