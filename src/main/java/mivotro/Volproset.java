/*
 * Fragment for editing 23 bytes of device parameters held in setdata. Each numeric setting is a
 * two-byte little-endian pair, and byte 22 holds the control mode. Tapping a row opens a
 * DialogClass dialog that gets setdata and the pair's offset, and most numeric dialogs call
 * onDismiss to recheck the cross-field limits and set parstate. Confirm sends setdata to the
 * device only while parstate is true. Cancel, a failed check or no connection restores the last
 * saved snapshot (hisdata, written by savehis) and redraws it through show.
 */
package mivotro;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DialogClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import dialog.OneditDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import service.UserService;

public class Volproset extends Fragment implements DialogInterface.OnDismissListener {

	@ViewInject(click = "btnClick", id = R.id.mivotro_setyes)
	ImageButton queding;

	@ViewInject(click = "btnClick", id = R.id.mivotro_setno)
	ImageButton quxiao;

	@ViewInject(click = "btnClick", id = R.id.mivotro_recmode)
	RelativeLayout re_cmode;

	@ViewInject(click = "btnClick", id = R.id.mivotro_reov)
	RelativeLayout re_ov;

	@ViewInject(click = "btnClick", id = R.id.mivotro_relv)
	RelativeLayout re_lv;

	@ViewInject(click = "btnClick", id = R.id.mivotro_retimeop)
	RelativeLayout re_timeo;

	@ViewInject(click = "btnClick", id = R.id.mivotro_retimeclo)
	RelativeLayout re_timec;

	@ViewInject(click = "btnClick", id = R.id.mivotro_statime)
	RelativeLayout re_statime;

	@ViewInject(click = "btnClick", id = R.id.mivotro_rekztime)
	RelativeLayout re_kztime;

	@ViewInject(click = "btnClick", id = R.id.mivotro_redz)
	RelativeLayout re_dz;

	@ViewInject(click = "btnClick", id = R.id.mivotro_reoc)
	RelativeLayout re_oc;

	@ViewInject(click = "btnClick", id = R.id.mivotro_rekz)
	RelativeLayout re_kz;

	@ViewInject(click = "btnClick", id = R.id.mivotro_retp)
	RelativeLayout re_tup;

	@ViewInject(click = "btnClick", id = R.id.mivotro_retd)
	RelativeLayout re_tdown;

	@ViewInject(id = R.id.mivotro_mc)
	TextView cmode;

	@ViewInject(id = R.id.mivotro_ovvalue)
	TextView ov;

	@ViewInject(id = R.id.mivotro_lvvalue)
	TextView lv;

	@ViewInject(id = R.id.mivotro_timeopvalue)
	TextView timeo;

	@ViewInject(id = R.id.mivotro_timeclovalue)
	TextView timec;

	@ViewInject(id = R.id.mivotro_statime_value)
	TextView statime;

	@ViewInject(id = R.id.mivotro_kztimevalue)
	TextView kztime;

	@ViewInject(id = R.id.mivotro_dzvalue)
	TextView dz;

	@ViewInject(id = R.id.mivotro_ocvalue)
	TextView oc;

	@ViewInject(id = R.id.mivotro_kzvalue)
	TextView kz;

	@ViewInject(id = R.id.mivotro_tpvalue)
	TextView tup;

	@ViewInject(id = R.id.mivotro_tdvalue)
	TextView tdown;
	
	/**
	 * Host activity, set in onAttach; confirm passes the sent bytes to it with code 1.
	 */
	PubInterface inter;
	/**
	 * True once a send has happened, so the click throttle in btnClick applies; initpress clears
	 * it.
	 */
	private boolean pressenable;
	/**
	 * Result of the last onDismiss range check; confirm sends only while it is true.
	 */
	private boolean parstate;
	/**
	 * Time of the last send in milliseconds, tested with CalClass.timeover to throttle repeated
	 * sends.
	 */
	private long clicktime;
	private byte[] buffer = new byte[256];
	/**
	 * Working copy of the parameters that the dialogs edit; only the first datanum bytes are used.
	 */
	private byte[] setdata = new byte[256];
	/**
	 * Decoded 16-bit values of the 11 byte pairs (indexes 0 to 10), filled by show.
	 */
	private int[] setint = new int[256];
	/**
	 * Last known device values, restored by senderr when a change is dropped.
	 */
	private byte[] hisdata = new byte[256];
	/**
	 * Number of parameter bytes: 11 pairs (22 bytes) plus the mode byte.
	 */
	private int datanum = 23;
	/**
	 * Option values for the two-entry mode list, matching the two labels in cmodevalue.
	 */
	private int par[] = { 0, 1 };
	/**
	 * Update-time choices, used when getMode() is false.
	 */
	private int[] stime = { 5, 10, 20, 30, 60, 120 };
	/**
	 * Update-time choices, used when getMode() is true.
	 */
	private int[] souttime = { 5, 10, 30, 60, 300, 600 };
	private String[] stimetext = { "状态量更新时间", "确定", "取消" };
	private String[] intext = { "输入范围：", "确定", "取消" };
	private String[] cmodetext = { "控制模式", "确定", "取消" };
	private String[] cmodevalue = { "定时", "手动" };

