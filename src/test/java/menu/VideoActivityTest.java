/*
 * Opens a bound camera's live view and finds a red marker in the picture VideoActivity draws. This
 * checks that each direction button and a horizontal fling turn the camera, and that a snapshot is
 * saved as a PNG. The marker comes from scanning the private VideoBit bitmap. A turn counts only
 * if the marker moves more than 8 pixels on one axis while the other axis stays the same.
 */
package menu;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.device_system.R;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.Phone;

/** Live view of a camera through the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/** Where the red marker of the scene shows in the picture the screen draws: {left, top}, or null. */
	private static int[] marker(VideoActivity screen) throws Exception {
		// VideoBit is private, so reflection reads it; it is null before the first frame, which
		// the wait in the test relies on.
		java.lang.reflect.Field field = VideoActivity.class.getDeclaredField("VideoBit");
		field.setAccessible(true);
		Bitmap picture = (Bitmap) field.get(screen);
		if (picture == null) return null;
		int w = picture.getWidth();
		int[] pixels = new int[w * picture.getHeight()];
		picture.getPixels(pixels, 0, w, 0, 0, w, picture.getHeight());
		// The scan is row-major, so the first red pixel is the marker's top-left: with w = 320, i
		// = 650 gives {10, 2}.
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == Color.RED) return new int[] { i % w, i / w };
		}
		return null;
	}

	/** Lets the camera turn until the screen stops it a second later, and returns where the marker went. */
	private int[] turned(VideoActivity screen) throws Exception {
		// The 1500 ms run covers both the turn and the stop a second later, so the marker has
		// settled when it is read.
		phone.host.run(1500);
		return marker(screen);
	}

	private void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// The two moves sit at one and two thirds of the way: for 300 to 60 they fall at x 220 and
		// 140, all at y 200.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
		phone.host.step();
	}

	@Test
	public void liveViewMovesTheCameraAndTakesASnapshot() throws Exception {
		Map<String, String[]> bound = phone.store.users.get("tester").videos;
		bound.put("CAM000003", new String[] { "仓库", "34567" });
		bound.put("CAM000001", new String[] { "大门", "12345" });
		phone.login("tester", "123456");
		phone.tap(R.id.menu_camon);
		phone.waitFor(Menuvideo.class);
		ListView list = phone.view(R.id.advideo_lv);
		phone.host.waitUntil(() -> list.getChildCount() == 2, 8000);
		// The first row's camera is reported offline and only raises a toast; the second row opens
		// the live view, titled with its number.
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.toast("该视频不在线");

		list.performItemClick(list.getChildAt(1), 1, 1);
		VideoActivity screen = phone.waitFor(VideoActivity.class);
		assertEquals("CAM000001", phone.text(R.id.menu_etitle2));
		phone.host.waitUntil(() -> {
			try {
				return marker(screen) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 8000);
		int[] at = marker(screen);

		phone.tap(R.id.video_btnleft); // the camera turns left: the scene moves right
		int[] now = turned(screen);
		// Each check starts from the previous position, which is carried in at.
		assertTrue(now[0] > at[0] + 8 && now[1] == at[1]);
		phone.tap(R.id.video_btnright);
		at = now;
		now = turned(screen);
		assertTrue(now[0] < at[0] - 8 && now[1] == at[1]);
		phone.tap(R.id.video_btnup);
		at = now;
		now = turned(screen);
		assertTrue(now[1] > at[1] + 8 && now[0] == at[0]);
		phone.tap(R.id.video_btndown);
		at = now;
		now = turned(screen);
		assertTrue(now[1] < at[1] - 8 && now[0] == at[0]);
		fling(phone.view(R.id.surfaceView_video), 300, 60); // right to left: turns left
		at = now;
		now = turned(screen);
		assertTrue(now[0] > at[0] + 8 && now[1] == at[1]);

		phone.tap(R.id.capture_btn);
		String path = Environment.getExternalStorageDirectory() + "/vendorapp/Video/";
		phone.toast("文件保存在" + path);
		File[] saved = new File(path).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && !saved[0].getName().contains(":"));
		byte[] png = java.nio.file.Files.readAllBytes(saved[0].toPath());
		Bitmap snapshot = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved picture must be red at the marker's last top-left plus 5, which ties the
		// snapshot to the frame being shown.
		assertEquals(320, snapshot.getWidth());
		assertEquals(Color.RED, snapshot.getPixel(now[0] + 5, now[1] + 5));
	}
}
