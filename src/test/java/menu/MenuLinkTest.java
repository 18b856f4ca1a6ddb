/*
 * After login, checks that UserService links and the menu hides its no-network banner, and that
 * with the relay down the banner stays visible with the error text.
 */
package menu;

import static org.junit.Assert.*;

import android.view.View;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import service.UserService;
import standin.StandIn;

/** The main menu links to the relay through UserService. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinkTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void linksAndHidesTheBanner() {
		phone.login("tester", "123456");
		// The link flag and the hidden banner are polled together, for up to 8000 ms.
		phone.host.waitUntil(() -> UserService.userlink && phone.view(R.id.menu_noweb).getVisibility() == View.GONE, 8000);
		assertTrue(phone.host.serviceRuns(UserService.class));
	}

	@Test
	public void aRelayThatIsDownShowsTheBanner() throws Exception {
		// This is set before login, so the service's first link already finds the relay down.
		StandIn.relayUp(false);
		phone.login("tester", "123456");
		phone.host.waitUntil(() -> phone.view(R.id.menu_noweb).getVisibility() == View.VISIBLE, 8000);
		assertEquals("连接异常，请检查网络状态并尝试重新登录。", phone.text(R.id.menu_text));
	}
}
