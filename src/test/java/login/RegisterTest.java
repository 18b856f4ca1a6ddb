/*
 * Registers new accounts through `Zhuceview`. Each attempt fills the five fields and expects a
 * toast. Successful attempts are checked against the users in the `StandIn` store, and a final
 * login confirms the account works. Refused attempts must leave the store untouched and the form
 * on top.
 */
package login;

import static org.junit.Assert.*;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import tordavik.MyApplication;

/** Registering a new account (Loginview's 注册账号 → Zhuceview) against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Fills all five fields, taps confirm and expects the toast.
	 */
	private void register(String user, String pw, String pw2, String tel, String email, String says) {
		phone.type(R.id.zhuce_user, user).type(R.id.zhuce_pwd, pw).type(R.id.zhuce_pwd2, pw2)
				.type(R.id.zhuce_tel, tel).type(R.id.zhuce_email, email).tap(R.id.zhuce_ok).toast(says);
	}

	@Test
	public void registerThenLogInAndTheSameAccountIsRefused() {
		phone.tap(R.id.log_zhuce).waitFor(Zhuceview.class);
		assertEquals("注册账号", phone.text(R.id.menu_etitle2));
		// A password containing "&" and "=" must reach the store exactly as typed.
		register("farmer1", "p&ss=1", "p&ss=1", "13900000001", "f1@example.com", "注册成功，请登录");
		phone.waitFor(Loginview.class);
		assertEquals("p&ss=1", phone.store.users.get("farmer1").password);
		assertEquals("f1@example.com", phone.store.users.get("farmer1").email);

		phone.tap(R.id.log_zhuce).waitFor(Zhuceview.class);
		// The duplicate is refused and the first registration keeps its phone number.
		register("farmer1", "other12", "other12", "13900000002", "x@example.com", "该用户已被注册");
		assertEquals("13900000001", phone.store.users.get("farmer1").tel);
		phone.tap(R.id.bt_mback2).waitFor(Loginview.class);

		phone.login("farmer1", "p&ss=1");
		// The session's phone number comes from the registered account.
		assertEquals("13900000001", MyApplication.getInstance().getTel());
	}

	@Test
	public void registrationChecksRefuseBeforeSending() {
		phone.tap(R.id.log_zhuce).waitFor(Zhuceview.class);
		register("farmer1", "secret1", "secret1", "13900000001", "", "注册信息不能为空");
		// "farm" has 4 characters, one under the minimum of 5.
		register("farm", "secret1", "secret1", "13900000001", "f@example.com", "账号字符长度不能小于5");
		// "secr1" has 5 characters, one under the minimum of 6.
		register("farmer1", "secr1", "secr1", "13900000001", "f@example.com", "密码字符长度不能小于6");
		register("farmer1", "secret1", "secret2", "13900000001", "f@example.com", "两次输入的密码不一致");
		// This number has 10 digits instead of 11.
		register("farmer1", "secret1", "secret1", "1390000000", "f@example.com", "手机号格式不正确");
		// Eleven digits are still refused when the number starts with 2.
		register("farmer1", "secret1", "secret1", "23900000001", "f@example.com", "手机号格式不正确");
		// An address without "@" is refused.
		register("farmer1", "secret1", "secret1", "13900000001", "example.com", "邮箱格式不正确");
		// None of the refused attempts reached the store.
		assertFalse(phone.store.users.containsKey("farmer1"));
		assertTrue(phone.top() instanceof Zhuceview);
	}
}
