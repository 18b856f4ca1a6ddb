/*
 * Opens the camera list for the tester user after seeding that user's bound cameras in
 * phone.store. Checks the list rows, renaming and unbinding through the swipe buttons, and the add
 * form's input checks by their toasts. Then adds a camera whose number and password come from a
 * scanned QR code. The scan gets a synthetic NV21 frame from nv21, which is pushed through the
 * scanner's private camera by reflection.
 */
package menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.device_system.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import inweb.MipcaActivityCapture;
import swipelayout.SwipeLayout;

/** The camera list and adding a camera, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuvideoTest {
	private final Phone phone = new Phone();
	/**
	 * Keyed by camera number, each value is {name, password}; edits made on the screens land here,
	 * and the asserts read them back.
	 */
	private final Map<String, String[]> bound = phone.store.users.get("tester").videos;

	@After
	public void tearDown() {
		phone.close();
	}

	private ListView open(int rows) {
		phone.login("tester", "123456");
		phone.tap(R.id.menu_camon);
		phone.waitFor(Menuvideo.class);
		ListView list = phone.view(R.id.advideo_lv);
		// getChildCount counts the rows that are laid out, so the wait ends once the expected
		// number of rows is drawn.
		phone.host.waitUntil(() -> list.getChildCount() == rows, 8000);
		return list;
	}

	private String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.videolist_name)).getText().toString();
	}

	/** Swipes the row open and taps one of the buttons behind it. */
	private void swipeAndTap(ListView list, int row, int button) {
		View item = list.getChildAt(row);
		((SwipeLayout) item.findViewById(R.id.swipe_video)).open();
		item.findViewById(button).performClick();
		phone.host.step();
	}

	@Test
	public void listLoadsRenamesAndUnbinds() {
		bound.put("CAM000001", new String[] { "大门", "12345" });
		bound.put("CAM000002", new String[] { "鱼塘", "23456" });
		ListView list = open(2);
		assertEquals("大门", name(list, 0));
		assertEquals("CAM000002", ((TextView) list.getChildAt(1).findViewById(R.id.videolist_device)).getText().toString());
		assertEquals(View.GONE, phone.view(R.id.advideo_tips).getVisibility());

		swipeAndTap(list, 0, R.id.videolist_changen);
		((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText("北门");
		phone.tapDialog(R.id.dialoged_positive);
		phone.host.waitUntil(() -> name(list, 0).equals("北门"), 8000);
		assertEquals("北门", bound.get("CAM000001")[0]);

		swipeAndTap(list, 1, R.id.videolist_delete);
		phone.tapDialog(R.id.dialogtext_positive);
		// getCount follows the adapter, so it drops to 1 once CAM000002 is unbound.
		phone.host.waitUntil(() -> list.getCount() == 1, 8000);
		assertFalse(bound.containsKey("CAM000002"));
		assertEquals("北门", name(list, 0));
	}

	private void add(String name, String number, String password, String says) {
		phone.type(R.id.videoadd_name, name).type(R.id.videoadd_num, number).type(R.id.videoadd_pwd, password).tap(R.id.videoadd_queding);
		phone.toast(says);
	}

	@Test
	public void addChecksRepliesAndTheNumberFromAQrCode() throws Exception {
		bound.put("CAM000001", new String[] { "大门", "12345" });
		open(1);
		phone.tap(R.id.bt_madd);
		phone.waitFor(Videoadd.class);
		// Each call enters one rejected input and expects its toast; the last is a camera already
		// in the list.
		add("", "CAM000002", "23456", "视频序号和视频名称不能为空");
		add("鱼塘", "CAM0002", "23456", "视频序号字符长度不符合");
		add("鱼塘", "CAM000002", "", "视频关联密码不能为空");
		add("鱼塘", "CAM000002", "2345", "视频关联密码长度不符合");
		add("鱼塘", "CAM999999", "23456", "数据库不存在该视频序号");
		add("鱼塘", "CAM000002", "65432", "视频序号密码错误");
		add("大门", "CAM000001", "12345", "该视频已被添加");

		phone.tap(R.id.videoadd_erweima);
		MipcaActivityCapture scanner = phone.waitFor(MipcaActivityCapture.class);
		// Gives the preview surface the same 640x480 size as the frame that nv21 builds below.
		shadowOf((SurfaceView) phone.view(R.id.capture_preview)).getFakeSurfaceHolder().emitSurfaceChanged(1, 640, 480);
		// Reflection reaches the scanner's private Camera so one preview frame can be fed to its
		// callback.
		java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		shadowOf((Camera) field.get(scanner)).invokePreviewCallback(nv21("u=CAM000002&p=23456", 640, 480));
		// Back on the add screen, the name defaults to the scanned number.
		phone.waitFor(Videoadd.class);
		assertEquals("CAM000002", phone.text(R.id.videoadd_num));
		assertEquals("CAM000002", phone.text(R.id.videoadd_name));
		assertEquals("23456", phone.text(R.id.videoadd_pwd));
		phone.tap(R.id.videoadd_queding);

		phone.waitFor(Menuvideo.class);
		ListView again = phone.view(R.id.advideo_lv);
		phone.host.waitUntil(() -> again.getChildCount() == 2, 8000);
		assertEquals("CAM000002", name(again, 1));
		assertArrayEquals(new String[] { "CAM000002", "23456" }, bound.get("CAM000002"));
	}

	/** A camera preview frame (NV21) showing the QR code of the text. */
	private static byte[] nv21(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
		// NV21 holds a full luma plane followed by a half-size chroma plane: 640*480*3/2 = 460800
		// bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// A chroma value of 0x80 carries no colour; the loop overwrites every luma byte.
		java.util.Arrays.fill(frame, (byte) 0x80);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Centres the code: for a 640x480 frame it spans x 140 to 499 and y 60 to 419,
				// with white around it.
				int cx = x - (width - 360) / 2, cy = y - (height - 360) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 360 && cy < 360 && code.get(cx, cy);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}
}
