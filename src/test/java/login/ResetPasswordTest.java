/*
 * Resets a forgotten password in two steps. `Zhaommview` checks the account and its phone number.
 * A confirmation dialog then opens `Zhaommok`, which takes the SMS code and the new password. The
 * code the store recorded for the phone is read back so the test can enter it, and each refusal
 * must leave the stored password unchanged.
 */
package login;

import static org.junit.Assert.*;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;

/** Resetting a forgotten password (忘记密码 → Zhaommview → SMS code → Zhaommok). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	private void account(String user, String tel, String says) {
		phone.type(R.id.findpwd_uvalue, user).type(R.id.findpwd_telvalue, tel).tap(R.id.findpwd_next);
		// A null toast is skipped, because an accepted account shows a dialog instead of a toast.
		if (says != null) phone.toast(says);
	}

	private void code(String code, String pw, String says) {
		phone.type(R.id.findok_yzmvalue, code).type(R.id.findok_mmvalue, pw).tap(R.id.findok_ok).toast(says);
	}

	/** From the account and phone to the SMS code screen, which sends the code. */
	private String toTheCode() {
		account("tester", "13800000000", null);
		phone.dialog(R.id.dialogtext_content, "我们将会通过短信发送验证码到号码：13800000000。");
		phone.tapDialog(R.id.dialogtext_positive).waitFor(Zhaommok.class);
		phone.toast("获取成功，请留意短信");
		// Returns the code the store recorded for this phone number.
		return phone.store.sms.get("13800000000");
	}

	@Test
	public void resetWithTheSmsCodeThenLogInWithTheNewPassword() {
		phone.tap(R.id.log_dismm).waitFor(Zhaommview.class);
		String sent = toTheCode();
		assertEquals("重置密码验证", phone.text(R.id.menu_etitle2));
		// Picks a six-digit code that is always different from the one sent, so the attempt must
		// fail.
		code(sent.equals("123456") ? "654321" : "123456", "newpass1", "验证码错误");
		code(sent, "newpass1", "重置成功，请牢记您的新密码！");
		phone.waitFor(Loginview.class);
		assertEquals("newpass1", phone.store.users.get("tester").password);
		// The old password no longer logs in.
		phone.type(R.id.login_user_edit, "tester").type(R.id.login_password_edit, "123456").tap(R.id.log_denglu).toast("密码错误");
		phone.login("tester", "newpass1");
	}

	@Test
	public void refusedAccountsPhonesAndCodes() {
		phone.tap(R.id.log_dismm).waitFor(Zhaommview.class);
		account("", "13800000000", "账号不能为空");
		// "test" has 4 characters, below the allowed length.
		account("test", "13800000000", "账号字符长度少于范围值");
		account("tester", "", "手机号不能为空");
		account("tester", "23800000000", "手机号格式不正确");
		account("nobody", "13800000000", "该账号未注册");
		account("tester", "13900000000", "该账号下的手机号不匹配");
		// No code was sent for any refused account.
		assertTrue(phone.store.sms.isEmpty());
		toTheCode();
		code("", "newpass1", "验证码或密码不能为空");
		// "12345" has 5 digits, but exactly six are required.
		code("12345", "newpass1", "验证码长度应为六位数字");
		// "new1" has 4 characters, below the allowed length.
		code("123456", "new1", "密码字符长度小于范围值");
		assertEquals("123456", phone.store.users.get("tester").password);
	}
}
