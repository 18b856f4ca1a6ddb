/*
 * Checks the device's hotspot form and its home Wi-Fi switch. Each test drives the screens through
 * `Phone` and then reads what the `standin.AccessPoint` from `StandIn` received. Inputs that fail
 * the length checks must leave that access point untouched. The Wi-Fi test runs twice: once with
 * ordinary values and once with the longest name and password.
 */
package inweb;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import standin.StandIn;

/** The device's own hotspot and the switch to the home Wi-Fi, sent to its access point. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own `Phone` and access
	 * point.
	 */
	private final Phone phone = new Phone();
	private final standin.AccessPoint ap = StandIn.accessPoint();

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Types both fields, taps confirm and expects this toast. Fields keep their text between
	 * calls, so later calls overwrite it.
	 */
	private void change(String ssid, String password, String says) {
		phone.type(R.id.inwebmenu_ssid, ssid).type(R.id.inwebmenu_pwd, password).tap(R.id.menuqueding).toast(says);
	}

	@Test
	public void changesTheHotspotAfterTheLengthChecks() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		phone.tap(R.id.addevice_changeap).waitFor(Inwebchgemm.class);
		assertEquals("修改热点信息", phone.text(R.id.menu_etitle2));
		change("", "12345678", "账号或密码不能为空");
		// "Hotspot" has 7 characters, one under the lower bound of 8.
		change("Hotspot", "12345678", "账号或密码长度不能小于8或大于15");
		// The name "热点Hotspot1" has 10 characters and passes. The 16-character password exceeds
		// 15.
		change("热点Hotspot1", "1234567890123456", "账号或密码长度不能小于8或大于15");
		// None of the three refused attempts reached the access point.
		assertNull(ap.hotspot);
		((CheckBox) phone.view(R.id.inweb_check)).setChecked(true);
		// The name field still holds "热点Hotspot1" from the last attempt. The password has exactly
		// 15 characters, the upper bound.
		phone.type(R.id.inwebmenu_pwd, "123456789012345").tap(R.id.menuqueding).waitFor(Inweb.class);
		assertEquals("热点Hotspot1", ap.hotspot);
		assertEquals("123456789012345", ap.hotspotPassword);
		phone.tap(R.id.addevice_changeap).waitFor(Inwebchgemm.class);
		// Reopening the form shows the name that was saved.
		assertEquals("热点Hotspot1", phone.text(R.id.inwebmenu_ssid));
	}

	@Test
	public void putsTheDeviceOnTheHomeWifi() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		// The switch first asks for confirmation. Only the positive button opens `Exchangemode`.
		phone.tap(R.id.change_wifi).dialog(R.id.dialogtext_content, "请先确保手机已连接上设备的WIFI并设备处于内网模式下，才可以进行切换！");
		phone.tapDialog(R.id.dialogtext_positive).waitFor(Exchangemode.class);
		phone.tap(R.id.login_exc_queding).toast("账号或密码不能为空");
		phone.type(R.id.login_exc_ssid, "家里的WiFi").type(R.id.login_exc_pwd, "home1234").tap(R.id.login_exc_queding);
		phone.dialog(R.id.dialogtextsure_content, "操作成功，请检查设备是否已连上网络，若处于外网模式，则可以进行远程监控！");
		assertEquals("家里的WiFi", ap.wifi);
		assertEquals("home1234", ap.wifiPassword);
		// Closing the success dialog returns to `Inweb`, which must be on top before `change_wifi`
		// can be tapped again.
		phone.tapDialog(R.id.dialogtextsure_ok).waitFor(Inweb.class);
		// the longest a Wi-Fi name (32) and password (63) can be
		phone.tap(R.id.change_wifi).dialog(R.id.dialogtext_content, "请先确保手机已连接上设备的WIFI并设备处于内网模式下，才可以进行切换！");
		phone.tapDialog(R.id.dialogtext_positive).waitFor(Exchangemode.class);
		// "HomeWifi" repeated 4 times gives 32 characters. "home1234" repeated 8 times gives 64,
		// and dropping the first character leaves 63.
		String ssid = "HomeWifi".repeat(4), password = "home1234".repeat(8).substring(1);
		phone.type(R.id.login_exc_ssid, ssid).type(R.id.login_exc_pwd, password).tap(R.id.login_exc_queding);
		phone.dialog(R.id.dialogtextsure_content, "操作成功，请检查设备是否已连上网络，若处于外网模式，则可以进行远程监控！");
		assertEquals(ssid, ap.wifi);
		assertEquals(password, ap.wifiPassword);
	}
}
