/*
 * Starts StandIn, fills the MyApplication session with a user, then builds and sets up each
 * activity in the manifest in turn. Every activity gets one intent carrying all the extras its
 * callers pass. A screen passes if its content view has at least one child, and each controller is
 * paused, stopped and destroyed before the next one is built.
 */
package tordavik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import commonclass.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every screen of the manifest opens with the extras its caller passes and shows its own layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenOpens() throws Exception {
		standin.StandIn.start();
		MyApplication session = MyApplication.getInstance();
		session.setMode(true);
		session.setUsernum("000000000001");
		session.setUsername("tester");
		session.setPassword("secret1");
		session.setOvertime(6000);
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The manifest must list 37 activities, so adding or removing one means changing this
		// count.
		assertEquals(37, screens.length);
		for (ActivityInfo screen : screens) {
			Intent intent = new Intent().putExtra("flag", 0).putExtra("num", 0).putExtra("value", 0)
					.putExtra("hisflag", 1).putExtra("lxing", 1).putExtra("username", "tester").putExtra("telephone", "13800000000");
			DevInfo camera = new DevInfo();
			camera.setDevid("CAM0001");
			intent.putExtra("devInfo", camera);
			// Sensorox screens get the two-probe sensor, other sensor screens get the one-probe
			// sensor, and every other screen gets device 100000000001.
			session.setDevice(screen.name.startsWith("sensor.Sensorox") ? "910000000001" : screen.name.startsWith("sensor") ? "900000000001" : "100000000001");
			@SuppressWarnings("unchecked")
			ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) Class.forName(screen.name), intent).setup();
			ViewGroup content = controller.get().findViewById(android.R.id.content);
			assertTrue(screen.name, content.getChildCount() > 0);
			controller.pause().stop().destroy();
		}
	}
}
