package commonclass;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** HisActivity hands the history reply on through a file on the SD card that FileClass writes and reads. */
@RunWith(RobolectricTestRunner.class)
public class FileClassTest {

	@Test
	public void textIsReadBackAsItWasPut() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String reply = "{\"table\":[{\"sj\":\"24-05-01 08:00:00\",\"name\":\"林下灌溉\"}]}";
		FileClass.getInstance().put(reply, "hisdata");
		assertEquals(reply, FileClass.getInstance().get("hisdata"));
	}
}
