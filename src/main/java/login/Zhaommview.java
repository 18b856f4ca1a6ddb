/*
 * Runs the first step of a password reset. It checks the account and phone number, asks
 * InterfaceThread for the account's record, and only if the stored telephone matches the one typed
 * in does it confirm with a dialog and open Zhaommok with both values. Replies come back through
 * mHandler, which is registered with InterfaceThread in onResume, not in onCreate. Zhaommok
 * registers its own handler when it opens, so coming back here registers this one again. If
 * Zhaommok has set Loginview.issuccess, onResume finishes this screen instead.
 */
package login;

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

import commonclass.DeviceUtils;
import commonclass.JsonClass;

import tordavik.InterfaceThread;

import dialog.ProgressDialog;
import dialog.TextDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhaommview  extends FinalActivity {
	@ViewInject(id = R.id.findpwd_uvalue)
	EditText user;
	@ViewInject(id = R.id.findpwd_telvalue)
	EditText tel;
	@ViewInject(click = "btnClick", id = R.id.findpwd_next)
	Button next;
	@ViewInject(id = R.id.menu_etitle2)
	TextView title_title; // 标题栏
	@ViewInject(id = R.id.bt_madd)
	ImageButton add;
	@ViewInject(click = "btnClick", id = R.id.bt_mback2)
	ImageButton bt_back;
	private ProgressDialog pd;
	private Handler mHandler;
	private String username; //用户名
	private String tele; //手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  //使用自己的标题栏
		this.setContentView(R.layout.login_findpwd);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);
		initInjectedView(this);
		title_title.setText("重置密码");
		add.setVisibility(View.GONE);
		// Clears a success flag from an earlier reset so the first onResume does not close this
		// screen.
		Loginview.issuccess=false;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Zhaommview.this, "请求网络超时，请检查网络连接并重新操作",
							Toast.LENGTH_SHORT).show();
					break;
				case InterfaceThread.LINK_OVER:
					Toast.makeText(Zhaommview.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				case InterfaceThread.LINK_SUCCESS:
					String result = (String) msg.obj;
					// "-2" is treated as an unknown account; any other reply is parsed as JSON.
					if(result.equals("-2"))
					{
						Toast.makeText(Zhaommview.this, "该账号未注册", Toast.LENGTH_SHORT)
						.show();
					}
					else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonarrname = JsonClass.getJSONArray(jsonObject,"table");
								// Only the first row of the "table" array is checked.
								JSONObject json = jsonarrname.getJSONObject(0);
								String telephone = JsonClass.getString(json, "telephone");
								// This is an exact string comparison with the number typed in, so
								// any extra character makes it fail.
								if(telephone.equals(tele))
								{
									TextDialog dialog=new TextDialog(Zhaommview.this);
									dialog.setText("提示", "我们将会通过短信发送验证码到号码："+tele+"。");
									dialog.setOnPositiveListener("确定", new android.view.View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent it=new Intent();
											Bundle mbundle=new Bundle();
											mbundle.putString("username", username);
											mbundle.putString("telephone", tele);
											it.putExtras(mbundle);
											// Carries the validated values read in btnClick, not
											// the fields' current text.
											it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											it.setClass(Zhaommview.this, Zhaommok.class);
											startActivityForResult(it, 1);
											dialog.dismiss();
										}
									});
									dialog.setOnNegativeListener("取消", new android.view.View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									
									dialog.show();
								}
								else {
									Toast.makeText(Zhaommview.this, "该账号下的手机号不匹配", Toast.LENGTH_SHORT)
									.show();
								}
						} catch (JSONException e) {
							pd.dismiss();
							return;
						}
					}
					break;
				default:
					break;
				}
				// Every message ends here, so the progress dialog closes after timeouts and errors
				// as well as success.
				pd.dismiss();
			}
		};

	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.bt_mback2: finish();
		break;
		case R.id.findpwd_next:
			username = user.getText().toString();
			tele = tel.getText().toString();		
			// The network check comes first, so with no connection even empty fields only show the
			// network toast.
			if (DeviceUtils.isNetworkAvailable(Zhaommview.this)) {
				if (username.length() == 0) {
					Toast.makeText(Zhaommview.this, "账号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (username.length() < 5) {
					Toast.makeText(Zhaommview.this, "账号字符长度少于范围值", Toast.LENGTH_SHORT)
							.show();
				} else if (tele.length() == 0) {
					Toast.makeText(Zhaommview.this, "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if ((tele.length() == 11)&&(tele.substring(0, 1).equals("1"))) {
					pd = ProgressDialog.newinstance(Zhaommview.this);
					pd.createDialog("加载中，请稍候");
					pd.show();
					InterfaceThread.getInstance().getzhuceinform("GetUserInform", username);
				} else {
					Toast.makeText(Zhaommview.this, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(Zhaommview.this, "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
		break;
		}
	}

	@Override
	protected void onResume(){//当前activity处于可见状态时且与用户进行交互
		if(Loginview.issuccess)
		{
			finish();
		}
		else {
			// Registering here, not in onCreate, brings replies back to this screen after Zhaommok
			// has set its own handler.
			InterfaceThread.getInstance().setinit(mHandler);
		}
	    super.onResume();	
	}

	@Override //监听系统上的返回键，点击以后关闭当前页面
	public boolean onKeyDown(int keyCode, KeyEvent event) // 当有key事件按下时
	{
		// The back key closes only this screen, with no further checks.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
