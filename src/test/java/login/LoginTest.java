/*
 * Logs in to the cloud account through the login form. Refused inputs are checked first, each with
 * its toast. After a successful login, the test compares the session held by `MyApplication` with
 * the account in the `StandIn` store. It also checks that a remembered password is filled in on
 * the next start.
 */
package login;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import tordavik.MyApplication;

/** Cloud login against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Fills both fields, taps log in and expects this toast.
	 */
	private void tryLogin(String user, String password, String says) {
		phone.type(R.id.login_user_edit, user).type(R.id.login_password_edit, password).tap(R.id.log_denglu);
		phone.toast(says);
	}

	@Test
	public void checksAndRepliesThenTheMenuWithTheSession() {
		tryLogin("", "123456", "账号或密码不能为空");
		// "test" has 4 characters, one under the minimum of 5.
		tryLogin("test", "123456", "账号字符长度不能小于5");
		// "12345" has 5 characters, one under the minimum of 6.
		tryLogin("tester", "12345", "密码字符长度不能小于6");
		tryLogin("nobody", "123456", "没有此用户注册的账号");
		tryLogin("tester", "654321", "密码错误");
		phone.login("tester", "123456");
		MyApplication session = MyApplication.getInstance();
		assertEquals("tester", session.getUsername());
		// The number comes from the store's record for the account and is not fixed in the test.
		assertEquals(phone.store.users.get("tester").usernum, session.getUsernum());
		assertEquals("13800000000", session.getTel());
		assertTrue(session.getMode());
		assertEquals("127.0.0.1", session.getSerip());
	}

	@Test
	public void rememberedPasswordFillsTheFieldsNextTime() {
		((CheckBox) phone.view(R.id.log_checkb)).setChecked(true);
		phone.login("tester", "123456");
		// Closes the first `Phone`, so the second one starts fresh and can only get the fields
		// from what was remembered.
		phone.close();
		Phone again = new Phone();
		assertEquals("tester", again.text(R.id.login_user_edit));
		assertEquals("123456", again.text(R.id.login_password_edit));
		assertTrue(((CheckBox) again.view(R.id.log_checkb)).isChecked());
		again.close();
	}
}
