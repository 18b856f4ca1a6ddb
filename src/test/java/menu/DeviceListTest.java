/*
 * Covers the cloud device list. The test logs in, opens `Menudevice` and waits on the adapter
 * count of the `XListView`. The adapter also holds two header rows and one last row, so device
 * indexes are offset by 2. Devices and bindings are changed directly in the `StandIn` store, and
 * the list must follow through paging, pull-to-refresh, an offline push, and renaming and
 * unbinding from a row.
 */
package menu;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import standin.Device;
import standin.StandIn;
import xlistview.XListView;

/** The device list of the cloud account, against the web-service and relay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private final Phone phone = new Phone();
	/**
	 * Set by `open`. The helpers below read it, so `open` must run first.
	 */
	private XListView list;

	@After
	public void tearDown() {
		phone.close();
	}

	/** Logs in, opens 设备管理 and waits for this many rows. */
	private void open(int rows) {
		phone.login("tester", "123456");
		phone.tap(R.id.menu_demag);
		phone.waitFor(Menudevice.class);
		list = phone.view(R.id.xListView);
		rows(rows);
	}

	private void rows(int rows) {
		// The count adds 3 to the device rows: two headers and the final row. Seven devices give
		// 10.
		phone.host.waitUntil(() -> list.getAdapter().getCount() == rows + 3, 8000);
	}

	/** The row of the device list at this index, as the list shows it (two header rows first). */
	private View row(int index) {
		ListAdapter adapter = list.getAdapter();
		// Skips the two header rows.
		return adapter.getView(index + 2, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsTheDevicesWithTheirTypeNameNumberAndState() {
		// The device goes offline before the list loads, so its state comes from the first fetch.
		StandIn.store().made.get("200000000001").online = false;
		open(7);
		View pump = row(0), valve = row(1);
		assertEquals("1号变频泵", text(pump, R.id.devicelist_name));
		assertEquals("100000000001", text(pump, R.id.devicelist_device));
		assertEquals(0, ((ImageView) pump.findViewById(R.id.devicelist_imgview)).getDrawable().getLevel());
		// State level 1 marks the online pump. The offline valve shows 0.
		assertEquals(1, ((ImageView) pump.findViewById(R.id.devicelist_state)).getDrawable().getLevel());
		assertEquals(1, ((ImageView) valve.findViewById(R.id.devicelist_imgview)).getDrawable().getLevel());
		assertEquals(0, ((ImageView) valve.findViewById(R.id.devicelist_state)).getDrawable().getLevel());
		assertEquals(5, ((ImageView) row(6).findViewById(R.id.devicelist_imgview)).getDrawable().getLevel());
	}

	@Test
	public void pagesRefreshesAndFollowsADeviceGoingOffLine() {
		// Adds 25 devices, 100000000010 to 100000000034, for 32 in total. Only the first 20 load
		// at first.
		for (int i = 10; i < 35; i++) {
			String number = "1000000000" + i;
			StandIn.store().made.put(number, Device.make(number, "1234"));
			StandIn.store().users.get("tester").devices.put(number, "泵" + i);
		}
		open(20);
		((TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0)).performClick();
		rows(32);

		StandIn.store().users.get("tester").devices.remove("100000000010");
		long now = SystemClock.uptimeMillis();
		// A drag from y=100 down to 500 in steps of 50 triggers a refresh. The refresh returns to
		// the first page of 20 rows.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
		rows(20);

		StandIn.online("100000000001", false);
		// The offline change appears without any action from the test, so the test polls the icon.
		phone.host.waitUntil(() -> ((ImageView) row(0).findViewById(R.id.devicelist_state)).getDrawable().getLevel() == 0, 8000);
	}

	@Test
	public void renamesAndUnbindsFromTheSwipeRow() {
		open(7);
		row(0).findViewById(R.id.devicelist_changen).performClick();
		((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText("主泵");
		phone.tapDialog(R.id.dialoged_positive);
		phone.host.waitUntil(() -> text(row(0), R.id.devicelist_name).equals("主泵"), 8000);
		// The new name is saved in the store's binding.
		assertEquals("主泵", StandIn.store().users.get("tester").devices.get("100000000001"));

		row(1).findViewById(R.id.devicelist_delete).performClick();
		phone.tapDialog(R.id.dialogtext_positive);
		// After the unbind, the next device moves up to row 1.
		rows(6);
		assertFalse(StandIn.store().users.get("tester").devices.containsKey("200000000001"));
		assertEquals("300200000001", text(row(1), R.id.devicelist_device));
	}
}
