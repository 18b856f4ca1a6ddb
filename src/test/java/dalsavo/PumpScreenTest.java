/*
 * Runs the device screen of pump 100000000001 through Phone and DeviceList, opening row 0 after a
 * fresh login and waiting until the machine state shows. Tests check the first reading and
 * settings, step the set frequency and stop or start the pump, send settings and read them back
 * after reopening, show and reset a fault with a single alarm, and open a reading's gauge and
 * history. The PumpDevice from the store is changed before open() or gets pushed answers, so the
 * app sees it on its next reading.
 */
package dalsavo;

import static app.DeviceList.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ToggleButton;

import com.example.device_system.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.Phone;
import standin.PumpDevice;
import tordavik.HisActivity;

/** The variable-frequency pump 100000000001 (1号变频泵, one phase) against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PumpScreenTest {
	private final Phone phone = new Phone();
	private final PumpDevice pump = (PumpDevice) phone.store.made.get("100000000001");

	@After
	public void tearDown() {
		phone.close();
	}

	private void open() {
		// Row 0 makes DeviceList click adapter position 2, since it adds 2 to the row.
		app.DeviceList.open(phone, 0, DalsavoActivity.class);
		state();
	}

	private void state() {
		// The machine state stays empty until the first answer is shown.
		phone.host.waitUntil(() -> phone.text(R.id.frq_machinevalue).length() > 0, 15000);
	}

	@Test
	public void opensWithTheSettingsControlAndLiveState() {
		open();
		assertEquals("变频器", phone.text(R.id.device_etitle));
		assertEquals(View.GONE, phone.view(R.id.frqmain_noweb).getVisibility());
		// phone.shows searches every shown TextView, so these values may sit in any view.
		for (String shown : new String[] { "运行", "35Hz", "380V", "12.3A", "3.5Bar", "45.6L/Min" }) assertTrue(shown, phone.shows(shown));
		assertEquals("35", phone.text(R.id.frq_tfrqvalue));
		assertEquals(View.GONE, phone.view(R.id.frq_revolb).getVisibility());
		assertFalse(phone.store.history.get(pump.number).isEmpty());
		phone.tap(R.id.frq_rectrl);
		assertTrue(((ToggleButton) phone.view(R.id.frq_ctrltb)).isChecked());
		phone.tap(R.id.frq_reset);
		for (String shown : new String[] { "30s", "1500W", "手动", "50Hz", "正向", "3.5Bar", "三合一", "不休眠" }) assertTrue(shown, phone.shows(shown));
	}

	@Test
	public void controlsChangeThePump() {
		open();
		// The first tap raises the set frequency from 35 to 36; the second comes too soon and is
		// refused with the toast.
		phone.tap(R.id.frq_cirr2).tap(R.id.frq_cirr2);
		phone.toast("操作过于频繁，请稍后再试。");
		shows(phone, R.id.frq_frqvalue, "36Hz");
		assertEquals("36", phone.text(R.id.frq_tfrqvalue));
		phone.tap(R.id.frq_cirr2);
		shows(phone, R.id.frq_tfrqvalue, "37");
		// From 37 the left arrow steps back down by one to 36.
		phone.tap(R.id.frq_cirl1);
		shows(phone, R.id.frq_tfrqvalue, "36");
		phone.tap(R.id.frq_rectrl).tap(R.id.frq_ctrltb);
		shows(phone, R.id.frq_machinevalue, "停止");
		assertEquals("0Hz", phone.text(R.id.frq_frqvalue));
		// Of two quick taps only the first counts, restarting the pump; it runs again at the 36Hz
		// it had before stopping.
		phone.tap(R.id.frq_ctrltb).tap(R.id.frq_ctrltb);
		phone.toast("操作过于频繁，请稍后再试。");
		assertTrue(((ToggleButton) phone.view(R.id.frq_ctrltb)).isChecked());
		shows(phone, R.id.frq_machinevalue, "运行");
		assertEquals("36Hz", phone.text(R.id.frq_frqvalue));
		phone.tap(R.id.frq_ctrlzdbtn);
		phone.dialog(R.id.dialogtext_content, "确实要进行整定吗？");
		phone.tapDialog(R.id.dialogtext_positive);
		shows(phone, R.id.frq_machinevalue, "启动中");
	}

	@Test
	public void settingsAreCheckedSentAndReadBack() {
		open();
		phone.tap(R.id.frq_reset);
		// 3000 is taken by the dialog, but cancel, before any send, puts back the 1500W read from
		// the pump.
		edit(phone, R.id.frq_resetcapacity, "3000");
		phone.tap(R.id.frq_setcancel);
		assertEquals("1500W", phone.text(R.id.frq_setcapacityvalue));
		pick(phone, R.id.frq_resettime, R.id.dialogtime6, R.id.dialogtime_positive);
		// 100 is out of range and refused; 2200 is then taken.
		edit(phone, R.id.frq_resetcapacity, "100");
		phone.toast("输入参数值范围有误");
		edit(phone, R.id.frq_resetcapacity, "2200");
		pick(phone, R.id.frq_resetrun, R.id.dialoglist2_dg1, R.id.dialoglist2_positive);
		pick(phone, R.id.frq_resetfrqmax, R.id.dialoglist2_dg2, R.id.dialoglist2_positive);
		pick(phone, R.id.frq_resetdirect, R.id.dialoglist2_dg2, R.id.dialoglist2_positive);
		edit(phone, R.id.frq_resetpre, "25");
		phone.toast("输入参数值范围有误");
		edit(phone, R.id.frq_resetpre, "4.5");
		pick(phone, R.id.frq_resetsen, R.id.dialoglist2_dg2, R.id.dialoglist2_positive);
		pick(phone, R.id.frq_resetsle, R.id.dialoglist2_dg2, R.id.dialoglist2_positive);
		// One send carries every choice above; after reopening below, the texts checked come from
		// a fresh reading: 10min, 2200W, 自动, 60Hz, 反向, 4.5Bar, 单压力 and 休眠.
		phone.tap(R.id.frq_setok);
		phone.toast("设置成功");
		phone.tap(R.id.frq_hidebg);
		// Waits until that view is gone before leaving the screen.
		phone.host.waitUntil(() -> phone.view(R.id.frq_retp).getVisibility() == View.GONE, 15000);
		phone.tap(R.id.bt_mback);
		again(phone, 0, DalsavoActivity.class);
		state();
		phone.tap(R.id.frq_reset);
		for (String shown : new String[] { "10min", "2200W", "自动", "60Hz", "反向", "4.5Bar", "单压力", "休眠" }) assertTrue(shown, phone.shows(shown));
	}

	@Test
	public void aFaultShowsRingsOnceAndIsReset() {
		List<ShadowMediaPlayer> sounds = sounds(phone);
		// Set before open() so the first reading already carries the fault and the fault dialog
		// appears.
		pump.fault = 0x04;
		open();
		phone.dialog(R.id.dialogtextsure_content, "当前设备存在故障，请点击故障按钮查看！");
		phone.tapDialog(R.id.dialogtextsure_ok);
		assertEquals("停止", phone.text(R.id.frq_machinevalue));
		phone.tap(R.id.frq_reerr);
		assertEquals("缺相", phone.text(R.id.frq_err1value));
		assertEquals("380V", phone.text(R.id.frq_err2value));
		assertEquals("12.3A", phone.text(R.id.frq_err5value));
		// This device's fault page keeps the re_err3 row hidden.
		assertEquals(View.GONE, phone.view(R.id.re_err3).getVisibility());
		// Exactly one completed player after another poll shows the alarm rings once.
		ringsOnce(phone, sounds, pump.number);
		// The reset is sent after its confirm dialog; the pump then runs again and the fault page
		// reads 无.
		phone.tap(R.id.frq_rectrl).tap(R.id.frq_ctrliibtn);
		phone.tapDialog(R.id.dialogtext_positive);
		shows(phone, R.id.frq_machinevalue, "运行");
		phone.tap(R.id.frq_reerr);
		assertEquals("无", phone.text(R.id.frq_err1value));
	}

	@Test
	public void aReadingOpensItsLiveGaugeAndItsHistory() {
		open();
		phone.tap(R.id.frq_recura);
		Frqstate gauge = phone.waitFor(Frqstate.class);
		// The gauge gets 123 and draws it as 123 / 10 = 12.3.
		assertEquals(123, gauge.getIntent().getIntExtra("value", -1));
		assertEquals(12.3f, (float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress"), 0.001);
		// A pushed answer must move the arc to 0, so the gauge follows readings while it is open.
		pump.answer((byte) 0x04, (byte) 0x03, new byte[] { 0x55, 35, 0, 0 });
		phone.host.waitUntil(() -> (float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress") == 0f, 15000);
		phone.tap(R.id.frq_bthis);
		HisActivity history = phone.waitFor(HisActivity.class);
		// This pump's history opens with hisflag 5 and lxing 1, where the micro pump's uses 2 and
		// 2.
		assertEquals(5, history.getIntent().getIntExtra("hisflag", 0));
		assertEquals(1, history.getIntent().getIntExtra("lxing", 0));
	}
}
