/*
 * Opens each kind of device directly in local mode and checks the screen against the device's
 * state. It adds four devices through `InwebTest.add`, opens each row and waits for its screen and
 * the static `UserService.userlink` flag. It then waits for values the device pushes, acts on one
 * control and confirms the change by asking the device in the `StandIn` store to answer a read.
 * Other tests cover a device that never links and the relink popup, which disconnects and
 * reconnects the service in that order.
 */
package inweb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import service.UserService;
import standin.StandIn;

/** Local mode: each device opened straight on its access point, which pushes its state. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/** Opens the row and waits for the screen to link with the device. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		// Clicks the row, waits for the given screen, then waits up to 8000 ms for
		// `UserService.userlink` to become true.
		ListView list = phone.view(R.id.addevice_lv);
		list.performItemClick(InwebTest.row(phone, row), row, row);
		T shown = phone.waitFor(screen);
		phone.host.waitUntil(() -> UserService.userlink, 8000);
		return shown;
	}

	private void shows(int id, String text) {
		// Polls because the values arrive from the device asynchronously, after the screen is
		// already shown.
		phone.host.waitUntil(() -> text.equals(phone.text(id)), 8000);
	}

	/** Waits for the control read to reach the switch. */
	private void checked(int id) {
		phone.host.waitUntil(() -> ((android.widget.CompoundButton) phone.view(id)).isChecked(), 8000);
	}

	private void leave() {
		phone.back().waitFor(Inweb.class);
	}

	/** The payload the stand-in device answers to a read of this function. */
	private static byte[] read(String number, int fn) {
		// Holds the store's monitor while the device builds its answer, so the read cannot
		// interleave with other code synchronized on the same store.
		synchronized (StandIn.store()) {
			// Asks the device made for this number to answer a request with byte 0x01, function
			// `fn` and an empty payload.
			byte[] frame = StandIn.store().made.get(number).answer((byte) 0x01, (byte) fn, new byte[0]);
			// Drops the first 14 bytes and the last 2 bytes. A 20-byte frame leaves bytes 14 to
			// 17.
			return java.util.Arrays.copyOfRange(frame, 14, frame.length - 2);
		}
	}

	@Test
	public void opensEachTypeWithItsStateAndAControl() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		InwebTest.add(phone, "泵", "100000000001");
		InwebTest.add(phone, "阀", "200000000001");
		InwebTest.add(phone, "微网", "300200000001");
		InwebTest.add(phone, "灌溉", "800000000001");

		open(0, dalsavo.DalsavoActivity.class);
		shows(R.id.frq_frqvalue, "35Hz");
		shows(R.id.frq_tfrqvalue, "35");
		// Lowers the frequency from 35 to 34. Payload byte 1 of function 0x03 then reads 34.
		phone.tap(R.id.frq_cirl1);
		shows(R.id.frq_frqvalue, "34Hz");
		assertEquals(34, read("100000000001", 0x03)[1]);
		leave();

		open(1, mivotro.MivotroActivity.class);
		shows(R.id.mivotro_curvalue, "12.3A");
		phone.tap(R.id.mivotro_rectrl);
		// The switch takes its state from the device read, so the test waits for it to be checked
		// before tapping it.
		checked(R.id.mivotro_ctrltb);
		phone.tap(R.id.mivotro_ctrltb);
		shows(R.id.mivotro_curvalue, "0.0A");
		// Payload byte 0 of function 0x03 becomes 0x55 after the switch is turned off.
		assertEquals(0x55, read("200000000001", 0x03)[0]);
		// One back press here comes first, then `leave()` presses back again and waits for
		// `Inweb`.
		phone.back();
		leave();

		open(2, belrevan.BelrevanActivity.class);
		shows(R.id.pump_amac, "运行");
		phone.tap(R.id.pump_rectrl);
		checked(R.id.pump_ctrlatb);
		phone.tap(R.id.pump_ctrlatb);
		shows(R.id.pump_amac, "停止");
		// Payload byte 3 of function 0x03 becomes 0 once the pump shows stopped.
		assertEquals(0, read("300200000001", 0x03)[3]);
		phone.back();
		leave();

		open(3, zigbee.FarmActivity.class);
		ExpandableListView tree = phone.view(R.id.explistview);
		ExpandableListAdapter groups = tree.getExpandableListAdapter();
		// The tree is filled asynchronously, so the test waits for its three groups.
		phone.host.waitUntil(() -> groups.getGroupCount() == 3, 8000);
		groups.getChildView(0, 0, false, null, tree).findViewById(R.id.re_childclick).performClick();
		phone.host.waitUntil(() -> ((TextView) groups.getChildView(0, 0, false, null, tree).findViewById(R.id.childdliang)).getText().toString()
				.equals("电量：89%"), 8000);
		groups.getGroupView(0, false, null, tree).findViewById(R.id.group_tb).performClick();
		// The group's toggle sets payload byte 2 of function 0x14 to 0xAA.
		phone.host.waitUntil(() -> read("800000000001", 0x14)[2] == (byte) 0xAA, 8000);
		leave();
	}

	@Test
	public void aDeviceThatDoesNotAnswerTheLinkTimesOut() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		InwebTest.add(phone, "没有的泵", "100000000099");
		ListView list = phone.view(R.id.addevice_lv);
		list.performItemClick(InwebTest.row(phone, 0), 0, 0);
		phone.waitFor(dalsavo.DalsavoActivity.class);
		// The screen opens, but linking fails and the message appears in its status text.
		shows(R.id.frqmain_webtext, "发起连接超时异常，请检查设备号是否一致");
		assertFalse(UserService.userlink);
	}

	/**
	 * Opens the popup from the more button, taps relink, checks that the dialog shows the device
	 * number, then taps the given button.
	 */
	private void relink(int button) {
		phone.tap(R.id.bt_mmore);
		PopupWindow popup = shadowOf(phone.host.app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_relink).performClick();
		phone.dialog(R.id.dialoged_content, "100000000001");
		phone.tapDialog(button);
	}

	@Test
	public void theMorePopupDisconnectsAndReconnects() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		InwebTest.add(phone, "泵", "100000000001");
		open(0, dalsavo.DalsavoActivity.class);
		// The negative button disconnects: the flag clears and `UserService` stops.
		relink(R.id.dialoged_negative);
		phone.host.waitUntil(() -> !UserService.userlink && !phone.host.serviceRuns(UserService.class), 8000);
		// A second disconnect while already disconnected only shows a toast.
		relink(R.id.dialoged_negative);
		phone.toast("网络已断开");
		// The positive button reconnects: the flag is set and `UserService` runs again.
		relink(R.id.dialoged_positive);
		phone.host.waitUntil(() -> UserService.userlink && phone.host.serviceRuns(UserService.class), 8000);
		// Reconnecting while already connected only shows a toast.
		relink(R.id.dialoged_positive);
		phone.toast("网络已连接");
	}
}
