/*
 * Opens system help from the login screen. It visits the two text pages through the `page` helper,
 * then checks the version shown on the about page before backing out to login.
 */
package login;

import static org.junit.Assert.*;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;

/** System help from the login screen: its three pages, "about" with the app's version. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Opens one help row, checks its title and a phrase it shows, then returns with the back
	 * button to the `SystemHelp` list.
	 */
	private void page(int row, String title, String shows) {
		phone.tap(row).waitFor(SyshelpActivity.class);
		assertEquals(title, phone.text(R.id.menu_etitle2));
		assertTrue(shows, phone.shows(shows));
		phone.tap(R.id.bt_mback2).waitFor(SystemHelp.class);
	}

	@Test
	public void threePagesAndAboutShowsTheVersion() {
		phone.tap(R.id.system_help).waitFor(SystemHelp.class);
		assertEquals("系统帮助", phone.text(R.id.menu_etitle2));
		page(R.id.syshelp_reque, "常见问题", "忘记密码怎么办");
		page(R.id.syshelp_reaction, "使用说明", "云端监控");
		phone.tap(R.id.syshelp_reabout).waitFor(SyshelpActivity.class);
		assertEquals("关于软件", phone.text(R.id.menu_etitle2));
		assertEquals("1.0", phone.text(R.id.about_softtver));
		// The first back press returns to `SystemHelp`, and the second returns to `Loginview`.
		phone.back().back().waitFor(Loginview.class);
	}
}
