/*
 * Shows the about screen with the current version, opens the update-notes screen, and checks for a
 * newer version. A tap on the check row shows a progress dialog and starts a background thread
 * that asks InterfaceThread for the version. The answer comes back to the handler that onCreate
 * registers, which compares it with the stored old version and then either offers an update or
 * shows a toast, dismissing the progress dialog in every case. The update dialog opens an already
 * downloaded APK only if its package name and signatures match the running app; otherwise it
 * starts UpdateService.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.DeviceUtils;
import commonclass.FileClass;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;
import dialog.TextDialog;

import java.io.File;
import java.util.Arrays;

import service.UpdateService;

public class Menuuserver extends BaseActivity{
	
	private ImageButton backButton;
	private ImageButton addButton;
	private Handler myhandler;
	private TextView titleTextView;
	private TextView vertitle;
	private RelativeLayout renew;
	private RelativeLayout update;
	/**
	 * One listener serves the back button and both rows, told apart by view id; the back button
	 * just closes this screen.
	 */
	View.OnClickListener clickListener	=	new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case	R.id.bt_mback2:
				finish();
				break;
			case	R.id.menu_userrenew:
				startActivity(new Intent(Menuuserver.this, Menuuserverrenewin.class));
				break;
			case	R.id.menu_userrecheck:
				// The request runs off the main thread after a 300 ms pause, and its result
				// arrives later through myhandler, so onCreate must have registered that handler
				// before any tap.
				new Thread(){
					public void run() {
						try {
							sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						InterfaceThread.getInstance().getverson("GetVerson");
					}
				}.start();
				// The dialog stays up until handleMessage dismisses it after any reply or timeout
				// message.
				ProgressDialog.newinstance(Menuuserver.this).createDialog("获取版本信息，请稍候");
				ProgressDialog.newinstance(Menuuserver.this).show();
				break;
			}
		}
	};
	
	/**
	 * Both BaseActivity callbacks are left empty, so broadcasts and network-state changes have no
	 * effect on this screen.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}
	
	@Override
	public void onReceiveWebstate(boolean webflag) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu_userver);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		renew=	(RelativeLayout) findViewById(R.id.menu_userrenew);
		update=	(RelativeLayout) findViewById(R.id.menu_userrecheck);
		vertitle=	(TextView) findViewById(R.id.menu_uservershow);
		backButton=	(ImageButton) findViewById(R.id.bt_mback2);
		addButton=	(ImageButton) findViewById(R.id.bt_madd);
		titleTextView=	(TextView) findViewById(R.id.menu_etitle2);
		MyApplication.getInstance().addActivity(this);
		titleTextView.setText("关于软件");
		addButton.setVisibility(View.GONE);
		backButton.setOnClickListener(clickListener);
		renew.setOnClickListener(clickListener);
		update.setOnClickListener(clickListener);
		vertitle.setText("当前版本"+MyApplication.getInstance().getOldverson());
		// Code 101 carries the server version string in obj, while 99 and 100 only show timeout
		// toasts; any other code just dismisses the progress dialog.
		myhandler	=	new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case	101:
					String version		=	(String)msg.obj;
					// This is an inequality, not an ordering: any fetched string that differs from
					// the stored one, even an older one, is saved as the new version and triggers
					// the update dialog.
					if(!version.equals(MyApplication.getInstance().getOldverson()))
					{
						MyApplication.getInstance().setNewverson(version);
						showDialog();
						
					}
					else
					{
						Toast.makeText(Menuuserver.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case	99:
					Toast.makeText(Menuuserver.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
					
				case	100:
					Toast.makeText(Menuuserver.this, "请求网络超时，请检查网络连接并重新登录", Toast.LENGTH_SHORT).show();
					break;
				}
				ProgressDialog.newinstance(Menuuserver.this).dismiss();
			}
			
		};
		// Registering here lets the getverson result posted by InterfaceThread reach this screen's
		// handler.
		InterfaceThread.getInstance().setinit(myhandler);
	}
	
	public void showDialog() {
		final TextDialog textDialog	=	new TextDialog(Menuuserver.this);
		textDialog.setText("版本更新", "检测到新版本，建议您进行升级！");
		textDialog.setOnPositiveListener("现在升级", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The file name carries the new version, so a new version of "2.1" gives
				// acme_monitor_Android2.1.apk, the name UpdateService saves it under.
				String	saveFileName	=	"/sdcard/acme/acme_monitor_Android"+MyApplication.getInstance().getNewverson()+".apk";
				File apkfile = new File(saveFileName);
				// An existing file is handed to the package installer only if isOwnPackage accepts
				// it; a missing or mismatched file leads to a fresh download.
				if(apkfile.exists() && isOwnPackage(apkfile))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
					startActivity(i);
				}
				else
				{
					startService(new Intent(Menuuserver.this, UpdateService.class));
					// The download starts on any network; on a mobile connection the user only
					// gets a data-usage warning.
					if(DeviceUtils.is3G(Menuuserver.this))
					{
						Toast.makeText(Menuuserver.this, "当前下载为2G/3G/4G网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
					}
						
				}
				textDialog.dismiss();
			}
		});
		textDialog.setOnNegativeListener("以后再说", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining stores the current time under "vertime" in FileClass before closing.
				FileClass.getInstance().setData("vertime", System.currentTimeMillis());
				textDialog.dismiss();
			}
		});
		// Because it can't be cancelled, the dialog closes only through one of its two buttons.
		textDialog.setCancelable(false);
		textDialog.show();
	}
	
	/**
	 * Returns true only when the archive parses, has at least one signature, names this app's
	 * package, and has a signature array equal, element by element and in order, to the installed
	 * app's; any other case, including a missing installed package, gives false.
	 */
	private boolean isOwnPackage(File apkfile) {
		PackageManager pm	=	getPackageManager();
		PackageInfo archive	=	pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try {
			PackageInfo installed	=	pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
}
