/*
 * Runs the second step of a password reset: it sends an SMS code to the phone number passed in the
 * intent extras, checks what the user types against that code, and then submits the new password.
 * On creation it starts a 60-second countdown and a Yzmthread, which makes a six-digit code, sends
 * it through MegConfirm.message and posts MESSAGE_RETURN to mHandler. mHandler is also registered
 * with InterfaceThread through setinit, so the reply to setnewpwd arrives on the same handler. On
 * success it sets Loginview.issuccess and finishes, which lets the previous screen close itself.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.MegConfirm;

import tordavik.InterfaceThread;

import dialog.ProgressDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Zhaommok extends FinalActivity {
	@ViewInject(id = R.id.findok_yzmvalue)
	EditText yzmText;
	@ViewInject(id = R.id.findok_mmvalue)
	EditText mm;
	@ViewInject(click = "btnClick", id = R.id.findok_btnyzm)
	Button getyzm;
	@ViewInject(click = "btnClick", id = R.id.findok_ok)
	Button ok;
	@ViewInject(id = R.id.menu_etitle2)
	TextView title_title; // 标题栏
	@ViewInject(id = R.id.bt_madd)
	ImageButton add;
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	private Handler mHandler;
	private final int MESSAGE_RETURN = 1;
	/**
	 * Holds the string read from the code field only when the confirm button is pressed.
	 */
	private String yzmString;
	private String pwdString;
	/**
	 * The code the user must type in; it is written by Yzmthread on a background thread and read
	 * on the UI thread in btnClick.
	 */
	int yanzheng;
	private TimeCount time;
	private ProgressDialog pd;
	private String user;
	private String tele;
	/**
	 * The status string returned by MegConfirm.message; MESSAGE_RETURN handling compares it
	 * against fixed codes.
	 */
	private String remsg;
	String appID = "YOUR_SMS_APP_ID"; // 短信接口AppId，需要修改
	String modeID = "35202";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 使用自己的标题栏
		this.setContentView(R.layout.login_findok);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);
		initInjectedView(this);
		add.setVisibility(View.GONE);
		title_title.setText("重置密码验证");
		Intent myintent = getIntent();
		Bundle mybundle = myintent.getExtras();
		user = mybundle.getString("username");
		tele = mybundle.getString("telephone");
		// Ticks once a second for 60 s, which keeps the resend button disabled until onFinish
		// re-enables it.
		time = new TimeCount(60000, 1000);
		time.start();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Zhaommok.this, "请求网络超时，请检查网络连接并重新操作",
							Toast.LENGTH_SHORT).show();
					// pd is created only in btnClick before setnewpwd, so these network replies
					// are expected only after a submit.
					pd.dismiss();
					break;
				case InterfaceThread.LINK_OVER:
					Toast.makeText(Zhaommok.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					break;
				case InterfaceThread.LINK_SUCCESS:
					String result = (String) msg.obj;
					if (result.equals("-1")) {
						Toast.makeText(Zhaommok.this, "操作失败，请稍候重试",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("-2")) {
						Toast.makeText(Zhaommok.this, "该用户已被注册",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("1")) {
						Toast.makeText(Zhaommok.this, "重置成功，请牢记您的新密码！",
								Toast.LENGTH_SHORT).show();
						// Setting this flag makes Zhaommview finish itself in onResume once this
						// screen closes.
						Loginview.issuccess = true;
						finish();
					}
					// Any other result string skips the toasts but still closes the progress
					// dialog.
					pd.dismiss();
					break;
				case MESSAGE_RETURN:
					if (remsg.equals("160013")) {
						Toast.makeText(Zhaommok.this, "系统不支持该手机号，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else if (remsg.equals("160021")) {
						// For this status the send is retried with a new code, on a new thread.
						Yzmthread ythread = new Yzmthread();
						ythread.start();
					} else if (remsg.equals("000000")) {
						Toast.makeText(Zhaommok.this, "获取成功，请留意短信",
								Toast.LENGTH_SHORT).show();

					} else if (remsg.equals("112314")) {
						Toast.makeText(Zhaommok.this, "该号码超过当日发送次数",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(Zhaommok.this, "网络错误，请稍后重试",
								Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// Started only after mHandler is assigned, because the thread posts its result to
		// mHandler.
		Yzmthread yzmthread = new Yzmthread();
		yzmthread.start();
		InterfaceThread.getInstance().setinit(mHandler);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.bt_mback2:
			finish();
			break;
		case R.id.findok_btnyzm:
			// Restarting the timer disables the button again for the next 60 s.
			time.start();
			Yzmthread yzmthread = new Yzmthread();
			yzmthread.start();
			break;
		case R.id.findok_ok:
			yzmString = yzmText.getText().toString();
			pwdString = mm.getText().toString();
			if (pwdString.equals("") || yzmString.equals("")) {
				Toast.makeText(Zhaommok.this, "验证码或密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The length check runs before the comparison, so the result of any code that is
				// not six characters long is the toast rather than "验证码错误".
				if (yzmString.length() != 6) {
					Toast.makeText(Zhaommok.this, "验证码长度应为六位数字",
							Toast.LENGTH_SHORT).show();
				} else
				{
					if (pwdString.length() < 6) {
						Toast.makeText(Zhaommok.this, "密码字符长度小于范围值",
								Toast.LENGTH_SHORT).show();
					} else {
						// Compared as text, so a typed value such as "012345" never matches an
						// int, whose decimal form has no leading zero.
						if (yzmString.equals(Integer.toString(yanzheng))) {
							pd = ProgressDialog.newinstance(Zhaommok.this);
							pd.createDialog("重置密码中，请稍候");
							pd.show();
							InterfaceThread.getInstance().setnewpwd(
									"AddNewPassword", user, tele, pwdString);
						} else {
							Toast.makeText(Zhaommok.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getyzm.setText("重新获取");
			getyzm.setEnabled(true);
			yanzheng = 739;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getyzm.setEnabled(false);
			// Integer division drops the fraction, so 42500 ms shows as "(42)".
			getyzm.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	private class Yzmthread extends Thread {
		@Override
		public void run() {
			// The bounds 100000 and 999999 both have six digits, matching the length rule in
			// btnClick.
			yanzheng = CalClass.radom(100000, 999999);
			remsg = MegConfirm.message(tele, Integer.toString(yanzheng), appID,
					modeID);
			// The status is passed through the remsg field, not in the message, so the handler
			// reads whatever the latest thread wrote.
			mHandler.obtainMessage(MESSAGE_RETURN).sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with back does not set Loginview.issuccess, so the previous screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
