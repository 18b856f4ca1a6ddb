/*
 * Lets the user edit the device hotspot's name and password, send them to the device over a
 * socket, and optionally keep them. btnClick checks both fields, then a worker thread connects
 * through the Usersk singleton, builds the frame with Datainit into the data field, and sends it.
 * A Readthread then parses replies while the worker waits three seconds. Results reach the UI
 * thread only as messages to myhandler, which shows a toast, or on success saves or clears the
 * stored pair and finishes. sendflag is the shared timeout signal: it is set before reading and
 * cleared by the reader on any valid frame.
 */
package inweb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.FileClass;

import dialog.ProgressDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.net.SocketTimeoutException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import service.Usersk;

/**
 * 本地局域网wifi密码等配置信息的修改
 *
 */
public class Inwebchgemm extends FinalActivity{

	@ViewInject(id = R.id.menu_etitle2)
	TextView sys_title;
	@ViewInject(id = R.id.bt_madd)
	ImageButton bt_add;
	@ViewInject(id = R.id.inwebmenu_ssid)
	EditText menuname;
	@ViewInject(id = R.id.inwebmenu_pwd)
	EditText menunum;
	/**
	 * Pre-checked when a saved password exists; on success it decides whether the pair is stored
	 * or cleared.
	 */
	@ViewInject(id = R.id.inweb_check)
	CheckBox  rem_mm;  // 记住密码
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	@ViewInject(click = "btnClick", id = R.id.menuqueding)
	Button queding;
	@ViewInject(click = "btnClick", id = R.id.menuquxiao)
	Button quxiao;

	/**
	 * Written by Datainit on the worker thread just before the send reads it.
	 */
	private byte data[];
	private Handler myhandler;

