package app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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
		waitFor(login.Loginview.class);
	}

	public Activity top() {
		return host.top();
	}

	/** Waits for the screen, then for the answers to the requests it sent at its start. */
	public <T extends Activity> T waitFor(Class<T> screen) {
		T shown = host.waitFor(screen, 8000);
		settle();
		return shown;
	}

	/** Waits until no request of the app's one web client is out, and handles the answers. */
	public void settle() {
		host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().equals("tordavik.InterfaceThread$Soapthread")), 8000);
		host.step();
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

	/** Waits for a dialog in front whose view of this id shows this text. */
	public Dialog dialog(int id, String text) {
		host.waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) instanceof TextView
				&& text.equals(((TextView) dialog().findViewById(id)).getText().toString()), 8000);
		return dialog();
	}

	/** Whether a text on the screen in front holds this text. */
	public boolean shows(String text) {
		return shows(top().getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	public Phone back() {
		host.back();
		return this;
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

	/** Holds a QR code with the text before the scanner in front, as its camera's next preview frame. */
	public void scan(String text) throws Exception {
		inweb.MipcaActivityCapture scanner = waitFor(inweb.MipcaActivityCapture.class);
		org.robolectric.Shadows.shadowOf((android.view.SurfaceView) view(R.id.capture_preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		java.lang.reflect.Field field = scanner.getClass().getDeclaredField("camera");
		field.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) field.get(scanner);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0x80);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int cx = x - (size.width - 300) / 2, cy = y - (size.height - 300) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				frame[y * size.width + x] = (byte) (dark ? 0 : 0xFF);
			}
		}
		org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
		host.step();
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
