/*
 * Registers one receiver while the activity is resumed and routes what it receives. User-channel
 * broadcasts with receiveflag 3 are checked for a one-byte code that may force a logout. Other
 * user-channel broadcasts go to onReceiveBroadcast, and connectivity changes become a boolean
 * passed to onReceiveWebstate. A subclass can set keepreceiver before pausing so the receiver
 * stays registered until the next resume or destroy.
 */
package tordavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import commonclass.CalClass;
import commonclass.DeviceUtils;

import dialog.TextsureDialog;

import login.Loginview;

import service.UserService;

//重写OnResume和OnPause方法实现监听广播和网络状态的改变
public abstract class BaseActivity  extends FragmentActivity{
	private boolean webflag = false;
	// 广播接收器
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(".broadcastactionuser")) {
				Bundle bundle = intent.getExtras();
				if (bundle.getInt("receiveflag") == 3) {
					byte[] buffer = bundle.getByteArray("buffer");
					int len = 0;
					// Reads a 16-bit little-endian length, with byte 12 low and byte 13 high; for
					// example 0x01 and 0x00 give 1.
					len = CalClass.chshow(buffer[12])
							+ ((CalClass.chshow(buffer[13]) << 8) & 0xff00);
					// Only a one-byte payload at index 14 that differs from 0x01 is examined, and
					// of those only 0x02 acts.
					if (len == 1 && buffer[14] != (byte)0x01) {
						if (buffer[14] == (byte)0x02) { // 显示对话框
							final TextsureDialog dialog = new TextsureDialog(
									context);
							dialog.setText("提示", "你的账号在另一处登录，若非本人操作，请修改密码并重新登录！");
							dialog.setOnPositiveListener("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Confirming stops the user service if it runs, opens the
									// login screen and exits the app's tracked activities.
									if (DeviceUtils.isServiceRun(context,
											"service.UserService")) 
									{
										stopService(new Intent(context,
												UserService.class));
									}
									startActivity((new Intent(context,
											Loginview.class)));
									MyApplication.getInstance().exit();
									dialog.dismiss();
								}
							});
							// Not cancelable, so the only way out is the confirm button.
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				} else {
					onReceiveBroadcast(context, intent);
				}
			} else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if(DeviceUtils.isNetworkAvailable(context)){
					webflag = true;
				}
				else{
					webflag = false;
				}
				onReceiveWebstate(webflag);
			}	
		}
	};

	public abstract void onReceiveBroadcast(Context context, Intent intent);
	public abstract void onReceiveWebstate(boolean falg);

	// 打开的仪表页在前时为true：本页暂停后接收器仍注册，继续收链路广播转给仪表页，到本页恢复时为止
	protected boolean keepreceiver = false;

	// 程序恢复的时候，利用onResume注册广播接收器。暂停的时候，反注册广播接收器
	protected void onResume() {
		if(!keepreceiver){
			IntentFilter inFilter = new IntentFilter();
			inFilter.addAction(".broadcastactionuser");
			// The connectivity action is added only when getMode() is true; otherwise
			// onReceiveWebstate is never called.
			if(MyApplication.getInstance().getMode()){
				inFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			}
			registerReceiver(broadcastReceiver, inFilter);
		}
		// Reset so the next pause unregisters normally.
		keepreceiver = false;
		super.onResume();
	}

	protected void onPause() {
		if(!keepreceiver){
			unregisterReceiver(broadcastReceiver);
		}
		super.onPause();
	}

	protected void onDestroy() {
		// When the receiver was kept past a pause and no resume followed, onPause skipped
		// unregistering, so it is released here.
		if(keepreceiver){
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
