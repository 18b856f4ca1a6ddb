/*
 * Covers the local device list kept on the phone. Devices are added by typed number or by scanning
 * a QR code, renamed through a row button, and deleted in a selection mode. The static helpers
 * `add`, `row` and `text` are also used by `LocalDeviceTest`. The scan is simulated by encoding a
 * number as a QR code, converting it to an NV21 camera frame and feeding that frame to the
 * scanner's camera preview callback.
 */
package inweb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.device_system.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.Phone;

/** The local list: devices kept on the phone, added by hand or by QR code, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InwebTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Opens `AddDevice` and submits the name and number. The caller checks the outcome, either a
	 * toast or the return to `Inweb`.
	 */
	static void add(Phone phone, String name, String number) {
		phone.tap(R.id.intitle_add).waitFor(AddDevice.class);
		phone.type(R.id.inwebde_name, name).type(R.id.inwebde_num, number).tap(R.id.queding);
	}

	/**
	 * Builds the row from the adapter with no view to reuse. The result therefore reflects the
	 * adapter's data at the moment of the call.
	 */
	static View row(Phone phone, int index) {
		ListView list = phone.view(R.id.addevice_lv);
		return list.getAdapter().getView(index, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int rows() {
		return ((ListView) phone.view(R.id.addevice_lv)).getAdapter().getCount();
	}

	@Test
	public void addsByHandWithTheChecksAndByQrCode() throws Exception {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		assertEquals("本地监控", phone.text(R.id.intitle_etitle));
		assertEquals(View.VISIBLE, phone.view(R.id.addevice_tips).getVisibility());
		assertEquals(View.GONE, phone.view(R.id.intitle_del).getVisibility());
		// The empty name must be refused before anything else.
		add(phone, "", "100000000001");
		assertEquals(View.GONE, phone.view(R.id.inweb_resbm).getVisibility());
		phone.toast("设备号和设备名不能为空");
		// The name field keeps "泵" across the following attempts. An 8-character number is refused
		// here, while the 12-character numbers used elsewhere pass.
		phone.type(R.id.inwebde_name, "泵").type(R.id.inwebde_num, "10000000").tap(R.id.queding).toast("设备号字符长度不符合");
		// This number passes the length check but is not among the known devices.
		phone.type(R.id.inwebde_num, "500000000001").tap(R.id.queding).toast("数据库不存在该设备，请重新输入");
		phone.type(R.id.inwebde_num, "100000000001").tap(R.id.queding).waitFor(Inweb.class);
		assertEquals("泵", text(row(phone, 0), R.id.inlist_name));
		assertEquals(View.VISIBLE, phone.view(R.id.intitle_del).getVisibility());

		phone.tap(R.id.intitle_add).waitFor(AddDevice.class);
		phone.type(R.id.inwebde_name, "阀").tap(R.id.inweb_erweima);
		MipcaActivityCapture scanner = phone.waitFor(MipcaActivityCapture.class);
		// Reports a 480 by 800 surface change on the capture preview. The camera is then read from
		// the scanner's private field `camera`.
		shadowOf((android.view.SurfaceView) phone.view(R.id.capture_preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is sized to the preview, so each pixel of the code maps to one pixel of the
		// frame.
		BitMatrix code = new QRCodeWriter().encode("200000000001", BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame holds width×height luma bytes followed by half as many chroma bytes. For
		// 640×480 that is 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			// Index i maps to column i % width and row i / width. Dark modules become luma 0 and
			// light ones 255. Every chroma byte past the luma plane is 128.
			nv21[i] = (byte) (i >= size.width * size.height ? 128 : code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		phone.waitFor(AddDevice.class);
		// The decoded number is written into the number field, and the typed name is kept.
		assertEquals("200000000001", phone.text(R.id.inwebde_num));
		phone.tap(R.id.queding).waitFor(Inweb.class);
		assertEquals(2, rows());
		assertEquals("200000000001", text(row(phone, 1), R.id.inlist_device));
		// The row for the number starting with 2 shows icon level 1.
		assertEquals(1, ((ImageView) row(phone, 1).findViewById(R.id.inlist_imgview)).getDrawable().getLevel());

		// A second entry with an already listed number is refused even under a new name.
		add(phone, "又一个", "100000000001");
		phone.toast("该设备已存在");
		assertEquals(2, rows());
	}

	@Test
	public void renamesOneThenDeletesTheSelected() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		add(phone, "泵", "100000000001");
		add(phone, "阀", "200000000001");
		add(phone, "灌溉", "800000000001");
		// The rename dialog then takes the new name in its edit field.
		row(phone, 0).findViewById(R.id.inlist_changename).performClick();
		((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText("主泵");
		phone.tapDialog(R.id.dialoged_positive);
		assertEquals("主泵", text(row(phone, 0), R.id.inlist_name));

		// Enters delete mode. The confirm button stays disabled until a row is selected.
		phone.tap(R.id.intitle_del);
		assertEquals(View.VISIBLE, phone.view(R.id.intitle_quxiao).getVisibility());
		assertFalse(phone.view(R.id.addevice_setok).isEnabled());
		ListView list = phone.view(R.id.addevice_lv);
		// Selects rows 0 and 2. Deleting them leaves "阀", which was row 1.
		list.performItemClick(row(phone, 0), 0, 0);
		list.performItemClick(row(phone, 2), 2, 2);
		assertTrue(phone.view(R.id.addevice_setok).isEnabled());
		phone.tap(R.id.addevice_setok);
		phone.dialog(R.id.dialogtext_content, "确定要删除吗？");
		phone.tapDialog(R.id.dialogtext_positive);
		assertEquals(1, rows());
		assertEquals("阀", text(row(phone, 0), R.id.inlist_name));
		// The cancel button disappears, showing that delete mode ends after a deletion.
		assertEquals(View.GONE, phone.view(R.id.intitle_quxiao).getVisibility());
	}

	@Test
	public void theLinkOpensTheWifiSettings() {
		phone.tap(R.id.inside_web_btn).waitFor(Inweb.class);
		phone.tap(R.id.addevice_link);
		// `phone.host.outside` records intents that left the app. The first one is the wireless
		// settings action.
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, phone.host.outside.get(0).getAction());
	}
}
