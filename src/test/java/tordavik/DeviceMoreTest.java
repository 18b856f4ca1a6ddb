/*
 * Runs one test per device screen listed by screens() as list row, device number and activity
 * class. The device itself is taken from phone.store.made. A newer firmware version and a note are
 * set before the screen opens, so a badge appears on the more button, and opening the popup moves
 * that badge to the version item. The test confirms a restart and an upgrade through their
 * dialogs, then leaves for Menudevice.
 */
package tordavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.device_system.R;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import app.DeviceList;
import app.Phone;
import standin.Device;

/** The title's "more" popup of the three device screens: restart, firmware upgrade, and leaving. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceMoreTest {
	private final Phone phone = new Phone();
	private final int row;
	private final Device device;
	private final Class<? extends Activity> screen;

	/** the list row, the device and its screen */
	@Parameters(name = "{2}")
	public static Collection<Object[]> screens() {
		// Runs are named by the third column, the activity class.
		return Arrays.asList(new Object[][] { { 0, "100000000001", dalsavo.DalsavoActivity.class },
				{ 1, "200000000001", mivotro.MivotroActivity.class }, { 2, "300200000001", belrevan.BelrevanActivity.class } });
	}

	public DeviceMoreTest(int row, String number, Class<? extends Activity> screen) {
		this.row = row;
		// phone is already set here, because field initialisers run before the constructor body.
		this.device = phone.store.made.get(number);
		this.screen = screen;
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** The badge BadgeView put beside this view. */
	private static View badge(View target) {
		// This relies on BadgeView wrapping the target, so the badge is the parent's second child.
		return ((ViewGroup) target.getParent()).getChildAt(1);
	}

	private PopupWindow more() {
		phone.tap(R.id.bt_mmore);
		// Robolectric's shadow of the application returns the popup that the tap just opened.
		return shadowOf(phone.host.app).getLatestPopupWindow();
	}

	@Test
	public void restartsUpgradesAndLeaves() {
		device.newest = "V1.0.2";
		device.content = "修复故障";
		DeviceList.open(phone, row, screen);
		phone.host.waitUntil(() -> badge(phone.view(R.id.bt_mmore)).getVisibility() == View.VISIBLE, 15000);
		PopupWindow popup = more();
		assertEquals(View.GONE, badge(phone.view(R.id.bt_mmore)).getVisibility());
		assertEquals(View.VISIBLE, badge(popup.getContentView().findViewById(R.id.popup_vertip)).getVisibility());
		popup.getContentView().findViewById(R.id.popup_redevlink).performClick();
		phone.dialog(R.id.dialogtext_content, "确实要进行设备重启吗？");
		phone.tapDialog(R.id.dialogtext_positive);
		phone.toast("操作成功");
		assertEquals(1f, phone.top().getWindow().getAttributes().alpha, 0);
		more().getContentView().findViewById(R.id.popup_rever).performClick();
		phone.dialog(R.id.dialogtext_title, "版本更新");
		phone.tapDialog(R.id.dialogtext_positive);
		phone.toast("操作成功");
		// The upgrade sets the device's version to the newest one set at the start.
		assertEquals("V1.0.2", device.version);
		phone.tap(R.id.bt_mback);
		phone.waitFor(menu.Menudevice.class);
	}
}
