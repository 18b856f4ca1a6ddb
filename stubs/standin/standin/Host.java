package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Stand-in for the Android system around the app under Robolectric: it launches the manifest's
 * launcher activity and then does what the activity manager would, following startActivity,
 * startActivityForResult, finish, startService and stopService, delivering the sticky
 * connectivity broadcast, with the SD card mounted, and keeping the app's clock on the wall clock.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> stack = new ArrayList<>();
	private final List<Integer> requests = new ArrayList<>();
	private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
	/** what the app started outside itself, such as the installer or the system settings */
	public final List<Intent> outside = new ArrayList<>();
	private int startId;

	/** Starts the app as the launcher does. */
	public static Host launch() {
		Host host = new Host();
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		host.app.sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()), -1);
		return host;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs what is due on the main thread up to the wall clock, then follows the app's requests. */
	public void step() {
		long lag = Instant.now().toEpochMilli() - org.robolectric.shadows.ShadowSystem.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(lag, 0)));
		IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			open(started.intent, started.requestCode);
		}
		shadowOf(app).clearNextStartedActivities();
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<?> service = services.remove(intent.getComponent().getClassName());
			if (service != null) service.destroy();
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			runService(intent);
		}
		services.values().removeIf(service -> {
			if (!shadowOf(service.get()).isStoppedBySelf()) return false;
			service.destroy();
			return true;
		});
		runningServices();
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) close(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Steps until the condition holds; fails after the given milliseconds. */
	public void waitUntil(BooleanSupplier condition, long millis) {
		long end = Instant.now().toEpochMilli() + millis;
		step();
		while (!condition.getAsBoolean()) {
			if (Instant.now().toEpochMilli() > end) throw new AssertionError("timed out, in front: " + top());
			pause(20);
			step();
		}
	}

	/** Steps for the given milliseconds. */
	public void run(long millis) {
		long end = Instant.now().toEpochMilli() + millis;
		do {
			pause(20);
			step();
		} while (Instant.now().toEpochMilli() < end);
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> screen, long millis) {
		waitUntil(() -> screen.isInstance(top()), millis);
		return (T) top();
	}

	/** The Back key, pressed and released on the screen in front. */
	public void back() {
		Activity activity = top();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	public boolean serviceRuns(Class<? extends Service> service) {
		return services.containsKey(service.getName());
	}

	/** Ends every screen and service, as when the process goes. */
	public void shutdown() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).get().finish();
			close(i);
		}
		for (ServiceController<?> service : services.values()) service.destroy();
		services.clear();
		runningServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			if (intent.getComponent() == null) { // the installer, or a system screen such as Settings
				outside.add(intent);
				return;
			}
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(screen, intent).setup());
			requests.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void close(int index) {
		ActivityController<?> closing = stack.remove(index);
		int requestCode = requests.remove(index);
		boolean front = index == stack.size();
		if (front) closing.pause();
		closing.stop().destroy();
		if (front && !stack.isEmpty()) {
			ActivityController<?> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				Activity done = closing.get();
				shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			below.restart().start().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<?> service = services.get(name);
		try {
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** Tells ActivityManager.getRunningServices which services run. */
	private void runningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** Draws the screen in front into a PNG file. */
	public void screenshot(java.io.File file) throws java.io.IOException {
		android.view.View root = top().getWindow().getDecorView();
		int width = 480, height = 800;
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
