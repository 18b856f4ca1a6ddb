/*
 * Covers the account screens reached from the sliding menu after login: personal information,
 * password change and the version screen. Password attempts go through `change`, and only the
 * successful one ends in a dialog that returns to login. The version test raises
 * `store.appVersion` while the app runs, so a second check finds the update and downloads it.
 */
package menu;

import static org.junit.Assert.*;

import com.example.device_system.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import login.Loginview;

/** The account screens of the sliding menu: personal info, password change, the version screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
		// Removes the downloaded file before its folders, because `File.delete` removes only empty
		// directories.
		new File("/sdcard/acme/acme_monitor_Android2.1.apk").delete();
		new File("/sdcard/acme").delete();
		new File("/sdcard").delete();
	}

	private void change(String old, String pw, String again, String says) {
		phone.type(R.id.menu_userinmmold, old).type(R.id.menu_userinmmnew, pw).type(R.id.menu_userinmmrenew, again)
				.tap(R.id.menu_userinmmok);
		// A null toast is skipped, because a successful change shows a dialog instead of a toast.
		if (says != null) phone.toast(says);
	}

	@Test
	public void personalInfoShowsTheAccountAndThePermitTheMenuFetched() {
		// The permit is set before login so the menu fetches "1", which the screen shows as "手机端".
		phone.store.users.get("tester").permit = "1";
		phone.login("tester", "123456");
		phone.tap(R.id.bt_menuser).tap(R.id.re_sliduser).waitFor(Menuuserin.class);
		assertEquals("个人信息", phone.text(R.id.menu_etitle2));
		assertEquals("tester", phone.text(R.id.menu_userinustext));
		assertEquals("正常", phone.text(R.id.menu_userinstatext));
		assertEquals("13800000000", phone.text(R.id.menu_userinteltext));
		assertEquals("tester@example.com", phone.text(R.id.menu_userinmailtext));
		assertEquals("手机端", phone.text(R.id.menu_usercpermittext));
	}

	@Test
	public void changePasswordThenLogInAgain() {
		phone.login("tester", "123456");
		phone.tap(R.id.bt_menuser).tap(R.id.re_sliduser).waitFor(Menuuserin.class);
		phone.tap(R.id.menu_userinremm).waitFor(Menuuserinmm.class);
		// A wrong old password is refused.
		change("654321", "newpass1", "newpass1", "旧密码错误");
		change("123456", "newpass1", "newpass1", null);
		phone.dialog(R.id.dialogtextsure_content, "修改成功，请重新登录。");
		phone.tapDialog(R.id.dialogtextsure_ok).waitFor(Loginview.class);
		assertEquals("newpass1", phone.store.users.get("tester").password);
		// The old password is refused after the change.
		phone.type(R.id.login_user_edit, "tester").type(R.id.login_password_edit, "123456").tap(R.id.log_denglu).toast("密码错误");
		phone.login("tester", "newpass1");
	}

	@Test
	public void passwordChecksRefuseBeforeSending() {
		phone.login("tester", "123456");
		phone.tap(R.id.bt_menuser).tap(R.id.re_sliduser).waitFor(Menuuserin.class);
		phone.tap(R.id.menu_userinremm).waitFor(Menuuserinmm.class);
		change("", "newpass1", "newpass1", "旧密码不能为空");
		// "12345" has 5 characters, one under the minimum of 6.
		change("12345", "newpass1", "newpass1", "旧密码长度不能小于6个字符");
		change("123456", "", "", "新密码不能为空");
		// "new1" has 4 characters, under the minimum of 6.
		change("123456", "new1", "new1", "新密码长度不能小于6个字符");
		change("123456", "newpass1", "newpass2", "两次输入新密码不一致");
		// None of the refused attempts changed the stored password.
		assertEquals("123456", phone.store.users.get("tester").password);
	}

	@Test
	public void versionScreenSaysNewestThenOffersTheUpdate() {
		phone.login("tester", "123456");
		phone.tap(R.id.bt_menuser).tap(R.id.re_slidver).waitFor(Menuuserver.class);
		assertEquals("当前版本1.0", phone.text(R.id.menu_uservershow));
		// The store's version still matches the app's 1.0.
		phone.tap(R.id.menu_userrecheck).toast("当前已是最新版本");
		// The store's version is raised while the app is already running. The next check reads it
		// again and offers 2.1.
		phone.store.appVersion = "2.1";
		phone.tap(R.id.menu_userrecheck).dialog(R.id.dialogtext_content, "检测到新版本，建议您进行升级！");
		phone.tapDialog(R.id.dialogtext_positive);
		phone.host.waitUntil(() -> !phone.host.outside.isEmpty(), 8000);
		// The downloaded file and the intent's data both carry the new version 2.1 in the name.
		assertEquals("file:///sdcard/acme/acme_monitor_Android2.1.apk", phone.host.outside.get(0).getDataString());
		assertTrue(new File("/sdcard/acme/acme_monitor_Android2.1.apk").exists());
	}
}
