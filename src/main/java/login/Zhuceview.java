/*
 * Account registration screen. The button handler validates the five fields in a fixed order,
 * shows a progress dialog and passes the request to the shared InterfaceThread. Replies arrive
 * through the Handler that onResume hands to InterfaceThread.setinit. The handler ignores a
 * message unless the thread's current request number is 2, turns the reply code into a toast and
 * closes the screen only on success.
 */
package login;

import android.os.Bundle;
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

import commonclass.DeviceUtils;

import tordavik.InterfaceThread;

import dialog.ProgressDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注册账号界面
 */
public class Zhuceview extends FinalActivity {
	@ViewInject(id = R.id.zhuce_user)
	EditText user;
	@ViewInject(id = R.id.zhuce_pwd)
	EditText pwd;
	@ViewInject(id = R.id.zhuce_pwd2)
	EditText pwd2;
	@ViewInject(id = R.id.zhuce_tel)
	EditText tel;
	@ViewInject(id = R.id.zhuce_email)
	EditText email;
	@ViewInject(click = "btnClick", id = R.id.zhuce_ok)
	Button ok;
	@ViewInject(id = R.id.menu_etitle2)
	TextView title_title; // 标题栏
	@ViewInject(id = R.id.bt_madd)
	ImageButton add;
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	private ProgressDialog pd;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// set only after the content has been inflated.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 使用自己的标题栏
		this.setContentView(R.layout.login_zhuce);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);
		// Injection runs after both layouts are inflated because title_title and add live in the
		// title layout and are used just below.
		initInjectedView(this);
		title_title.setText("注册账号");
		add.setVisibility(View.GONE);
		// The Handler is created on the UI thread here, so its toasts and finish run on that
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (InterfaceThread.getInstance().getnum() != 2) {
					return; // 不是注册请求的回复
				}
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Zhuceview.this, "请求网络超时，请检查网络连接并重新操作",
							Toast.LENGTH_SHORT).show();
					break;
				case InterfaceThread.LINK_OVER:
					Toast.makeText(Zhuceview.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
					break;
				case InterfaceThread.LINK_SUCCESS:
					// Reply codes: "-1" means failure, "-2" means the name is already taken and
					// "1" means success. Any other text, including an empty one, is reported as a
					// server error.
					String result = (String) msg.obj;
					if (result.equals("-1")) {
						Toast.makeText(Zhuceview.this, "注册失败，请重试",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("-2")) {
						Toast.makeText(Zhuceview.this, "该用户已被注册",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("1")) {
						Toast.makeText(Zhuceview.this, "注册成功，请登录",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Zhuceview.this, "服务器异常，请稍候重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				// The dialog is dismissed for every message that passes the request-number check,
				// whatever its code, including both timeouts.
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.bt_mback2:
			finish();
			break;
		case R.id.zhuce_ok:
			String username = user.getText().toString();
			String password = pwd.getText().toString();
			String password2 = pwd2.getText().toString();
			String tele = tel.getText().toString();
			String mail = email.getText().toString();
			// The checks run in order and only the first failing one is reported, with network
			// availability tested before any field content.
			if (!DeviceUtils.isNetworkAvailable(Zhuceview.this)) {
				Toast.makeText(Zhuceview.this, "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT)
						.show();
			} else if (username.length() == 0 || password.length() == 0
					|| password2.length() == 0 || tele.length() == 0
					|| mail.length() == 0) {
				Toast.makeText(Zhuceview.this, "注册信息不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (username.length() < 5) {
				Toast.makeText(Zhuceview.this, "账号字符长度不能小于5", Toast.LENGTH_SHORT)
						.show();
			} else if (password.length() < 6) {
				Toast.makeText(Zhuceview.this, "密码字符长度不能小于6", Toast.LENGTH_SHORT)
						.show();
			} else if (!password.equals(password2)) {
				Toast.makeText(Zhuceview.this, "两次输入的密码不一致", Toast.LENGTH_SHORT)
						.show();
			} else if (tele.length() != 11 || !tele.startsWith("1")) {
				Toast.makeText(Zhuceview.this, "手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
			} else if (!mail.contains("@")) {
				Toast.makeText(Zhuceview.this, "邮箱格式不正确", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A new dialog is created for each submission and kept in pd so the handler can
				// dismiss it when the reply arrives.
				pd = ProgressDialog.newinstance(Zhuceview.this);
				pd.createDialog("注册中，请稍候");
				pd.show();
				InterfaceThread.getInstance().setzhuce("AddNewUser", username,
						password, tele, mail);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The shared InterfaceThread gets this screen's handler on every resume, so replies reach
		// this screen while it is in front.
		InterfaceThread.getInstance().setinit(mHandler);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
