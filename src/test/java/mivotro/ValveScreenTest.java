/*
 * Drives MivotroActivity for device 200000000001, whose ValveDevice from phone.store.made a test
 * may change before or while the screen runs. open() reaches the screen through app.DeviceList,
 * and state() then waits for live readings and a checked relay toggle. The tests tap controls and
 * check texts, toasts and what the store records. Settings are edited with DeviceList helpers,
 * saved, and read back after leaving and reopening the screen.
 */
package mivotro;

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
import standin.ValveDevice;
import tordavik.HisActivity;

/** The electric valve 200000000001 (电动阀, shown as 电压保护器) against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ValveScreenTest {
	private final Phone phone = new Phone();
	/**
	 * This object is shared with the running screen, so changing its fault bytes or calling answer
	 * alters what the screen reads next.
	 */
	private final ValveDevice valve = (ValveDevice) phone.store.made.get("200000000001");

	@After
	public void tearDown() {
		phone.close();
	}

	private void open() {
		app.DeviceList.open(phone, 1, MivotroActivity.class);
		state();
	}

	private void state() {
		// A non-empty voltage text marks the first state reply; the toggle is waited for after
		// mivotro_rectrl opens its tab, with 15000 ms allowed for each wait.
		phone.host.waitUntil(() -> phone.text(R.id.mivotro_volvalue).length() > 0, 15000);
		phone.tap(R.id.mivotro_rectrl);
		phone.host.waitUntil(() -> ((ToggleButton) phone.view(R.id.mivotro_ctrltb)).isChecked(), 15000);
	}

	@Test
	public void opensWithTheSettingsControlAndLiveState() {
		open();
		assertEquals("电压保护器", phone.text(R.id.device_etitle));
		assertEquals(View.GONE, phone.view(R.id.volmain_noweb).getVisibility());
		assertEquals("220V", phone.text(R.id.mivotro_volvalue));
		assertEquals("12.3A", phone.text(R.id.mivotro_curvalue));
		assertEquals("45°C", phone.text(R.id.mivotro_tempvalue));
		// A state read leaves at least one history row under the valve's number.
		assertFalse(phone.store.history.get(valve.number).isEmpty());
		phone.tap(R.id.mivotro_reset);
		for (String shown : new String[] { "30s", "250V", "180V", "60min", "30min", "30.0A", "20.0A", "5.0A", "10min", "80°C", "0°C", "手动" }) {
			assertTrue(shown, phone.shows(shown));
		}
	}

	@Test
	public void theRelaySwitchesTheValve() {
		open();
		phone.tap(R.id.mivotro_ctrltb);
		shows(phone, R.id.mivotro_curvalue, "0.0A");
		// Of these two quick taps, the first switches the relay back and the second is refused
		// with a toast, so the toggle ends checked.
		phone.tap(R.id.mivotro_ctrltb).tap(R.id.mivotro_ctrltb);
		phone.toast("操作过于频繁，请稍后再试。");
		assertTrue(((ToggleButton) phone.view(R.id.mivotro_ctrltb)).isChecked());
		shows(phone, R.id.mivotro_curvalue, "12.3A");
	}

	@Test
	public void withoutControlRightsTheRelayStaysAsItIs() {
		// The permit is changed before opening, so the screen already lacks control rights when
		// the toggle is tapped.
		phone.store.users.get("tester").permit = "2";
		open();
		phone.tap(R.id.mivotro_ctrltb);
		phone.toast("手机不可控制，请登录Web端进行设置！");
		assertTrue(((ToggleButton) phone.view(R.id.mivotro_ctrltb)).isChecked());
	}

	@Test
	public void settingsAreCheckedSentAndReadBack() {
		open();
		phone.tap(R.id.mivotro_reset);
		// A value of 250 here, equal to the 250V shown in mivotro_ovvalue, is refused; saving then
		// fails and mivotro_lvvalue still reads 180V.
		edit(phone, R.id.mivotro_relv, "250");
		phone.toast("过压必须大于欠压");
		phone.tap(R.id.mivotro_setyes);
		phone.toast("操作失败");
		assertEquals("180V", phone.text(R.id.mivotro_lvvalue));
		edit(phone, R.id.mivotro_reov, "200");
		// setno discards the pending 200, so mivotro_ovvalue keeps 250V.
		phone.tap(R.id.mivotro_setno);
		assertEquals("250V", phone.text(R.id.mivotro_ovvalue));
		pick(phone, R.id.mivotro_statime, R.id.dialogtime4, R.id.dialogtime_positive);
		pick(phone, R.id.mivotro_recmode, R.id.dialoglist2_dg1, R.id.dialoglist2_positive);
		// Columns: the edit control, the view showing its value, a first input, a second input,
		// and the text that view must show once the screen is reopened.
		Object[][] fields = { { R.id.mivotro_reov, R.id.mivotro_ovvalue, "260", "240", "240V" },
				{ R.id.mivotro_relv, R.id.mivotro_lvvalue, "300", "190", "190V" },
				{ R.id.mivotro_retimeop, R.id.mivotro_timeopvalue, "0", "120", "120min" },
				{ R.id.mivotro_retimeclo, R.id.mivotro_timeclovalue, "301", "45", "45min" },
				{ R.id.mivotro_redz, R.id.mivotro_dzvalue, "41", "35", "35.0A" },
				{ R.id.mivotro_reoc, R.id.mivotro_ocvalue, "50", "25.5", "25.5A" },
				{ R.id.mivotro_rekz, R.id.mivotro_kzvalue, "45", "6", "6.0A" },
				{ R.id.mivotro_rekztime, R.id.mivotro_kztimevalue, "400", "20", "20min" },
				{ R.id.mivotro_retp, R.id.mivotro_tpvalue, "170", "90", "90°C" },
				{ R.id.mivotro_retd, R.id.mivotro_tdvalue, "200", "5", "5°C" } };
		editAll(phone, fields);
		phone.tap(R.id.mivotro_setyes);
		phone.toast("设置成功");
		phone.tap(R.id.bt_mback);
		// The values are checked only after leaving and reopening the screen, so they come from a
		// fresh read, not from the form.
		again(phone, 1, MivotroActivity.class);
		state();
		phone.tap(R.id.mivotro_reset);
		assertEquals("1min", phone.text(R.id.mivotro_statime_value));
		assertEquals("定时", phone.text(R.id.mivotro_mc));
		for (Object[] field : fields) assertEquals(field[4], phone.text((int) field[1]));
	}

	@Test
	public void faultsShowAndRingOnce() {
		List<ShadowMediaPlayer> sounds = sounds(phone);
		// The fault bytes are set before opening, so the first state read already carries them and
		// the fault dialog appears.
		valve.fault[0] = 0x22;
		valve.fault[1] = 0x33;
		valve.fault[2] = 0x11;
		open();
		phone.dialog(R.id.dialogtextsure_content, "当前设备存在故障，请点击故障按钮查看！");
		phone.tapDialog(R.id.dialogtextsure_ok).tap(R.id.mivotro_reerr);
		assertEquals("过压", phone.text(R.id.mivotro_volevalue));
		assertEquals("空载", phone.text(R.id.mivotro_curevalue));
		assertEquals("温度过高", phone.text(R.id.mivotro_tempevalue));
		ringsOnce(phone, sounds, valve.number);
		// A change made while the screen runs shows up on a later read.
		valve.fault[2] = 0x22;
		shows(phone, R.id.mivotro_tempevalue, "温度过低");
	}

	@Test
	public void aReadingOpensItsGaugeAndItsHistory() {
		open();
		phone.tap(R.id.mivotro_hidebg).tap(R.id.mivotro_recur);
		Volprostate gauge = phone.waitFor(Volprostate.class);
		// The current passes to the gauge in tenths: 12.3A arrives as the extra 123, and the arc's
		// progress is 12.3.
		assertEquals(123, gauge.getIntent().getIntExtra("value", -1));
		assertEquals(12.3f, (float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress"), 0.001);
		valve.answer((byte) 0x04, (byte) 0x03, new byte[] { 0x55 });
		phone.host.waitUntil(() -> (float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress") == 0f, 15000);
		phone.tap(R.id.frq_bthis);
		HisActivity history = phone.waitFor(HisActivity.class);
		// hisflag and lxing tell the history screen which reading and which device type to chart.
		assertEquals(2, history.getIntent().getIntExtra("hisflag", 0));
		assertEquals(3, history.getIntent().getIntExtra("lxing", 0));
	}
}
