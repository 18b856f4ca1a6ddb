/*
 * Runs the device screen of pump 300200000001 through Phone and DeviceList, each test starting
 * with a fresh login. open() reaches the screen, and state() waits until the first live reading
 * has filled the voltage view and the control page shows its mode, so later assertions read
 * answered data. Tests then tap, pick and edit through the helpers and check what the views show.
 * The MicroPumpDevice taken from the store lets a test preset fault bytes before opening, push an
 * answer or count the tune commands it got.
 */
package belrevan;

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
import standin.MicroPumpDevice;
import tordavik.HisActivity;

/** The micro-grid pump controller 300200000001 (微网泵) against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MicroPumpScreenTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own Phone, which starts the
	 * store and the app and waits for the login screen.
	 */
	private final Phone phone = new Phone();
	/**
	 * Looked up by number in the store's made map; tests change it before open() so the first
	 * reading already carries the change.
	 */
	private final MicroPumpDevice pump = (MicroPumpDevice) phone.store.made.get("300200000001");

	/**
	 * Shuts the host down after every test, so no app state carries into the next one.
	 */
	@After
	public void tearDown() {
		phone.close();
	}

	private void open() {
		// Row 2 makes DeviceList click adapter position 4, since it adds 2 to the row.
		app.DeviceList.open(phone, 2, BelrevanActivity.class);
		state();
	}

	/** Waits for the state, then opens the control page and waits for the control read (手动). */
	private void state() {
		// The voltage text stays empty until the first state answer is shown, so its length is the
		// sign that the reading arrived.
		phone.host.waitUntil(() -> phone.text(R.id.pump_volvalue).length() > 0, 15000);
		phone.tap(R.id.pump_rectrl);
		shows(phone, R.id.pump_cmode, "手动");
	}

	private boolean on(int toggle) {
		return ((ToggleButton) phone.view(toggle)).isChecked();
	}

	@Test
	public void opensWithTheSettingsControlAndLiveState() {
		open();
		assertEquals(View.GONE, phone.view(R.id.pumpmain_noweb).getVisibility());
		String[] state = { "运行", "停止", "380V", "12.3A", "3.5Bar", "45°C", "中", "水满" };
		int[] views = { R.id.pump_amac, R.id.pump_bmac, R.id.pump_volvalue, R.id.pump_curvalue, R.id.pump_prevalue, R.id.pump_tempvalue,
				R.id.pump_dwater, R.id.pump_uwater };
		// state[i] is the expected text of views[i]; both arrays keep the same order.
		for (int i = 0; i < views.length; i++) assertEquals(state[i], phone.text(views[i]));
		assertFalse(phone.store.history.get(pump.number).isEmpty());
		assertEquals("A主B备", phone.text(R.id.pump_rmode));
		assertEquals("双液位控制", phone.text(R.id.pump_pmode));
		assertTrue(on(R.id.pump_ctrlatb));
		assertFalse(on(R.id.pump_ctrlbtb));
		// Opens the settings page; phone.shows looks through every shown TextView, so each value
		// may sit in any view.
		phone.tap(R.id.pump_reset);
		for (String shown : new String[] { "30s", "1min", "420V", "340V", "2.0A", "15.0A", "30.0A", "4.0Bar", "2.0Bar", "1.0Bar", "5s", "80°C",
				"0°C", "30min", "45.0A" }) {
			assertTrue(shown, phone.shows(shown));
		}
		assertFalse(on(R.id.pump_fxiutb));
	}

	@Test
	public void modesAndPumpsChangeThePumps() {
		open();
		phone.tap(R.id.pump_ctrlbtb);
		shows(phone, R.id.pump_bmac, "运行");
		// The second tap comes too soon and is refused with the toast, yet the first one has
		// already switched pump A off, so the toggle reads unchecked and A stops.
		phone.tap(R.id.pump_ctrlatb).tap(R.id.pump_ctrlatb);
		phone.toast("操作过于频繁，请稍后再试。");
		assertFalse(on(R.id.pump_ctrlatb));
		shows(phone, R.id.pump_amac, "停止");
		// Choice 1 of the mode dialog leaves A running, B stopped and the control mode on 自动.
		pick(phone, R.id.pump_recmode, R.id.dialogfour1, R.id.dialogfour_positive);
		shows(phone, R.id.pump_amac, "运行");
		shows(phone, R.id.pump_bmac, "停止");
		assertEquals("自动", phone.text(R.id.pump_cmode));
		pick(phone, R.id.pump_rermode, R.id.dialogfour4, R.id.dialogfour_positive);
		shows(phone, R.id.pump_bmac, "运行");
		pick(phone, R.id.pump_repmode, R.id.dialogfour2, R.id.dialogfour_positive);
		shows(phone, R.id.pump_uwater, "--");
		// The tune is sent only after the confirm dialog; tunes counts the tune commands the pump
		// got, so reaching 1 shows that exactly one arrived.
		phone.tap(R.id.pump_zdingbtn);
		phone.dialog(R.id.dialogtext_content, "确实要整定吗？");
		phone.tapDialog(R.id.dialogtext_positive);
		phone.host.waitUntil(() -> pump.tunes == 1, 15000);
	}

	@Test
	public void settingsAreCheckedSentAndReadBack() {
		open();
		phone.tap(R.id.pump_reset);
		// 420 is not below the over-voltage of 420V shown, so the app toasts, the send that
		// follows is refused, and 340V stays.
		edit(phone, R.id.pump_relessp, "420");
		phone.toast("过压值必须大于欠压值");
		phone.tap(R.id.pump_setok);
		phone.toast("操作失败,设置参数不恰当");
		assertEquals("340V", phone.text(R.id.pump_lesspvalue));
		edit(phone, R.id.pump_reoverp, "440");
		// Cancel drops the unsent 440, and the over-voltage view goes back to 420V.
		phone.tap(R.id.pump_setcancel);
		assertEquals("420V", phone.text(R.id.pump_overpvalue));
		pick(phone, R.id.pump_retime, R.id.dialogtime5, R.id.dialogtime_positive);
		phone.tap(R.id.pump_fxiutb);
		// Each row is {row, value view, refused input, accepted input, text shown}; for the first,
		// 301 is refused, then 2 is taken and shows 2min. Currents show one decimal, so 16 reads
		// 16.0A.
		Object[][] fields = { { R.id.pump_redelayon, R.id.pump_delayonvalue, "301", "2", "2min" },
				{ R.id.pump_redelayoff, R.id.pump_delayoffvalue, "400", "3", "3min" },
				{ R.id.pump_reoverp, R.id.pump_overpvalue, "460", "430", "430V" },
				{ R.id.pump_relessp, R.id.pump_lesspvalue, "290", "350", "350V" },
				{ R.id.pump_realess, R.id.pump_alessvalue, "46", "2.5", "2.5A" },
				{ R.id.pump_reaover, R.id.pump_aovervalue, "50", "16", "16.0A" },
				{ R.id.pump_readzuan, R.id.pump_adzuanvalue, "60", "32.5", "32.5A" },
				{ R.id.pump_reuppre, R.id.pump_upprevalue, "21", "4.5", "4.5Bar" },
				{ R.id.pump_rednpre, R.id.pump_dnprevalue, "25", "2.5", "2.5Bar" },
				{ R.id.pump_readdpre, R.id.pump_addprevalue, "30", "1.5", "1.5Bar" },
				{ R.id.pump_reupdelay, R.id.pump_updelayvalue, "61", "10", "10s" },
				{ R.id.pump_rebless, R.id.pump_blessvalue, "46", "3", "3.0A" },
				{ R.id.pump_rebover, R.id.pump_bovervalue, "47", "17", "17.0A" },
				{ R.id.pump_rebdzuan, R.id.pump_bdzuanvalue, "48", "33", "33.0A" },
				{ R.id.pump_reuptemp, R.id.pump_uptempvalue, "161", "85", "85°C" },
				{ R.id.pump_redntemp, R.id.pump_dntempvalue, "170", "5", "5°C" },
				{ R.id.pump_relesson, R.id.pump_lessonvalue, "301", "40", "40min" } };
		editAll(phone, fields);
		phone.tap(R.id.pump_setok);
		phone.toast("设置成功");
		// Leaving and opening the device again makes the screen read its settings anew, so the
		// checks below see what the pump kept, not what the views still held.
		phone.tap(R.id.bt_mback);
		again(phone, 2, BelrevanActivity.class);
		state();
		phone.tap(R.id.pump_reset);
		assertEquals("5min", phone.text(R.id.pump_timevalue));
		assertTrue(on(R.id.pump_fxiutb));
		for (Object[] field : fields) assertEquals(field[4], phone.text((int) field[1]));
	}

	@Test
	public void faultsShowAndRingOnce() {
		// The player list must be set up before open(), as the create listener only sees players
		// made after it is set.
		List<ShadowMediaPlayer> sounds = sounds(phone);
		// Set before open() so the first reading already reports the fault and the fault dialog
		// appears.
		pump.fault[0] = 0x11;
		pump.fault[1] = 0x22;
		open();
		phone.dialog(R.id.dialogtextsure_content, "当前设备存在故障，请点击故障按钮查看！");
		phone.tapDialog(R.id.dialogtextsure_ok).tap(R.id.pump_reerr);
		assertEquals("停止", phone.text(R.id.pump_amac));
		assertEquals("欠压", phone.text(R.id.pump_errvolstate));
		assertEquals("380V", phone.text(R.id.pump_errvolvalue));
		assertEquals("A过载", phone.text(R.id.pump_erracurstate));
		assertEquals("0.0A", phone.text(R.id.pump_erracurvalue));
		assertEquals("正常", phone.text(R.id.pump_errbcurstate));
		// One more poll must pass with still a single completed player, so the alarm plays once,
		// not once per poll.
		ringsOnce(phone, sounds, pump.number);
	}

	@Test
	public void aReadingOpensItsGaugeAndItsHistory() {
		open();
		phone.tap(R.id.pump_hidebg).tap(R.id.pump_recur);
		Pumpstate gauge = phone.waitFor(Pumpstate.class);
		// The gauge gets the reading as 123 and draws it as 123 / 10 = 12.3.
		assertEquals(123, gauge.getIntent().getIntExtra("value", -1));
		assertEquals(12.3f, (float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress"), 0.001);
		// A pushed answer must move the arc to 24.6 while the gauge is open, showing that it
		// follows new readings instead of keeping its start value.
		pump.answer((byte) 0x04, (byte) 0x03, new byte[] { 1, 0, 0, 0x11, 0x11, 0 });
		phone.host.waitUntil(() -> Math.abs((float) ReflectionHelpers.getField(phone.view(R.id.frq_curarc1), "mProgress") - 24.6f) < 0.001, 15000);
		phone.tap(R.id.frq_bthis);
		HisActivity history = phone.waitFor(HisActivity.class);
		assertEquals(2, history.getIntent().getIntExtra("hisflag", 0));
		assertEquals(2, history.getIntent().getIntExtra("lxing", 0));
	}
}
