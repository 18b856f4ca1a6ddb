/*
 * Binds the DialogClass singleton in setUp to a bare activity, a label and a ten-byte data array,
 * then opens each kind of dialog, sets its input as a user would and confirms it. Each confirmed
 * dialog writes its value into data and its text into label, which the tests read back; a refused
 * value must leave both as they were.
 */
package commonclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.device_system.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings pages write what the dialogs choose into their frame data through DialogClass. */
@RunWith(RobolectricTestRunner.class)
public class DialogClassTest {
	private final byte[] data = new byte[10];
	private TextView label;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		label = new TextView(activity);
		// DialogClass is one shared instance, so each test binds it again before any dialog call.
		DialogClass.getInstance().setDialog(activity, label, data);
	}

	private Dialog confirm(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Work the click posts to the main looper runs only when the looper idles, so the asserts
		// come after this.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void editedValuesAreScaledRangeCheckedAndStoredLittleEndian() {
		// With these settings 32.5 becomes 32.5 × 10 = 325 = 0x0145, stored low byte first at
		// indexes 2 and 3.
		DialogClass.getInstance().editdialogset(0, 50, 10, "Hz");
		DialogClass.getInstance().oneditdialog(new String[] { "频率", "确定", "取消" }, "频率", "0", 1, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialoged_content)).setText("32.5");
		confirm(R.id.dialoged_positive);
		assertEquals(0x45, data[2]);
		assertEquals(0x01, data[3]);
		assertEquals("32.5Hz", label.getText().toString());

		// 50.1 is above the range, so the toast shows and both data and label keep 32.5.
		DialogClass.getInstance().oneditdialog(new String[] { "频率", "确定", "取消" }, "频率", "0", 1, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialoged_content)).setText("50.1");
		confirm(R.id.dialoged_positive);
		assertEquals("输入参数值范围有误", ShadowToast.getTextOfLatestToast());
		assertEquals(0x45, data[2]);
		assertEquals("32.5Hz", label.getText().toString());

		// Reset so the next check sees a new toast, not the old one with the same text.
		ShadowToast.reset();
		DialogClass.getInstance().oneditdialog(new String[] { "频率", "确定", "取消" }, "频率", "0", 1, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialoged_content)).setText(".");
		// Input that is no number still closes the dialog, with the same toast and nothing stored.
		assertFalse(confirm(R.id.dialoged_positive).isShowing());
		assertEquals("输入参数值范围有误", ShadowToast.getTextOfLatestToast());
		assertEquals("32.5Hz", label.getText().toString());
	}

	@Test
	public void chosenTimesAndOptionsAreStored() {
		DialogClass.getInstance().timedialog(new String[] { "时间", "确定", "取消" }, new int[] { 10, 30, 60, 120, 300, 600 }, 10);
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.dialogtime5)).setChecked(true);
		confirm(R.id.dialogtime_positive);
		assertEquals(0x2C, data[0]);
		assertEquals(0x01, data[1]);
		assertEquals("5min", label.getText().toString());

		DialogClass.getInstance().twolistdialog(new String[] { "方向", "确定", "取消" }, new int[] { 0, 1 }, new String[] { "正转", "反转" }, 0, 4);
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist2_dg2)).setChecked(true);
		confirm(R.id.dialoglist2_positive);
		assertEquals(1, data[4]);
		assertEquals("反转", label.getText().toString());

		// A preset value at index 5 must be replaced by the chosen 4.
		data[5] = 2;
		DialogClass.getInstance().fourlistdialog(new String[] { "模式", "确定", "取消" }, new byte[] { 1, 2, 3, 4 }, new String[] { "一", "二", "三", "四" }, 5);
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.dialogfour4)).setChecked(true);
		confirm(R.id.dialogfour_positive);
		assertEquals(4, data[5]);
		assertEquals("四", label.getText().toString());
	}
}
