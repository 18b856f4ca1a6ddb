/*
 * Form that registers a camera by name, serial number and password through the InterfaceThread
 * singleton. The fields can be filled by hand or from a scanned QR code. Input is validated
 * locally before the request is sent. The reply arrives on a Handler that shows a toast for each
 * outcome, and on success it returns the submitted values to the caller. The progress dialog
 * opened at submission is dismissed by that Handler on every message.
 */
package menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import tordavik.BaseActivity;
import tordavik.InterfaceThread;

import dialog.ProgressDialog;

import inweb.MipcaActivityCapture;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Videoadd extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;

	@ViewInject(id = R.id.menu_etitle2)
	TextView sys_title;

	@ViewInject(id = R.id.bt_madd)
	ImageButton add;

	@ViewInject(click = "btnClick", id = R.id.videoadd_erweima)
	ImageButton erweima;

	@ViewInject(click = "btnClick", id = R.id.videoadd_quxiao)
	Button quxiao;

	@ViewInject(id = R.id.videoadd_name)
	EditText dename;

	@ViewInject(id = R.id.videoadd_num)
	EditText denum;

	@ViewInject(id = R.id.videoadd_pwd)
	EditText depwd;

	@ViewInject(click = "btnClick", id = R.id.videoadd_queding)
	Button queding;
	
	private Handler mHandler;
	String value;
	String name;
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.videoadd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);
		// Binds the @ViewInject fields to their views and routes the click attributes to btnClick.
		// This must run after setContentView and before any field is used.
		FinalActivity.initInjectedView(this);
		sys_title.setText("添加视频列表");
		add.setVisibility(View.GONE);
		
		// 处理添加视频的请求结果
		
		mHandler = new Handler() {
			
			// Runs for each message that InterfaceThread sends to this Handler. The request's
			// outcome is chosen from msg.what and, on a successful link, from the reply string.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Videoadd.this, "请求网络超时，请检查网络状态",
							Toast.LENGTH_SHORT).show();
					break;
				case InterfaceThread.LINK_OVER:
					Toast.makeText(Videoadd.this, "连接超时，请检查网络状态",
							Toast.LENGTH_SHORT).show();
					break;

				case InterfaceThread.LINK_SUCCESS:
					String rec = (String) msg.obj;
					// Reply codes: "-4" means already added, "-5" means unknown serial, "-6" means
					// wrong password, and "1" means success. Any other reply shows nothing.
					if (rec.equals("-4")) {
						Toast.makeText(Videoadd.this, "该视频已被添加",
								Toast.LENGTH_SHORT).show();
					}else if (rec.equals("-5")){
						Toast.makeText(Videoadd.this, "数据库不存在该视频序号",
								Toast.LENGTH_SHORT).show();
					} else if (rec.equals("-6")) {
						Toast.makeText(Videoadd.this, "视频序号密码错误",
								Toast.LENGTH_SHORT).show();
						
					} else if (rec.equals("1")){
						// name, value and pwd still hold the values captured when the request was
						// sent, so the result carries exactly what was submitted.
						Intent intent = new Intent();
						Bundle bundle= new Bundle();
						bundle.putString("video_value", value);
						bundle.putString("video_name", name);
						bundle.putString("video_pwd", pwd);
						intent.putExtras(bundle);
						// The caller receives the values that were sent.
						setResult(Activity.RESULT_OK, intent);
						finish();
						
					} 
					
					
				default:
					break;
				}
				// Placed after the switch, so the dialog closes for any message, including
				// timeouts and unknown replies.
				ProgressDialog.newinstance(Videoadd.this).dismiss();
			};
		};
		// Makes this Handler the receiver for InterfaceThread's replies. It is set in onCreate,
		// before any request can be sent.
		InterfaceThread.getInstance().setinit(mHandler);
		
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.bt_mback2:
			finish();
			break;
		case R.id.videoadd_erweima: {
			Intent intent = new Intent(Videoadd.this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 is the one that onActivityResult uses to read the scan result.
            startActivityForResult(intent, 1);
        
			break;
		}
		case R.id.videoadd_queding:
			 name = dename.getText().toString() ;
			 value = denum.getText().toString() ;
				pwd = depwd.getText().toString() ;
			// Checks stop at the first failure. The serial needs at least 9 characters and the
			// password at least 5. Example: "12345678" is rejected for length, even with a valid
			// password.
			if ( value.equals("")|| name.equals("")) {
				Toast.makeText(Videoadd.this, "视频序号和视频名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (value.length() < 9) {
				Toast.makeText(Videoadd.this, "视频序号字符长度不符合", Toast.LENGTH_SHORT).show();
			}  else if (pwd.equals("")) {
				Toast.makeText(Videoadd.this, "视频关联密码不能为空", Toast.LENGTH_SHORT).show();
			}else if (pwd.length() < 5 ) {
				Toast.makeText(Videoadd.this, "视频关联密码长度不符合", Toast.LENGTH_SHORT).show();
			} else {
				// Sends the request; the reply reaches mHandler later.
				InterfaceThread.getInstance().advideo("AddVideo", name, value, pwd);
					ProgressDialog.newinstance(Videoadd.this).createDialog("操作中，请稍候");
					ProgressDialog.newinstance(Videoadd.this).show();
			}
			break;
		case R.id.videoadd_quxiao:
			finish();
		}
	}
	
	// 从扫描的二维码中取出视频序号和视频密码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle2 = data.getExtras();
				String tradeid = bundle2.getString("result");
				// Takes at most 9 characters after "u=" as both serial and name, and at most 9
				// after "p=" as the password. Example: "u=123456789&p=abcde" gives serial
				// "123456789" and password "abcde".
				int start = tradeid.indexOf("u=");
				if (start != -1) {
					denum.setText(tradeid.substring(start + 2,
							Math.min(start + 2 + 9, tradeid.length())));
					dename.setText(tradeid.substring(start + 2,
							Math.min(start + 2 + 9, tradeid.length())));
				}
				// If either marker is missing, that field is left as it was.
				start = tradeid.indexOf("p=");
				if (start != -1) {
					
					depwd.setText(tradeid.substring(start + 2,
							Math.min(start + 2 + 9, tradeid.length())));
				}
			}
			break;
		}
	}
	
	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this form without setting a result, in the same way as the title-bar back
		// button and the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {
		
	}

}
