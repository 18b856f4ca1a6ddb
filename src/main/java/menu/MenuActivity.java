/*
 * Runs the main menu screen: a sliding side menu, buttons that open the device, video and home
 * screens, and a banner that shows network or connection errors. On creation it takes a partial
 * wake lock and registers itself with the application. It also installs a Handler in
 * InterfaceThread and requests the user permission, whose reply sets the application-wide control
 * permit. Broadcasts and network-state callbacks from the base class show or hide the banner and
 * start or stop UserService. Going back to login and quitting both pass through a confirmation
 * dialog that first stops the service and releases the wake lock.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.DeviceUtils;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.TextDialog;

import login.Loginview;

import service.UserService;

public class MenuActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "MenuActivity";
	/**
	 * Held from onCreate until it is released; null means no lock is held, so acquireWakeLock and
	 * releaseWakeLock each act at most once per holding.
	 */
	private PowerManager.WakeLock mWakeLock;
	private SlidingMenu mMenu;
	private ImageButton devimgButton, camImageButton, hkiButton, userButton;
	private TextView web_tip;
	private RelativeLayout re_web, re_user, re_ver, re_out;
	private Handler myhandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_main);
		initView();

		/**
		 * 防止机器长时间不操作时自动进入休眠状态
		 */
		acquireWakeLock();
		MyApplication.getInstance().addActivity(this);
		// Created in onCreate on the main thread, so replies that InterfaceThread posts to it are
		// handled on the UI thread.
		myhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.LINK_SUCCESS:
					// Replies -2 and -3 only show a toast and leave the permit unchanged; 0, 1 and
					// 2 are stored as the control permit, and any other reply is ignored.
					String result =  (String) msg.obj;
					if(result.equals("-2")){
						Toast.makeText(MenuActivity.this, "不存在注册账号", Toast.LENGTH_SHORT).show();
					}else if(result.equals("-3")){
						Toast.makeText(MenuActivity.this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
					}else if(result.equals("0")){
						MyApplication.getInstance().setCtrlpermit(0);
					}else if(result.equals("1")){
						MyApplication.getInstance().setCtrlpermit(1);
					}else if(result.equals("2")){
						MyApplication.getInstance().setCtrlpermit(2);
					}
					break;

				default:
					break;
				}
			}
			
		};
		// The handler is set before the request is sent, so the GetUserPermit reply has a target.
		InterfaceThread.getInstance().setinit(myhandler);
		InterfaceThread.getInstance().getusersure("GetUserPermit");
	}
	
	@Override
	public void onReceiveBroadcast(Context mcontext, Intent intent) {

		int receiveFlag = intent.getExtras().getInt("receiveflag");
		// Flags other than 0, 1, 8 and 9 change nothing.
		switch (receiveFlag) {
		
		/** 接收通信连接异常或者断开消息 */
		case 0: // 连接异常
			re_web.setVisibility(View.VISIBLE);
			web_tip.setText("连接异常，请检查网络状态并尝试重新登录。");			
			break;

		/** 接收通信连接正常消息 */
		case 1:
			re_web.setVisibility(View.GONE);			
			break;

		/** 数据发送失败消息 */
		case 9: // 数据发送失败
			re_web.setVisibility(View.VISIBLE);
			web_tip.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
			
		case 8:
			startService(new Intent(MenuActivity.this, UserService.class));
			break;			
		default:
			break;
		}
	
	}	

	/**
	 * Acquires a partial wake lock so the CPU keeps running
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may turn off; TAG names
			// the lock.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	/**
	 * Releases the wake lock
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Clearing the field lets acquireWakeLock take a fresh lock, and turns a second
			// release call into a no-op instead of a second release of the same lock.
			mWakeLock = null;
		}
	}
	
	@Override
	protected void onResume() {
		// This runs on every return to the screen, because the network may have changed while
		// another activity was in front.
		if (DeviceUtils.isNetworkAvailable(MenuActivity.this) == false) {
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
		} else {
			re_web.setVisibility(View.GONE);
		}
		// When getChangemm is true, the service is stopped and the user is sent to the login
		// screen, and this activity finishes.
		if(MyApplication.getInstance().getChangemm()){
			if (DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")) {
				stopService(new Intent(MenuActivity.this, UserService.class));
			}
			startActivity(new Intent(MenuActivity.this, Loginview.class));
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// UserService runs only while this screen is alive, so it is also stopped when the
		// activity is destroyed.
		if (DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")) {
			stopService(new Intent(MenuActivity.this, UserService.class));
		}
	}
	
	/**
	 * 接收联网状态
	 */
	@Override
	public void onReceiveWebstate(boolean flag) {
		// Only a change of state acts. With flag true and no service running, the banner is hidden
		// and the service is started. With flag false and the service running, the banner is shown
		// and the service is stopped. The other two combinations, for example flag true while the
		// service already runs, do nothing.
		if(flag&&!DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")){
			re_web.setVisibility(View.GONE);
			startService(new Intent(MenuActivity.this, UserService.class));
		}else if(!flag&&DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")){
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
			stopService(new Intent(MenuActivity.this, UserService.class));
		}
	}

	private void initView() {
		mMenu = (SlidingMenu) findViewById(R.id.menu_sldingmenu);
		devimgButton = (ImageButton) findViewById(R.id.menu_demag);
		camImageButton = (ImageButton) findViewById(R.id.menu_camon);
		hkiButton = (ImageButton) findViewById(R.id.menu_hk);
		userButton = (ImageButton) findViewById(R.id.bt_menuser);
		web_tip = (TextView) findViewById(R.id.menu_text);
		re_web = (RelativeLayout) findViewById(R.id.menu_noweb);
		re_user = (RelativeLayout) findViewById(R.id.re_sliduser);
		re_ver = (RelativeLayout) findViewById(R.id.re_slidver);
		re_out = (RelativeLayout) findViewById(R.id.re_slidreg);
		devimgButton.setOnClickListener(this);
		camImageButton.setOnClickListener(this);
		hkiButton.setOnClickListener(this);
		userButton.setOnClickListener(this);
		re_web.setOnClickListener(this);
		re_user.setOnClickListener(this);
		re_ver.setOnClickListener(this);
		re_out.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_menuser:
			// The user button opens or closes the sliding side menu.
			mMenu.toggle();
			break;
		case R.id.menu_noweb:
			// Tapping the error banner opens the system wireless settings.
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.menu_demag:
			startActivity(new Intent(MenuActivity.this, Menudevice.class));
			break;
		case R.id.menu_camon:
			startActivity(new Intent(MenuActivity.this, Menuvideo.class));
			break;
		case R.id.menu_hk:
			startActivity(new Intent(MenuActivity.this, Menuhome.class));
			break;
		case R.id.re_sliduser:
			startActivity(new Intent(MenuActivity.this, Menuuserin.class));
			break;
		case R.id.re_slidver:
			startActivity(new Intent(MenuActivity.this, Menuuserver.class));
			break;
		case R.id.re_slidreg:
			final TextDialog dialog = new TextDialog(MenuActivity.this);
			dialog.setText("提示", "确定要返回登录界面吗？");
			// Confirming stops the service and releases the wake lock, then opens login and
			// finishes this screen; cancelling only closes the dialog.
			dialog.setOnPositiveListener("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")) {
						stopService(new Intent(MenuActivity.this, UserService.class));
					}
					releaseWakeLock();
					startActivity(new Intent(MenuActivity.this, Loginview.class));
					MenuActivity.this.finish();
					dialog.dismiss();
				}
			});

			dialog.setOnNegativeListener("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			break;
		default:
			break;
		}
	}	
	
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and replaced by an exit confirmation; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final TextDialog dialog = new TextDialog(MenuActivity.this);
			dialog.setText("提示", "确定要退出吗？");
			// Confirming stops the service, releases the wake lock, finishes the activity and then
			// ends the whole process with System.exit(0).
			dialog.setOnPositiveListener("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DeviceUtils.isServiceRun(MenuActivity.this, "service.UserService")) {
						stopService(new Intent(MenuActivity.this, UserService.class));
					}
					releaseWakeLock();
					MenuActivity.this.finish();
					System.exit(0);
					dialog.dismiss();
				}
			});

			dialog.setOnNegativeListener("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