	/**
	 * Set on the UI thread before the worker starts, and read back by the handler on success to
	 * save them.
	 */
	String ssid, pwd;
	/**
	 * Host and port come from the ap.host and ap.port system properties, falling back to the
	 * built-in defaults.
	 */
	private String serinip = System.getProperty("ap.host", "192.168.4.1");
	private int serinport = Integer.getInteger("ap.port", 5000);
	/**
	 * Message codes for myhandler; DIALOG has no case there, so it only dismisses the progress
	 * dialog.
	 */
	private final int POST_ERROR = 1;
	private final int REC_ERROR = 2;
	private final int DIALOG = 4;
	private final int POST_SUCCESS = 3;
	private final int OVER_ERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inweb_changeap);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		FinalActivity.initInjectedView(this);
		sys_title.setText("修改热点信息");
		bt_add.setVisibility(View.GONE);  // 加号消失
		menuname.setText(FileClass.getInstance().getInfo("apname"));
		menunum.setText(FileClass.getInstance().getInfo("appassword"));
		if (!TextUtils.isEmpty(menunum.getText().toString()))
			rem_mm.setChecked(true);
		// Created on the UI thread, so messages sent from the worker and reader threads are
		// handled there.
		myhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case POST_ERROR:
						Toast.makeText(Inwebchgemm.this,
								"请检查是否已连接设备WIFI", Toast.LENGTH_SHORT)
								.show();
						break;
					case REC_ERROR:
						Toast.makeText(Inwebchgemm.this, "操作失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case POST_SUCCESS:
						if (rem_mm.isChecked())
						{
							FileClass.getInstance().setInfo("apname", ssid);
							FileClass.getInstance().setInfo("appassword", pwd);
						}else{
							FileClass.getInstance().setInfo("apname", "");
							FileClass.getInstance().setInfo("appassword", "");
						}
						finish();
						break;
					case OVER_ERROR:
						Toast.makeText(Inwebchgemm.this, "设备响应超时，请重试",
								Toast.LENGTH_SHORT).show();
						break;
				}
				// Reached after every message, including DIALOG, so any reply or error ends the
				// waiting dialog.
				ProgressDialog.newinstance(Inwebchgemm.this).dismiss();
			}
		};
	}
	// 按钮监听事件
	public void btnClick(View v)
	{
		switch (v.getId()) {
			case R.id.menuqueding:
				// Both fields need 8 to 15 characters each; for example, a 7-character ssid gets
				// the length toast and nothing is sent.
				ssid = menuname.getText().toString();
				pwd = menunum.getText().toString();
				if (ssid.equals("") || pwd.equals("")) {
					Toast.makeText(this, "账号或密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each of ssid and pwd must be 8 to 15 characters.
					if (ssid.length() < 8 || pwd.length() < 8
							|| ssid.length() > 15 || pwd.length() > 15) {
						Toast.makeText(this,
								"账号或密码长度不能小于8或大于15",
								Toast.LENGTH_SHORT).show();
					} else {
						// The network work runs off the UI thread; results return only through
						// myhandler.
						new Thread() {
							@Override
							public void run() {
								// If the connection fails, the socket is stopped and POST_ERROR is
								// posted, without sending.
								if (!Usersk.getInstance().startsocket(
										serinip, serinport)) {
									Usersk.getInstance().stopsocket();
									myhandler.obtainMessage(POST_ERROR)
											.sendToTarget();
								} else {
									// 参数配置的命令消息
									Datainit((byte) 0x08, ssid, pwd);
									// The send length equals the frame Datainit builds. For an
									// 8-character ssid and a 10-character pwd in ASCII, that is
									// 8 + 20 + 10 = 38 bytes.
									boolean reflag = Usersk.getInstance()
											.senddata(
													data,
													data.length);
									if (!reflag) {
										Usersk.getInstance().stopsocket();
										myhandler.obtainMessage(POST_ERROR)
												.sendToTarget();
									} else {
										// Set before the reader starts, so a reply that arrives at
										// once can still clear it.
										sendflag = true;
										Readthread re = new Readthread();
										re.start();
										try {
											// The worker waits three seconds; if sendflag is still
											// true, no valid frame arrived, so the reader is
											// interrupted and OVER_ERROR is posted.
											Thread.sleep(3000);
										} catch (InterruptedException e) {
										}
										if (sendflag)
										{
											if (re != null)
												re.interrupt();
											myhandler.obtainMessage(OVER_ERROR).sendToTarget();
										}
									}
								}
							}
						}.start();
						// Shown right after the thread starts and made non-cancelable; only the
						// handler dismisses it.
						ProgressDialog.newinstance(this).createDialog(
								"正在处理中，请稍候");
						ProgressDialog.newinstance(this).show();
						ProgressDialog.newinstance(this).setCancelable(false);
					}
				}
				break;
			case R.id.menuquxiao:
			case R.id.bt_mback2:
				finish();
				break;
		}
	}
	// 参数配置的命令消息
	private void Datainit(byte fun, String ssid, String pwd) {
		// datalen counts both strings' UTF-8 bytes plus their two marker bytes and two length
		// bytes, and the whole frame is datalen + 16 bytes. With 8 and 10 ASCII characters,
		// datalen is 22, stored low byte first at indexes 12 and 13, with the checksum at 36 and
		// the end byte at 37.
		byte[] dta = ssid.getBytes(Charset.forName("UTF-8"));
		byte[] dtb = pwd.getBytes(Charset.forName("UTF-8"));
		int datalen = dta.length + dtb.length + 4;
		data = new byte[datalen + 16];
		// Layout: 0x68 start byte, six 0xee bytes, fixed bytes 7 and 8, the function code at 9,
		// two zero bytes, then the little-endian length at 12 and 13.
		data[0] = 0x68;
		for (int k = 1; k < 7; k++)
			data[k] = (byte) 0xee;
		data[7] = 0x62;
		data[8] = 0x04;
		data[9] = fun;
		data[10] = 0;
		data[11] = 0;
		data[12] = (byte) (datalen&0xff);
		data[13] = (byte) ((datalen >> 8)&0xff);
		// 0xf0 marks the ssid field and 0xf1 the pwd field; each marker is followed by a one-byte
		// length and then the bytes.
		data[14] = (byte) 0xf0;
		data[15] = (byte) dta.length;
		for (int i = 0; i < dta.length; i++)
			data[i + 16] = dta[i];
		data[dta.length + 16] = (byte) 0xf1;
		data[dta.length + 17] = (byte) dtb.length;
		for (int j = 0; j < dtb.length; j++)
			data[dta.length + 18 + j] = dtb[j];
		// The checksum covers every byte before it (indexes 0 to datalen + 13), and 0x16 ends the
		// frame.
		data[datalen + 14] = CalClass.CheckSum(data,
				datalen + 14);
		data[datalen + 15] = 0x16;
	}
	/**
	 * Volatile because the reader thread writes it and the sending thread reads it after its
	 * sleep.
	 */
	private volatile boolean sendflag;
	// 设置账户和密码的读取Socket返回
	private class Readthread extends Thread {
		@Override
		public void run() {
			// Keeps reading while the socket is open, input is not shut down, and Usersk has not
			// reported -1.
			while (!Usersk.getInstance().getSocket().isClosed()
					&& !Usersk.getInstance().getSocket().isInputShutdown()
					&& Usersk.getInstance().getIsread() != -1) {
				try {
					byte[] buffer = Usersk.getInstance().readdata();
					if (Usersk.getInstance().getIsread() != -1) {
						int datalen = 0;
						// The total length is 16 plus the little-endian length field; with
						// buffer[12] = 22 and buffer[13] = 0, that gives 38.
						if (buffer != null && buffer.length >= 16)
							datalen = 16
									+ (CalClass.chshow(buffer[12]) + ((CalClass
											.chshow(buffer[13]) << 8) & 0xFF00));
						// A frame counts only if it fits the buffer, starts with 0x68, has a
						// matching checksum and ends with 0x16; only then is the timeout
						// cancelled.
						if (datalen >= 16 && datalen <= buffer.length
								&& buffer[0] == 0x68
								&& buffer[datalen - 2] == CalClass.CheckSum(
										buffer, datalen - 2)&& buffer[datalen - 1] == 0x16) {
							sendflag = false;
							// Byte 8 of 0x84 with byte 9 of 0x08 or 0x05 is success; other byte 9
							// values, byte 8 of 0xc4, and any other byte 8 give REC_ERROR.
							if (buffer[8] == (byte) 0x84) {
								if (buffer[9] == 0x08 || buffer[9] == 0x05) // 成功
												{
									Usersk.getInstance().stopsocket();
									myhandler.obtainMessage(POST_SUCCESS)
											.sendToTarget();
								} else
									myhandler.obtainMessage(REC_ERROR)
											.sendToTarget();
							} else if (buffer[8] == (byte) 0xc4) {// 命令错误
								Usersk.getInstance().stopsocket();
								myhandler.obtainMessage(REC_ERROR)
										.sendToTarget();
							} else {// 执行失败
								myhandler.obtainMessage(REC_ERROR)
										.sendToTarget();
							}
						} else {
							// An invalid frame only dismisses the progress dialog; sendflag stays
							// set and the loop keeps reading.
							myhandler.obtainMessage(DIALOG).sendToTarget();
						}
					}
				} catch (SocketTimeoutException e) {
					// On a read timeout or I/O error, stopsocket is called and the loop conditions
					// are checked again.
					Usersk.getInstance().stopsocket();
				} catch (IOException e) {
					Usersk.getInstance().stopsocket();
				}
			}
		}
	}
}
