/*
 * Login screen that checks the typed account and password, sends them through the shared
 * InterfaceThread singleton, and handles the replies posted to its Handler. Each reply is keyed by
 * its message type and by the request code that InterfaceThread.getnum() returns. A successful
 * login saves the credentials locally, then stores the user details, relay address and timeout in
 * MyApplication before opening MenuActivity. Connectivity broadcasts start a version check until a
 * version reply arrives, but not within a day of declining an update. A newer version offers to
 * download or install it.
 */
package login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.DeviceUtils;
import commonclass.FileClass;
import commonclass.JsonClass;

import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;
import dialog.TextDialog;

import inweb.Inweb;

import java.io.File;
import java.util.Arrays;

import menu.MenuActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.UpdateService;

public class Loginview extends FinalActivity {
	public static boolean issuccess;
	@ViewInject(click = "btnClick", id = R.id.log_denglu)
	Button denglu;
	@ViewInject(click = "btnClick", id = R.id.log_zhuce)
	TextView zhuce;
	@ViewInject(click = "btnClick", id = R.id.log_dismm)
	TextView dismm;
	@ViewInject(id = R.id.login_user_edit)
	EditText user;
	@ViewInject(id = R.id.login_password_edit)
	EditText pwd;
	@ViewInject(id = R.id.log_checkb)
	CheckBox rempwd;

	@ViewInject(click = "btnClick", id = R.id.inside_web_btn)
	TextView inside;

	@ViewInject(click = "btnClick", id = R.id.system_help)
	TextView help;
	/**
	 * Each host and port falls back to its literal default when its system property is unset. The
	 * relay pair is used after an online login and the ap pair for inside-web mode.
	 */
	final private String netip = System.getProperty("relay.host", "203.0.113.10");
	final private String apip = System.getProperty("ap.host", "192.168.4.1");
	final private int netport = Integer.getInteger("relay.port", 8898);
	final private int apport = Integer.getInteger("ap.port", 5000);
	/**
	 * Request timeouts in milliseconds that are stored in MyApplication: 6000 for relay mode and
	 * 4000 for access-point mode.
	 */
	final private int netotime = 6000;
	final private int apotime = 4000;

	private String username, password;

	private Handler myhandler;

