package app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.device_system.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandIn;
import standin.Store;

/** A user at the phone: starts the stand-ins and the app, and types, taps and reads what shows. */
public class Phone {
	public final Store store = StandIn.start();
	public final Host host = Host.launch();

	public Phone() {
		host.waitFor(login.Loginview.class, 8000);
	}

	public Activity top() {
		return host.top();
	}

	public <T extends Activity> T waitFor(Class<T> screen) {
		return host.waitFor(screen, 8000);
	}

	/** A view of the screen in front, custom title included. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return (T) top().getWindow().getDecorView().findViewById(id);
	}

	public Phone type(int id, String text) {
		((TextView) view(id)).setText(text);
		return this;
	}

	public Phone tap(int id) {
		view(id).performClick();
		host.step();
		return this;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the dialog in front. */
	public Phone tapDialog(int id) {
		dialog().findViewById(id).performClick();
		host.step();
		return this;
	}

	/** Waits for the toast with this text. */
	public void toast(String text) {
		try {
			host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
		} catch (AssertionError e) {
			throw new AssertionError("the last toast: " + ShadowToast.getTextOfLatestToast(), e);
		}
		ShadowToast.reset();
	}

	/** Logs in from the login screen and waits for the main menu. */
	public menu.MenuActivity login(String user, String password) {
		type(R.id.login_user_edit, user).type(R.id.login_password_edit, password).tap(R.id.log_denglu);
		return waitFor(menu.MenuActivity.class);
	}

	public void close() {
		host.shutdown();
	}
}
