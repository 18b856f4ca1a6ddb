package login;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The start: the launcher opens the splash, which hands over to the login screen by itself. */
@RunWith(RobolectricTestRunner.class)
public class AppstartTest {

	@Test
	public void splashHandsOverToLogin() {
		standin.StandIn.start();
		Host host = Host.launch();
		assertTrue(host.top() instanceof Appstart);
		host.waitFor(Loginview.class, 6000);
		assertTrue(host.top().findViewById(com.example.device_system.R.id.log_denglu).isShown());
		host.shutdown();
	}
}