	/**
	 * Time of the last Back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long currentTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		initInjectedView(this);

		user.setText(FileClass.getInstance().getInfo("user"));
		pwd.setText(FileClass.getInstance().getInfo("pwd"));
		// A password is saved only when "remember" was ticked at the last login, so a non-empty
		// saved password also restores the checkbox.
		if (!TextUtils.isEmpty(pwd.getText().toString())) {
			rempwd.setChecked(true);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onDestroy; each connectivity change may start a
		// version check.
		registerReceiver(net_receiver, filter);

		myhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case InterfaceThread.LINK_OVER:
					// Code 10 is the version request (see the LINK_SUCCESS branch), so its timeout
					// stays silent and leaves the progress dialog alone. Any other request reports
					// the timeout and closes the dialog.
					if (InterfaceThread.getInstance().getnum() == 10) {

					} else {
						Toast.makeText(Loginview.this, "连接超时", Toast.LENGTH_SHORT).show();
						ProgressDialog.newinstance(Loginview.this).dismiss();
					}
					break;
				case InterfaceThread.WEBLINK_OVER:
					if (InterfaceThread.getInstance().getnum() == 10) {

					} else {
						Toast.makeText(Loginview.this, "请求网络超时，请检查网络连接并重新登录", Toast.LENGTH_SHORT).show();
						ProgressDialog.newinstance(Loginview.this).dismiss();
					}
					break;
				case InterfaceThread.LINK_SUCCESS:
					String result = (String) msg.obj;
					// msg.obj holds the reply as a string, and the request it answers is read back
					// from InterfaceThread.getnum().
					switch (InterfaceThread.getInstance().getnum()) {
					case 1://login
						// "-1" and "-2" are failure codes. Any other reply is parsed as JSON whose
						// "table" array holds the user record at index 0.
						if (result.equals("-1")) {
							Toast.makeText(Loginview.this, "登录失败，请重试" ,Toast.LENGTH_SHORT).show();
						} else if (result.equals("-2")) {
							Toast.makeText(Loginview.this, "没有此用户注册的账号", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONArray array = new JSONObject(result).getJSONArray("table");
								JSONObject jsonitem = array.getJSONObject(0);
								// With the box unticked the username is still saved, but the
								// stored password is cleared, so the next start fills in only the
								// account.
								if (rempwd.isChecked()) {
									//保存账号或密码到本地
									FileClass.getInstance().setInfo("user", username);
									FileClass.getInstance().setInfo("pwd", password);
								} else {
									FileClass.getInstance().setInfo("user", username);
									FileClass.getInstance().setInfo("pwd", "");
								}
								MyApplication.getInstance().setUsername(username);
								MyApplication.getInstance().setPassword(password);//保存在android内存中
								MyApplication.getInstance().setchangemmsta(false);
								MyApplication.getInstance().setUsernum(JsonClass.getString(jsonitem, "usernum"));
								MyApplication.getInstance().setState(JsonClass.getString(jsonitem, "userstatus"));
								MyApplication.getInstance().setTel(JsonClass.getString(jsonitem, "telephone"));
								MyApplication.getInstance().setEmail(JsonClass.getString(jsonitem, "email"));
								// Mode true goes with the relay timeout, host and port set below.
								// The inside-web button sets the opposite mode with the
								// access-point values.
								MyApplication.getInstance().setMode(true);
								MyApplication.getInstance().setOvertime(netotime);
								MyApplication.getInstance().setSerip(netip);
								MyApplication.getInstance().setSerport(netport);
								MyApplication.getInstance().setDeview(false);
								startActivity(new Intent(Loginview.this, MenuActivity.class));
								finish();
							} catch (JSONException e) {
								Toast.makeText(Loginview.this, "登录失败，请重试" ,Toast.LENGTH_SHORT).show();
								ProgressDialog.newinstance(Loginview.this).dismiss();
								// Leaves the inner switch after the dialog is already dismissed,
								// skipping the dismiss below.
								break;
							}
						}
						ProgressDialog.newinstance(Loginview.this).dismiss();
						break;
					case 10:

						// Any reply that differs from the installed version string opens the
						// update dialog. The test is exact string equality, not an ordering, so
						// "2.1" against "2.0" triggers it.
						if(!result.equals(MyApplication.getInstance().getOldverson())){
							showDialog();
						}
						MyApplication.getInstance().setNewverson(result);
						// Stops the connectivity receiver from requesting the version again for
						// the life of this screen.
						verischecked = true;
						ProgressDialog.newinstance(Loginview.this).dismiss();
						break;
					case 12:
						// Reply codes: -1 failure, -2 unknown account, -3 wrong password, 1
						// accepted. On 1 the progress dialog stays up while the user details are
						// requested next.
						if (result.equals("-1")) {
							Toast.makeText(Loginview.this, "登录失败，请重试" ,Toast.LENGTH_SHORT).show();
							ProgressDialog.newinstance(Loginview.this).dismiss();
						} else if (result.equals("-2")) {
							Toast.makeText(Loginview.this, "没有此用户注册的账号", Toast.LENGTH_SHORT).show();
							ProgressDialog.newinstance(Loginview.this).dismiss();
						} else if (result.equals("-3")) {
							Toast.makeText(Loginview.this, "密码错误", Toast.LENGTH_SHORT).show();
							ProgressDialog.newinstance(Loginview.this).dismiss();
						} else if (result.equals("1")) {
							InterfaceThread.getInstance().getzhuceinform("GetUserInform", username);
						} else {
							Toast.makeText(Loginview.this, "服务器异常，请稍候登录", Toast.LENGTH_SHORT).show();
							ProgressDialog.newinstance(Loginview.this).dismiss();
						}
						break;
					}
					break;
				// Any other message type only closes the progress dialog.
				default:
					ProgressDialog.newinstance(Loginview.this).dismiss();
					break;
				}
			}

		};
	}

	/**
	 * Non-cancelable dialog, so the user must pick upgrade or later. Upgrade installs an already
	 * downloaded APK for the new version if isOwnPackage accepts it, or else starts UpdateService.
	 * Later records the time so net_receiver waits 24 hours.
	 */
	public void showDialog(){
		//App更新提醒
		final TextDialog dialog=new TextDialog(this);
		dialog.setText("版本更新", "检测到新版本，建议您进行升级！");
		dialog.setOnPositiveListener("现在升级", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断SD卡上是否有下载好的最新版本的apk安装包，有则弹出安装界面，无则开始下载
				String saveFileName = "/sdcard/acme/"+ "acme_monitor"
						+ "_Android" +  MyApplication.getInstance().getNewverson()+ ".apk";
				File apkfile = new File(saveFileName);

				if (apkfile.exists() && isOwnPackage(apkfile)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(
							Uri.parse("file://" + apkfile.toString()),
							"application/vnd.android.package-archive");
					startActivity(i);
				}else{

					startService(new Intent(Loginview.this,UpdateService.class));
					if (DeviceUtils.is3G(Loginview.this)) {
						Toast.makeText(Loginview.this, "当前下载为2G/3G/4G网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
					}

				}
				dialog.dismiss();
			}

		});
		dialog.setOnNegativeListener("以后再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored as the start of the 24-hour quiet period that net_receiver checks.
				FileClass.getInstance().setData("vertime", System.currentTimeMillis());
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * True only when the archive parses, carries signatures, has this app's package name, and its
	 * signature array equals the installed app's element by element. Any missing piece or a failed
	 * lookup gives false.
	 */
	private boolean isOwnPackage(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private boolean verischecked = false;


	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.log_denglu:

			// Kept in fields because the handler needs them later, when the login reply arrives.
			username = user.getText().toString();
			password = pwd.getText().toString();

			if (DeviceUtils.isNetworkAvailable(Loginview.this)) {

				// Checks run in order: empty, username under 5 characters, password under 6. For
				// example, "abcd" with "123456" fails the second check.
				if (TextUtils.isEmpty(username)
						|| TextUtils.isEmpty(password)) {
					Toast.makeText(Loginview.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (username.length()<5){
					Toast.makeText(Loginview.this, "账号字符长度不能小于5", Toast.LENGTH_SHORT).show();
				}else if (password.length()<6){
					Toast.makeText(Loginview.this, "密码字符长度不能小于6", Toast.LENGTH_SHORT).show();
				}else{

					ProgressDialog.newinstance(Loginview.this).createDialog("登录中，请稍候");
					ProgressDialog.newinstance(Loginview.this).show();
					ProgressDialog.newinstance(Loginview.this).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the progress dialog stops the pending request on the
							// shared thread.
							InterfaceThread.getInstance().stopthread();
						}
					});
					InterfaceThread.getInstance().logincheck("LoginCheck", username, password);
				}
			} else {
				Toast.makeText(Loginview.this, "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.log_zhuce:
			startActivity(new Intent(Loginview.this, Zhuceview.class));
			break;
		case R.id.log_dismm:
			startActivity(new Intent(Loginview.this, Zhaommview.class));
			break;
		case R.id.inside_web_btn:
			// Switches to access-point mode before opening Inweb, overwriting any relay settings
			// left by an earlier login.
			MyApplication.getInstance().setMode(false);
			MyApplication.getInstance().setOvertime(apotime);
			MyApplication.getInstance().setSerip(apip);
			MyApplication.getInstance().setSerport(apport);
			startActivity(new Intent(Loginview.this, Inweb.class));
			break;
		case R.id.system_help:
			startActivity(new Intent(Loginview.this, SystemHelp.class));
			break;
		}

	}
	@Override
	protected void onResume() {
		// Done on every resume, not only in onCreate, so the handler is set again after returning
		// from the screens this one opens.
		InterfaceThread.getInstance().setinit(myhandler);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(net_receiver);
		super.onDestroy();
	}
	private final BroadcastReceiver net_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {// 判断有无网络
			if (DeviceUtils.isNetworkAvailable(Loginview.this)) {

				long vertime = FileClass.getInstance().getData("vertime");
				// Requests the version only if no reply has arrived yet, and either no decline was
				// recorded (-1) or more than 86,400,000 ms (24 hours) have passed. For example, a
				// decline 25 hours ago lets the request go out.
				if(!verischecked&&(vertime==-1||System.currentTimeMillis()-vertime>1000*60*60*24)){
					InterfaceThread.getInstance().getverson("GetVerson");
					//登录界面检测APP版本信息
				}
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 2000 ms finish the screen. Presses at t and t+1500 exit,
			// while presses at t and t+2500 only show the hint again.
			if (System.currentTimeMillis() - currentTime < 2 * 1000) {
				finish();
			} else {
				currentTime = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
