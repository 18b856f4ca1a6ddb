/*
 * Checks two ways out: the logged-in sliding menu returns to Loginview through a confirm dialog,
 * which stops UserService, and the login screen is left by pressing Back twice.
 */
package menu;

import static org.junit.Assert.*;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import login.Loginview;
import service.UserService;

/** Leaving: back to login from the sliding menu, and exit on a double Back at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
	/**
	 * Each test builds its own Phone, and tearDown closes it after that test.
	 */
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void backToLoginFromTheSlidingMenu() {
		phone.login("tester", "123456");
		assertTrue(phone.host.serviceRuns(UserService.class));
		phone.tap(R.id.bt_menuser).tap(R.id.re_slidreg).dialog(R.id.dialogtext_content, "确定要返回登录界面吗？");
		// The negative button keeps the menu on top; only the positive button, tapped next, leads
		// to Loginview.
		phone.tapDialog(R.id.dialogtext_negative);
		assertTrue(phone.top() instanceof MenuActivity);
		phone.tap(R.id.re_slidreg).dialog(R.id.dialogtext_content, "确定要返回登录界面吗？");
		phone.tapDialog(R.id.dialogtext_positive).waitFor(Loginview.class);
		assertFalse(phone.host.serviceRuns(UserService.class));
	}

	@Test
	public void doubleBackAtLoginExits() {
		// The first Back only shows the toast and leaves Loginview on top.
		phone.back().toast("再按一次退出程序");
		assertTrue(phone.top() instanceof Loginview);
		phone.back();
		assertNull(phone.top());
	}
}
