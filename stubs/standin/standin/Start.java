package standin;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the stand-in servers, launches the app under Robolectric through the manifest's launcher intent, lets it
 * run on its own, prints the screen in front whenever it changes and saves a screenshot of each
 * screen it reaches under target/screens. Run with: mvn -q test -Dtest=Start
 * (-Dstart.seconds=N runs it longer than the default 8 seconds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StandIn.start();
		Host host = Host.launch();
		long end = java.time.Instant.now().toEpochMilli() + Long.getLong("start.seconds", 8) * 1000;
		Activity shown = null;
		int count = 0;
		while (java.time.Instant.now().toEpochMilli() < end) {
			host.step();
			if (host.top() != shown) {
				shown = host.top();
				System.out.println("in front: " + shown.getClass().getName());
				host.screenshot(new File("target/screens/" + ++count + "-" + shown.getClass().getSimpleName() + ".png"));
			}
			Host.pause(50);
		}
		host.shutdown();
	}
}