	public void onAttach(Activity activity) {

		// The host activity must implement PubInterface, or this cast throws ClassCastException.
		this.inter = (PubInterface) activity;

		super.onAttach(activity);
	}

	public void inittime() {

		clicktime = 0;
	}

	public void initpress() {

		this.pressenable = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewRoot = inflater.inflate(R.layout.mivotro_fragset, container,
				false);
		// Binds each @ViewInject field to its view and routes clicks to btnClick by name, so the
		// fields are null until this runs.
		FinalActivity.initInjectedView(this, viewRoot);
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Starts with no throttle and a passing check, so the first confirm can send at once.
		this.pressenable = false;
		this.parstate = true;
		clicktime = 0;

	}

	/**
	 * Handles every row and button click unless the control permission is 2, in which case it only
	 * shows a toast. Each row decodes its pair the same way: if CalClass.chshow gives 0x2C for the
	 * low byte and 0x01 for the high byte, temp = 0x2C + (0x01 << 8) = 300.
	 */
	public void btnClick(View v) {

		DialogClass dg = DialogClass.getInstance();
		int temp;
		if (MyApplication.getInstance().getCtrlpermit() != 2) {
			switch (v.getId()) {
			case R.id.mivotro_statime:
				temp = CalClass.chshow(setdata[0])
						+ ((CalClass.chshow(setdata[1]) << 8) & 0xff00);
				// The dialog gets the target TextView and the shared setdata, so anything it
				// changes lands in the same array that confirm sends.
				dg.setDialog(this.getActivity(), this.statime, this.setdata);
				// The mode flag picks which list of update times the dialog offers.
				if (MyApplication.getInstance().getMode()) {
					dg.timedialog(stimetext, souttime, temp);
				} else {
					dg.timedialog(stimetext, stime, temp);
				}
				break;
			case R.id.mivotro_reov:
				temp = CalClass.chshow(setdata[2])
						+ ((CalClass.chshow(setdata[3]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.ov, this.setdata);
				dg.editdialogset((float) (0.0), 250, 1, "V");
				// The last argument is the offset of this value's low byte in setdata. Registering
				// this fragment as dismiss listener makes onDismiss recheck the limits once the
				// dialog closes.
				OneditDialog od = dg.oneditdialog(intext, "过压：", String
						.valueOf(temp), 1, 2);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_relv:
				temp = CalClass.chshow(setdata[4])
						+ ((CalClass.chshow(setdata[5]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.lv, this.setdata);
				dg.editdialogset((float) (0.0), 250, 1, "V");
				od = dg.oneditdialog(intext, "欠压：", String
						.valueOf(temp), 1, 4);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_retimeop:
				temp = CalClass.chshow(setdata[6])
						+ ((CalClass.chshow(setdata[7]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.timeo, this.setdata);
				// The open and close timer dialogs register no dismiss listener, so closing them
				// does not change parstate.
				dg.editdialogset((float) (1.0), 300, 1, "min");
				dg.oneditdialog(intext, "定时开：", String.valueOf(temp), 1, 6);
				break;
			case R.id.mivotro_retimeclo:
				temp = CalClass.chshow(setdata[8])
						+ ((CalClass.chshow(setdata[9]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.timec, this.setdata);
				dg.editdialogset((float) (1.0), 300, 1, "min");
				dg.oneditdialog(intext, "定时关：", String.valueOf(temp), 1, 8);
				break;
			case R.id.mivotro_redz:
				temp = CalClass.chshow(setdata[10])
						+ ((CalClass.chshow(setdata[11]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.dz, this.setdata);
				dg.editdialogset((float) (0.0), 40, 10, "A");
				// These current values are stored in tenths: a stored 125 is offered for editing
				// as "12.5".
				od = dg.oneditdialog(intext, "堵转：", String
						.valueOf(temp / 10.0F), 1, 10);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_reoc:
				temp = CalClass.chshow(setdata[12])
						+ ((CalClass.chshow(setdata[13]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.oc, this.setdata);
				dg.editdialogset((float) (0.0), 40, 10, "A");
				od = dg.oneditdialog(intext, "过流：", String
						.valueOf(temp / 10.0F), 1, 12);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_rekz:
				temp = CalClass.chshow(setdata[14])
						+ ((CalClass.chshow(setdata[15]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.kz, this.setdata);
				dg.editdialogset((float) (0.0), 40, 10, "A");
				od = dg.oneditdialog(intext, "空载：", String
						.valueOf(temp / 10.0F), 1, 14);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_rekztime:
				temp = CalClass.chshow(setdata[16])
						+ ((CalClass.chshow(setdata[17]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.kztime, this.setdata);
				dg.editdialogset((float) (0.0), 300, 1, "min");
				od = dg.oneditdialog(intext, "空载重启时间：", String.valueOf(temp), 1, 16);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_retp:
				temp = CalClass.chshow(setdata[18])
						+ ((CalClass.chshow(setdata[19]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.tup, this.setdata);
				dg.editdialogset((float) (0.0), 160, 1, "°C");
				od = dg.oneditdialog(intext, "温度上限：", String.valueOf(temp), 1, 18);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_retd:
				temp = CalClass.chshow(setdata[20])
						+ ((CalClass.chshow(setdata[21]) << 8) & 0xff00);
				dg.setDialog(this.getActivity(), this.tdown, this.setdata);
				dg.editdialogset((float) (0.0), 160, 1, "°C");
				od = dg.oneditdialog(intext, "温度下限：", String.valueOf(temp), 1, 20);
				od.setOnDismissListener(this);
				break;
			case R.id.mivotro_recmode:
				// The mode is a single byte, not a pair.
				temp = CalClass.chshow(setdata[22]);
				dg.setDialog(this.getActivity(), this.cmode, this.setdata);
				dg.twolistdialog(cmodetext, par, cmodevalue, temp, 22);
				break;
			case R.id.mivotro_setno:
				// Cancel throws away the edits and redraws the saved values.
				this.parstate = true;
				senderr();
				break;
			case R.id.mivotro_setyes:
				if (UserService.userlink) {
					// After one send, further confirms are refused with a toast while
					// CalClass.timeover(clicktime) is still false.
					if (!CalClass.timeover(clicktime) && (pressenable)) {
						Toast.makeText(this.getActivity(), "操作过于频繁，请稍后再试。",
								Toast.LENGTH_SHORT).show();
							break;
					} else {
						if (parstate) {
							// Frames the datanum parameter bytes for the device. The send length
							// is datanum + 16 = 39 bytes.
							buffer = CalClass.Datainit(MyApplication
									.getInstance().getDevice(), (byte) 0x61,
									(byte) 0x04, (byte) 0x04, datanum, setdata);
							SendThread.getInstance().setthread(buffer,
									datanum + 16, 2);
							inter.transport(1, setdata);
							this.pressenable = true;
							// Stamping the send time starts the throttle window for the next
							// confirm.
							clicktime = System.currentTimeMillis();
							break;
						}
						// Reached only when the last check failed: the edits are dropped and the
						// saved values shown again.
						Toast.makeText(this.getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
						this.parstate = true;
						senderr();
						break;
					}

				} else {
					Toast.makeText(this.getActivity(), "设备未连接",
							Toast.LENGTH_SHORT).show();
					senderr();
				}
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this.getActivity(), "手机不可控制，请登录Web端进行设置！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the saved snapshot back into setdata and redraws it. If savehis has not run yet,
	 * hisdata is still all zero.
	 */
	public void senderr() {

		for (int e = 0; e < datanum; e++) {
			setdata[e] = hisdata[e];
		}
		show(setdata);
	}

	/**
	 * data must hold at least datanum (23) bytes, or the copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void savehis(byte[] data) {

		for (int e = 0; e < datanum; e++) {
			hisdata[e] = data[e];
		}
	}

	/**
	 * Copies data into setdata, so it also replaces any pending edits. It then decodes pairs 0 to
	 * 10 and formats each view.
	 */
	public void show(byte[] data) {

		for (int e = 0; e < datanum; e++) {
			setdata[e] = data[e];
		}
		for (int k = 0; k < 11; k++) {
			setint[k] = CalClass.chshow(setdata[2 * k])
					+ ((CalClass.chshow(setdata[2 * k + 1]) << 8) & 0xff00);
		}
		// Values below 60 show as seconds and others as whole minutes, so 120 shows "2min" and 90
		// shows "1min".
		if (setint[0] < 60) {
			this.statime.setText(new StringBuilder(String.valueOf(setint[0]))
					.append("s").toString());
		} else if (setint[0] >= 60) {
			this.statime.setText(new StringBuilder(String.valueOf(setint[0] / 60))
					.append("min").toString());
		}
		this.ov.setText(new StringBuilder(String.valueOf(setint[1])).append("V")
				.toString());
		this.lv.setText(new StringBuilder(String.valueOf(setint[2])).append("V")
				.toString());
		this.timeo.setText(new StringBuilder(String.valueOf(setint[3])).append("min")
				.toString());
		this.timec.setText(new StringBuilder(String.valueOf(setint[4])).append("min")
				.toString());
		// Tenths are shown with one decimal place built by integer math: 125 becomes "12" + "." +
		// "5" + "A".
		this.dz.setText(new StringBuilder(String.valueOf(setint[5] / 10)).append(".")
				.append(setint[5] % 10).append("A").toString());
		this.oc.setText(new StringBuilder(String.valueOf(setint[6] / 10)).append(".")
				.append(setint[6] % 10).append("A").toString());
		this.kz.setText(new StringBuilder(String.valueOf(setint[7] / 10)).append(".")
				.append(setint[7] % 10).append("A").toString());
		this.kztime.setText(new StringBuilder(String.valueOf(setint[8])).append("min")
				.toString());
		this.tup.setText(new StringBuilder(String.valueOf(setint[9])).append("°C")
				.toString());
		this.tdown.setText(new StringBuilder(String.valueOf(setint[10])).append("°C")
				.toString());
		// Only mode bytes 0 and 1 change the label; any other value leaves the old text.
		if (setdata[22] == 0) {
			cmode.setText("定时");
		} else if (setdata[22] == 1) {
			cmode.setText("手动");
		}
	}

	/**
	 * Rechecks the limits across fields after a numeric dialog closes, using the current setdata.
	 * rex holds pairs 1, 2, 5, 6, 7, 9 and 10.
	 */
	public void onDismiss(DialogInterface dialog) {

		int[] rex = new int[7];
		rex[0] = CalClass.chshow(setdata[2])
				+ ((CalClass.chshow(setdata[3]) << 8) & 0xff00);
		rex[1] = CalClass.chshow(setdata[4])
				+ ((CalClass.chshow(setdata[5]) << 8) & 0xff00);
		// Fills rex[2] to rex[4] from byte pairs at offsets 10, 12 and 14.
		for (int e = 0; e < 3; e++) {
			rex[e + 2] = CalClass.chshow(setdata[2 * e + 10])
					+ ((CalClass.chshow(setdata[2 * e + 11]) << 8) & 0xff00);
		}
		rex[5] = CalClass.chshow(setdata[18])
				+ ((CalClass.chshow(setdata[19]) << 8) & 0xff00);
		rex[6] = CalClass.chshow(setdata[20])
				+ ((CalClass.chshow(setdata[21]) << 8) & 0xff00);
		// The checks run in order and only the first failure is reported. For example, 300 and 200
		// for the two voltages, 80, 50 and 20 for the three currents, and 100 and 20 for the
		// temperatures all pass and set parstate true. Equal values fail, because each test needs
		// strictly greater.
		if (rex[0] <= rex[1]) {
			this.parstate = false;
			Toast.makeText(this.getActivity(), "过压必须大于欠压", Toast.LENGTH_LONG)
					.show();
		} else if ((rex[2] <= rex[3]) || (rex[3] <= rex[4])) {
			this.parstate = false;
			Toast.makeText(this.getActivity(), "设置必须满足堵转>过流>空载",
					Toast.LENGTH_LONG).show();
		} else {
			if (rex[5] <= rex[6]) {
				this.parstate = false;
				Toast.makeText(this.getActivity(), "温度上限必须大于温度下限",
						Toast.LENGTH_LONG).show();
			} else {
				this.parstate = true;
			}

		}
	}

}
