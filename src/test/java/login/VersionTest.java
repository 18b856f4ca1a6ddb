/*
 * Runs the version check at login. The version that `StandIn` reports is set through a system
 * property before each `Phone` is created. Choosing upgrade downloads the file to /sdcard and
 * sends an install intent. Choosing later closes the dialog, and the next start does not show it
 * again.
 */
package login;

import static org.junit.Assert.*;

import android.content.Intent;

import com.example.device_system.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;
import service.UpdateService;

/** The version check at login: a newer version at the stand-in brings the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	private Phone phone;

	/** Starts the phone with this version at the stand-in. */
	private Phone phone(String version) {
		// The property is set before the `Phone` is built. The instance is kept in the field so
		// `tearDown` can close it.
		System.setProperty("standin.appversion", version);
		return phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
		// Clears the property, then deletes the file before its folders, because `File.delete`
		// removes only empty directories.
		System.clearProperty("standin.appversion");
		new File("/sdcard/acme/acme_monitor_Android2.0.apk").delete();
		new File("/sdcard/acme").delete();
		new File("/sdcard").delete();
	}

	@Test
	public void upgradeNowDownloadsAndStartsTheInstaller() {
		phone("2.0").dialog(R.id.dialogtext_content, "检测到新版本，建议您进行升级！");
		phone.tapDialog(R.id.dialogtext_positive).toast("当前下载为2G/3G/4G网络，请注意流量消耗");
		// The install intent is sent only after the download, so the test polls for it.
		phone.host.waitUntil(() -> !phone.host.outside.isEmpty(), 8000);
		Intent install = phone.host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:///sdcard/acme/acme_monitor_Android2.0.apk", install.getDataString());
		assertTrue(new File("/sdcard/acme/acme_monitor_Android2.0.apk").length() > 0);
		// Only the offered version is downloaded.
		assertFalse(new File("/sdcard/acme/acme_monitor_Android1.0.apk").exists());
		// `UpdateService` stops once the download has finished.
		phone.host.waitUntil(() -> !phone.host.serviceRuns(UpdateService.class), 8000);
		assertTrue(phone.top() instanceof Loginview);
	}

	@Test
	public void laterPutsTheCheckOffForADay() {
		phone("2.0").dialog(R.id.dialogtext_content, "检测到新版本，建议您进行升级！");
		phone.tapDialog(R.id.dialogtext_negative);
		assertFalse(phone.dialog().isShowing());
		assertFalse(phone.host.serviceRuns(UpdateService.class));
		phone.close();
		// A second start with the same version shows no dialog after "later" was chosen.
		phone("2.0");
		assertFalse(phone.dialog().isShowing());
	}
}
