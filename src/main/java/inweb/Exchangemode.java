/*
 * Sends a Wi-Fi name and password to a device over a socket and reports the device's reply.
 * btnClick starts a background thread that opens the socket through Usersk, builds the frame in
 * Datainit, sends it and starts a Readthread. That thread then waits three seconds and reports a
 * timeout if Readthread has not cleared sendflag by finding a valid frame. Both threads report
 * only by posting codes to myhandler on the main thread. On success myhandler saves or clears the
 * stored name and password according to the checkbox, and it dismisses the progress dialog after
 * every message.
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
import dialog.TextsureDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.net.SocketTimeoutException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import service.Usersk;

public class Exchangemode extends FinalActivity {
	@ViewInject(id = R.id.bt_madd)
	ImageButton add;
	@ViewInject(id = R.id.menu_etitle2)
	TextView sys_title;
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	@ViewInject(id = R.id.login_exc_ssid)
	EditText menuname;
	@ViewInject(id = R.id.login_exc_pwd)
	EditText menunum;
	@ViewInject(id = R.id.login_exc_check)
	CheckBox rem_mm;
	@ViewInject(click = "btnClick", id = R.id.login_exc_queding)
	Button queding;
	@ViewInject(click = "btnClick", id = R.id.login_exc_quxiao)
	Button quxiao;
	private Handler myhandler;
	/**
	 * Set after sending and cleared by Readthread on a valid frame; volatile so the sending thread
	 * sees the reader's write after its wait.
	 */
	private volatile boolean sendflag;
	private byte[] data;
	/**
	 * Host and port can be changed through the ap.host and ap.port system properties; otherwise
	 * the defaults are used.
	 */
	private String serinip = System.getProperty("ap.host", "192.168.4.1");
	private int serinport = Integer.getInteger("ap.port", 5000);
	private final int POST_ERROR = 1;
	private final int REC_ERROR = 2;
	private final int DIALOG = 4;
	private final int POST_SUCCESS = 3;
	private final int OVER_ERROR = 5;
	String ssid;
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login_exchange);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);

		FinalActivity.initInjectedView(this);
		sys_title.setText("远程监控设置");
		add.setVisibility(View.GONE);
		menuname.setText(FileClass.getInstance().getInfo("wifiname"));
		menunum.setText(FileClass.getInstance().getInfo("wifipassword"));
		// A saved password means remembering was chosen before, so the box starts checked.
		if(!TextUtils.isEmpty(menunum.getText().toString()))
		{
			rem_mm.setChecked(true);
		}
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case POST_ERROR:
					Toast.makeText(Exchangemode.this, "请检查是否已连接设备WIFI",
							Toast.LENGTH_SHORT).show();
					break;
				case REC_ERROR:
					Toast.makeText(Exchangemode.this, "操作失败，请检查是否已连接设备热点",
							Toast.LENGTH_SHORT).show();
					break;
				// Posted for replies that fail the frame checks; it shows nothing, but the dismiss
				// below still closes the progress dialog.
				case DIALOG:
					break;
				case POST_SUCCESS:
						if(rem_mm.isChecked())
						{
							FileClass.getInstance().setInfo("wifiname",ssid);
							FileClass.getInstance().setInfo("wifipassword",pwd);
						}else{
							FileClass.getInstance().setInfo("wifiname","");
							FileClass.getInstance().setInfo("wifipassword","");
						}
						final TextsureDialog dialog = new TextsureDialog(Exchangemode.this);
						dialog.setText("提示","操作成功，请检查设备是否已连上网络，若处于外网模式，则可以进行远程监控！");
						dialog.setOnPositiveListener("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Exchangemode.this.finish();
								dialog.dismiss();
							}
						});
						dialog.setCancelable(false);
						dialog.show();
					break;
				case OVER_ERROR:
					Toast.makeText(Exchangemode.this, "设备响应超时，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				}
				ProgressDialog.newinstance(Exchangemode.this).dismiss();
			}
		};
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.login_exc_quxiao:
			finish();
			break;
		case R.id.login_exc_queding:
			ssid = menuname.getText().toString();
			pwd = menunum.getText().toString();
			// Both fields must be non-empty. The socket work runs off the main thread, so its
			// results come back only through myhandler.
			if (!ssid.equals("") && !pwd.equals("")) {
				new Thread() {
					public void run() {
						if (Usersk.getInstance()
								.startsocket(serinip, serinport)) {
							// The send length equals the frame size Datainit builds, 20 + the
							// byte lengths of ssid and password.
							Datainit((byte) 0x5, ssid, pwd);
							boolean send = Usersk.getInstance().senddata(data,
									data.length);
							if (send) {
								sendflag = true;
								Readthread re = new Readthread();
								re.start();
								try {
									// Gives Readthread three seconds to find a valid reply before
									// the timeout is reported.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
								}
								if (sendflag) {
									if (re != null) {
										re.interrupt();
										myhandler.obtainMessage(OVER_ERROR)
												.sendToTarget();
									}
								}
							} else {
								Usersk.getInstance().stopsocket();
								myhandler.obtainMessage(POST_ERROR)
										.sendToTarget();
							}
						} else {
							Usersk.getInstance().stopsocket();
							myhandler.obtainMessage(POST_ERROR).sendToTarget();
						}
					}
				}.start();
				ProgressDialog.newinstance(this).createDialog("正在处理中，请稍候");
				ProgressDialog.newinstance(this).show();
				// 将对话框设置成点击其它不可取消
				ProgressDialog.newinstance(this).setCancelable(false);
			} else {
				Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_mback2:
			finish();
			break;
		}
	}

	// 组装发送给设备的WIFI账号密码数据帧
	private void Datainit(byte fun, String ssid, String pwd) {
		// The name and password go out as UTF-8 bytes, in a frame sized to them.
		byte[] ssids = ssid.getBytes(Charset.forName("UTF-8"));
		byte[] pwds = pwd.getBytes(Charset.forName("UTF-8"));
		// datalen counts two tag bytes, two length bytes and both strings; the frame adds 14
		// header bytes, a checksum and an end byte. Example: ssid "abc" and pwd "12345678" give
		// datalen 15 and a 31-byte frame, with ssid at 16 to 18, 0xf1 at 19, the pwd length at 20,
		// pwd at 21 to 28, the checksum at 29 and the end byte at 30.
		int datalen = 4 + ssids.length + pwds.length;
		data = new byte[datalen + 16];
		data[0] = 0x68;
		for (int k = 1; k < 7; k++) {
			data[k] = (byte) 0xee;
		}
		data[7] = 0x62;
		data[8] = (byte) 0x4;
		data[9] = fun;
		data[10] = 0x0;
		data[11] = 0x0;
		// The payload length is stored low byte first at 12 and high byte at 13; Readthread reads
		// it back the same way.
		data[12] = (byte) (datalen & 0xff);
		data[13] = (byte) ((datalen >> 8) & 0xff);
		data[14] = (byte) 0xf0;
		// The byte cast keeps only the low 8 bits, so a string over 255 bytes has its length
		// stored modulo 256.
		data[15] = (byte) (ssids.length);
		for (int i = 0; i < ssids.length; i++) {
			data[16 + i] = ssids[i];
		}
		data[16 + ssids.length] = (byte) 0xf1;
		data[17 + ssids.length] = (byte) (pwds.length);
		for (int j = 0; j < pwds.length; j++) {
			data[18 + ssids.length + j] = pwds[j];
		}
		// The checksum comes from CalClass.CheckSum, passing the count of bytes before it.
		data[14 + datalen] = CalClass.CheckSum(data, 14 + datalen);
		data[15 + datalen] = (byte) 0x16;
	}

	/**
	 * Reads replies while the shared Usersk socket is open and its input not shut, and stops once
	 * getIsread returns -1.
	 */
	private class Readthread extends Thread {

		@Override
		public void run() {
			while (!Usersk.getInstance().getSocket().isClosed()
					&& !Usersk.getInstance().getSocket().isInputShutdown()) {
				if (Usersk.getInstance().getIsread() != -1) {

					try {
						byte[] buffer = Usersk.getInstance().readdata();
						if (Usersk.getInstance().getIsread() != -1) {
							// The frame size is the payload length from bytes 12 and 13 plus 16,
							// matching Datainit's layout; 0x0F and 0x00 give 31. A buffer of 13
							// bytes or fewer gives 0, which fails the next check.
							int flag = buffer.length > 13 ? CalClass.chshow(buffer[12])
									+ (CalClass.chshow(buffer[13]) << 8 & 0xff00) + 16 : 0;
							// A reply counts only if it fits the buffer, starts with 0x68, has the
							// matching checksum at flag - 2 and 0x16 at flag - 1; for flag 31
							// those are indexes 29 and 30.
							if (flag >= 16 && flag <= buffer.length
									&& buffer[0] == 0x68
									&& buffer[flag - 2] == CalClass
											.CheckSum(buffer, flag - 2)
									&& buffer[flag - 1] == 0x16) {
								sendflag = false;
								// Success needs byte 8 equal to 0x84 and byte 9 equal to 0x8 or
								// 0x5. The socket is closed on success and on 0xc4, while other
								// valid replies leave it open.
								if (buffer[8] == (byte) 0x84) {
									if (buffer[9] == 0x8 || buffer[9] == 0x5) {
										Usersk.getInstance().stopsocket();
										myhandler.obtainMessage(POST_SUCCESS)
												.sendToTarget();
									} else {
										myhandler.obtainMessage(REC_ERROR)
												.sendToTarget();
									}
								} else if (buffer[8] == (byte) 0xc4) {
									Usersk.getInstance().stopsocket();
									myhandler.obtainMessage(REC_ERROR)
											.sendToTarget();
								} else {
									myhandler.obtainMessage(REC_ERROR)
											.sendToTarget();
								}
							} else {
								myhandler.obtainMessage(DIALOG).sendToTarget();
							}
						}
					} catch (SocketTimeoutException e) {
						// A read error closes the socket without posting anything, so if no valid
						// frame came first, the sending thread reports the timeout after its wait.
						Usersk.getInstance().stopsocket();

					} catch (IOException e) {
						Usersk.getInstance().stopsocket();
					}
				} else {
					break;
				}
			}
		}

	}
}
