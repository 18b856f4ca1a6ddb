/*
 * Lets the user change the password. onClick validates the three fields, passes the old and new
 * password to InterfaceThread.changemm and shows a progress dialog. The Handler created in
 * onCreate, registered through setinit, turns each reply into a toast or a success dialog and
 * dismisses the progress dialog after every message. On success, the dialog's button finishes the
 * screen and sets MyApplication's change-password state to true.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;
import dialog.TextsureDialog;

public class Menuuserinmm extends BaseActivity implements OnClickListener{
	private EditText oldmm,newmm,newremm;
	private ImageButton add, back;
	private TextView title;	
	private Button okButton;
	private Handler mHandler;
	FragmentManager fm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.menu_userinmm);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		MyApplication.getInstance().addActivity(this);
		
		oldmm=(EditText) findViewById(R.id.menu_userinmmold);
		newmm=(EditText) findViewById(R.id.menu_userinmmnew);
		newremm=(EditText) findViewById(R.id.menu_userinmmrenew);
		
		title=(TextView) findViewById(R.id.menu_etitle2);
		back=(ImageButton) findViewById(R.id.bt_mback2);
		add=(ImageButton) findViewById(R.id.bt_madd);
		okButton=(Button)findViewById(R.id.menu_userinmmok);
		add.setVisibility(View.GONE);
		
		back.setOnClickListener(this);
		okButton.setOnClickListener(this);
		title.setText("修改密码");		
		
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread, where
		// toasts and dialogs may be shown.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case InterfaceThread.LINK_OVER:
					Toast.makeText(Menuuserinmm.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Menuuserinmm.this, "请求连接超时，请检查网络状态", Toast.LENGTH_SHORT).show();
					break;
				// The reply string is matched against three codes: "-2" for no such account, "-3"
				// for a wrong old password, and "1" for success. Any other string shows nothing
				// but still reaches the progress-dialog dismissal below.
				case InterfaceThread.LINK_SUCCESS:
					String result = (String) msg.obj;
					if(result.equals("-2")){
						Toast.makeText(Menuuserinmm.this, "没有此注册账号", Toast.LENGTH_SHORT).show();
					}else if(result.equals("-3")){
						Toast.makeText(Menuuserinmm.this, "旧密码错误", Toast.LENGTH_SHORT).show();
					}else if(result.equals("1")){
						final TextsureDialog dialog 
						= new TextsureDialog(Menuuserinmm.this);
						dialog.setText("提示", "修改成功，请重新登录。");
						dialog.setOnPositiveListener("确定", new OnClickListener() {								
							@Override
							public void onClick(View v) {
								finish();
								MyApplication.getInstance().setchangemmsta(true);
								dialog.dismiss();
							}
						});
						// Not cancelable, so the only way out is the button, which guarantees that
						// both finish and the state flag are applied.
						dialog.setCancelable(false);
						dialog.show();
					}
					break;
				}
				ProgressDialog.newinstance(Menuuserinmm.this).dismiss();
			}
		};
		
		// The handler is registered here, before the OK button can trigger any changemm call.
		InterfaceThread.getInstance().setinit(mHandler);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_mback2:
			finish();
			break;
		case R.id.menu_userinmmok:
			String old=oldmm.getText().toString();
			String mmnew=newmm.getText().toString();
			String mmrenew=newremm.getText().toString();
			// Checks run in order and stop at the first failure: empty old, old shorter than 6,
			// empty new, new shorter than 6, then mismatch. For example, old "abc12" is rejected
			// for length, while new "123456" with repeat "123457" fails only the final equality
			// check.
			if (TextUtils.isEmpty(old)) {
				Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if(old.length()<6){
				Toast.makeText(this, "旧密码长度不能小于6个字符",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(mmnew)) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}else if(mmnew.length()<6){
				Toast.makeText(this, "新密码长度不能小于6个字符",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!mmnew.equals(mmrenew)){
				Toast.makeText(this, "两次输入新密码不一致", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			
			InterfaceThread.getInstance().changemm("ChangePassword", old, mmnew);
			ProgressDialog.newinstance(this).createDialog("执行中，请稍候");
			ProgressDialog.newinstance(this).show();
			
			break;
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {

	}

	@Override
	public void onReceiveWebstate(boolean webflag) {

	}
}
