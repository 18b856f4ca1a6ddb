package app;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import com.example.device_system.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

import xlistview.XListView;

/** The device list as the user reaches it, and the dialogs the device screens edit with. */
public class DeviceList {

	/** Logs in, opens 设备管理 and the device of this row (0 the first), and waits for its screen. */
	public static <T extends Activity> T open(Phone phone, int row, Class<T> screen) {
		phone.login("tester", "123456");
		phone.tap(R.id.menu_demag);
		return again(phone, row, screen);
	}

	/** From the device list again: opens the device of this row. */
	public static <T extends Activity> T again(Phone phone, int row, Class<T> screen) {
		phone.waitFor(menu.Menudevice.class);
		XListView list = phone.view(R.id.xListView);
		phone.host.waitUntil(() -> list.getAdapter().getCount() > row + 3, 8000);
		list.performItemClick(list.getAdapter().getView(row + 2, null, list), row + 2, 0);
		return phone.waitFor(screen);
	}

	/** Turns the sound up and gives every sound a second; the players the app makes are listed. */
	public static List<ShadowMediaPlayer> sounds(Phone phone) {
		AudioManager audio = (AudioManager) phone.host.app.getSystemService(Context.AUDIO_SERVICE);
		for (int stream = 0; stream < 6; stream++) audio.setStreamVolume(stream, 5, 0);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** After a poll more of the device, the app has made one player and played it to its end. */
	public static void ringsOnce(Phone phone, List<ShadowMediaPlayer> sounds, String device) {
		int polls = phone.store.history.get(device).size();
		phone.host.waitUntil(() -> phone.store.history.get(device).size() > polls, 15000);
		phone.host.run(500);
		org.junit.Assert.assertEquals(1, sounds.size());
		org.junit.Assert.assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sounds.get(0).getState());
	}

	/** Each field {row, value view, out of range, in range, shown}: refused outside its range, taken within. */
	public static void editAll(Phone phone, Object[][] fields) {
		for (Object[] field : fields) {
			edit(phone, (int) field[0], (String) field[2]);
			phone.toast("输入参数值范围有误");
			edit(phone, (int) field[0], (String) field[3]);
			org.junit.Assert.assertEquals(field[4], phone.text((int) field[1]));
		}
	}

	/** Taps a settings row, types into its number dialog and confirms. */
	public static void edit(Phone phone, int row, String value) {
		phone.tap(row);
		((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText(value);
		phone.tapDialog(R.id.dialoged_positive);
	}

	/** Taps a row, picks a choice of its list dialog and confirms with the button of this id. */
	public static void pick(Phone phone, int row, int choice, int ok) {
		phone.tap(row);
		phone.dialog().findViewById(choice).performClick();
		phone.tapDialog(ok);
	}

	/** Waits until the view of this id shows this text. */
	public static void shows(Phone phone, int id, String text) {
		try {
			phone.host.waitUntil(() -> text.equals(phone.text(id)), 15000);
		} catch (AssertionError e) {
			throw new AssertionError("shows " + phone.text(id) + " instead of " + text, e);
		}
	}
}
