/*
 * Collects a device name, a device number of at least 12 characters and, in one mode, an
 * identification code, then hands the name, number and a type derived from the number's first
 * digit back to the calling activity. The mode flag read from MyApplication in onCreate decides
 * the path. When it is set, btnClick sends the entry through InterfaceThread, and the handler
 * built in onCreate calls addok only on the reply "1". When it is clear, the code row is hidden
 * and btnClick calls addok directly. The scan button fills the number field from
 * MipcaActivityCapture through onActivityResult.
 */
package inweb;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AddDevice extends BaseActivity {

	@ViewInject(id = R.id.menu_etitle2)
	TextView sys_title;
	@ViewInject(id = R.id.inwebde_name)
	EditText dename;
	@ViewInject(id = R.id.inwebde_num)
	EditText denum;
	@ViewInject(id = R.id.inweb_sbm)
	EditText desbm;
	@ViewInject(click = "btnClick", id = R.id.inweb_erweima)
	ImageButton erweima;
	@ViewInject(click = "btnClick", id = R.id.queding)
	Button queding;
	@ViewInject(click = "btnClick", id = R.id.quxiao)
	Button quxiao;
	@ViewInject(id = R.id.bt_madd)
	ImageButton madd;
	@ViewInject(id = R.id.inweb_resbm)
	LinearLayout re_sbm;
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	
	String sbm;
	String name;
	String value;
	/**
	 * Device type taken from the number's first digit, set in btnClick and returned by addok; 0
	 * marks an unknown first digit and is rejected.
	 */
	int leixing;
	private Handler mHandler;
	/**
	 * Copied once from MyApplication in onCreate; when true the entry must be confirmed by the
	 * server and needs the identification code.
	 */
	private boolean mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.deviceadd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);

		FinalActivity.initInjectedView(this);
		sys_title.setText("添加设备");
		madd.setVisibility(View.GONE);
		mode = MyApplication.getInstance().getMode();
		// Registered with InterfaceThread only when mode is set; every message, whatever its code,
		// ends by dismissing the progress dialog shown in btnClick.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(AddDevice.this, "请求网络超时，请检查网络状态", Toast.LENGTH_SHORT)
							.show();
					break;
				case InterfaceThread.LINK_SUCCESS:
					String rec = (String) msg.obj;
					// Reply codes other than -4, -5, -6 and 1 show nothing and leave the screen
					// open.
					if (rec.equals("-4")) {
						Toast.makeText(AddDevice.this, "该设备号已被添加", Toast.LENGTH_SHORT).show();
					} else if (rec.equals("-5")) {
						Toast.makeText(AddDevice.this, "数据库不存在该设备号", Toast.LENGTH_SHORT)
								.show();
					} else if (rec.equals("-6")) {
						Toast.makeText(AddDevice.this, "设备识别码错误", Toast.LENGTH_SHORT).show();
					} else if (rec.equals("1")) {
						addok();
					}
					break;
				case InterfaceThread.LINK_OVER:
					Toast.makeText(AddDevice.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
				ProgressDialog.newinstance(AddDevice.this).dismiss();
			}
		};
		if (mode) {
			InterfaceThread.getInstance().setinit(mHandler);
		} else {
			re_sbm.setVisibility(View.GONE);
		}
	}

	public void btnClick(View v) {
		switch(v.getId())
		{
		case R.id.bt_mback2:
			this.finish();
			break;
		case R.id.queding:
			name = dename.getText().toString();
			value = denum.getText().toString();
			sbm = desbm.getText().toString();
			// Checks run in order: name and number, then number length, then the code. Each
			// failure shows a toast and returns before any request is made.
			if (value.equals("") || name.equals(""))
			{
				Toast.makeText(this , "设备号和设备名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(value.length()<12)
			{
				//设备号长度不足12
				Toast.makeText(this, "设备号字符长度不符合", Toast.LENGTH_SHORT).show();
				return;
			}
			// The two code checks apply only in mode. The rest of this chain maps the number's
			// first digit to leixing: 1 to 4 stay as they are, 8 becomes 5 and 9 becomes 6. So
			// "812345678901" gives 5, and "512345678901" gives 0.
			if(mode&&sbm.equals(""))
			{
				Toast.makeText(this, "设备识别码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if (mode&&sbm.length() < 4) {
				Toast.makeText(this, "设备识别码长度不符合", Toast.LENGTH_SHORT).show();
				return;
			}else if (value.substring(0, 1).equals("1")) {
				leixing = 1;
			} else if (value.substring(0, 1).equals("2")) {
				leixing = 2;
			} else if (value.substring(0, 1).equals("3")) {
				leixing = 3;
			} else if (value.substring(0, 1).equals("4")) {
				leixing = 4;
			} else if (value.substring(0, 1).equals("8")) {
				leixing = 5;
			} else if (value.substring(0, 1).equals("9")) {
				leixing = 6;
			} else {
				leixing = 0;
			}
			if (leixing == 0) {
				Toast.makeText(this, "数据库不存在该设备，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			// In mode the result arrives later through mHandler, which calls addok on "1";
			// otherwise the entry is accepted at once.
			if (mode) {
				InterfaceThread.getInstance().addevice("AddDeviceEq", name, value,sbm);
				ProgressDialog.newinstance(this).createDialog("操作中，请稍候");
				ProgressDialog.newinstance(this).show();
			} else {
				addok();
			}
			break;
		case R.id.quxiao:
			finish();
			break;
		// Request code 1 ties this scan to the branch in onActivityResult that copies its "result"
		// extra into the number field.
		case R.id.inweb_erweima:
			Intent intent = new Intent(AddDevice.this,
					MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Returns the number, name and type under device_value, device_name and leixing with
	 * RESULT_OK, then closes; the values are those last read in btnClick.
	 */
	private void addok() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("device_value", value);
		bundle.putString("device_name", name);
		bundle.putInt("leixing", leixing);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled scan leaves the number field unchanged.
			if (resultCode == RESULT_OK) {
				Bundle bd = data.getExtras();
				denum.setText(bd.getString("result"));
			}
			break;
		}
	}

	@Override
	public void onReceiveBroadcast(Context con, Intent intent) {

	}

	@Override
	public void onReceiveWebstate(boolean webflag) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity without setting a result and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AddDevice.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
