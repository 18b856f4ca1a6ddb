/*
 * Shows a device's voltage, current and temperature, and reads its control and setting bytes back
 * into shared arrays that the sliding panel displays and edits. A true mode uses a socket link:
 * BeginThread sends a link frame, and the link broadcast then starts state polling through strun
 * and a device query through InterfaceThread. A false mode starts UserService, and its broadcasts
 * drive the same reads. Replies arrive either as handler messages or as receiveflag broadcasts,
 * and both write into statedata, ctrldata and setdata. Leaving tears down the threads or the
 * service, closes SendThread and finishes one second later.
 */
package mivotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;
import com.jauker.widget.BadgeView;

import commonclass.CalClass;
import commonclass.DeviceUtils;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;
import tordavik.TitlePopup;

import dialog.ProgressDialog;
import dialog.TextsureDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import service.UserService;
import service.Usersk;

public class MivotroActivity extends BaseActivity implements PubInterface{
	@ViewInject(id = R.id.device_etitle)
	TextView title;
	@ViewInject(id = R.id.bt_mback,click="myclick")
	ImageButton back;
	@ViewInject(id= R.id.mivotro_volvalue)
	TextView vol;
	@ViewInject(id= R.id.mivotro_curvalue)
	TextView cur;
	@ViewInject(id= R.id.mivotro_tempvalue)
	TextView temp;
	
	/**
	 * Started only when broadcast flag 7 reports the device online; interrupting it during its 6
	 * second wait cancels the version request.
	 */
	Verthread vthread;
	
	@ViewInject(id= R.id.mivotro_sliding)
	Volprofrag slidingLayout;
	
	@ViewInject(id= R.id.bt_mmore,click="myclick")
	ImageButton more;
	private Handler myhandler;
	private String device;
	/**
	 * mode comes from MyApplication and picks the transport for the whole screen; guzhang stays
	 * true while fault bytes are nonzero, so the sound and dialog fire only on a zero-to-nonzero
	 * change.
	 */
	private boolean mode,guzhang;
	private FinalDb db;
	private final int FINISH = 20;
	private final int SEND_LINK = 30;
	private final int OVER_LINK = 31;
	/**
	 * Retries left for the current read chain; it is set to 2 before each chain, lowered on each
	 * retry message, and a toast replaces the retry once it reaches 0.
	 */
	private int readnum;
	/**
	 * Each array holds 256 bytes. statedata, ctrldata and setdata hold frame payloads copied from
	 * byte 14 on, and stateint holds decoded state values, of which only indexes 0 to 2 are
	 * filled.
	 */
	private byte[] statedata = new byte[256];
	private byte[] ctrldata = new byte[256];
	private byte[] setdata = new byte[256];
	private int[]   stateint = new int[256];
	/**
	 * Outgoing frame, reassigned by each CalClass.Datainit call and sent with length 16.
	 */
	private byte[] buffer = new byte[256];
	/**
	 * Last confirmed control byte, so a failed control write (message 5) can roll ctrldata[0] back
	 * to it.
	 */
	private byte[] hisvalue = new byte[256];
	/**
	 * These getters return the live arrays themselves, so callers see and change the same bytes
	 * this activity fills.
	 */
	public byte[] getstadata(){
		return statedata;
	}
	public byte[] getctrldata(){
		return ctrldata;
	}
	public byte[] getsetdata(){
		return setdata;
	}
	
	/**
	 * One intent is reused for every state broadcast, and its extras are overwritten each time.
	 */
	private Intent sendintent = new Intent();
	@ViewInject(id = R.id.mivotro_hidebg,click="myclick")
	TextView bluebg;
	@ViewInject(id = R.id.volmain_noweb)
	RelativeLayout re_web;
	@ViewInject(id = R.id.volmain_webtext)
	TextView web_text;
	@ViewInject(id = R.id.mivotro_revol,click="btnClick")
	RelativeLayout re_vol;
	@ViewInject(id = R.id.mivotro_recur,click="btnClick")
	RelativeLayout re_cur;
	@ViewInject(id = R.id.mivotro_retemp,click="btnClick")
	RelativeLayout re_temp;
	BeginThread bthread;
	/**
	 * BeginThread sets this before its 5 second wait; broadcast flag 1 clears it, so a link that
	 * answers in time produces no OVER_LINK timeout.
	 */
	private boolean beginlink;
	private TitlePopup titlePopup;
	
	/**
	 * Passed to titlePopup.show, so the menu knows whether the device answered as online.
	 */
	private boolean deviceonline = false;
	private BadgeView badgeView;
	
	/**
	 * Kept so a second fault dialog is not stacked on top of one that is still showing.
	 */
	private TextsureDialog faultDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and
		// setFeatureInt to run after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mivotro_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.device_title);
		// Injection must follow setContentView so the ids resolve; it also wires the myclick and
		// btnClick handlers named in the annotations.
		FinalActivity.initInjectedView(this);
		MyApplication.getInstance().addActivity(this);
		mode = MyApplication.getInstance().getMode();
		device = MyApplication.getInstance().getDevice();
		ProgressDialog.newinstance(MivotroActivity.this).createDialog("Loading...");
		ProgressDialog.newinstance(MivotroActivity.this).show();
		db=FinalDb.create(MivotroActivity.this,"devicedata.db");
		btnEnabled(true);
		titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Undoes the 0.6 alpha dimming that myclick applies when the popup opens.
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
			}
		});
		badgeView = new BadgeView(this);
		badgeView.setTargetView(more);
		badgeView.setHeight(15);
		badgeView.setWidth(15);
		badgeView.setBackground(10, Color.RED);
		badgeView.setText("");
		// Stays hidden until a version reply is saved as newer by CalClass.saveverson.
		badgeView.setVisibility(View.GONE);
		guzhang = false;
		title.setText("电压保护器");
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Messages 1 and 3 retry the fun-3 and fun-4 reads. Message 4 starts the fun-3
				// read with a fresh retry count and stores setdata as the panel's history.
				case 1:
					if(readnum>0){
						readnum--;
						dataread((byte)3,ctrldata);
					}else{
						Toast.makeText(MivotroActivity.this,"读取数据失败，请退出并重新进入", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					if(readnum>0){
						readnum--;
						dataread((byte)4,setdata);
					}else{
						Toast.makeText(MivotroActivity.this,"读取数据失败，请退出并重新进入", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					readnum=2;
					dataread((byte)3,ctrldata);
					slidingLayout.savehis(setdata);
					break;
				case 5:
					Toast.makeText(MivotroActivity.this,"操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
					// Only byte 0 is restored, matching message 6, which saves only byte 0; the
					// panel is refreshed when it is open.
					for(int d =0;d<1;d++){ ctrldata[d] = hisvalue[d]; }
						slidingLayout.ctrlinitime();
						if(slidingLayout.getShow()) slidingLayout.passctrl(ctrldata);
					break;
				case 6:
					for(int c =0;c<1;c++){ hisvalue[c] = ctrldata[c]; }
						slidingLayout.ctrlinipre();
						if(slidingLayout.getShow()) slidingLayout.passctrl(ctrldata);
					break;
				case 7:
					Toast.makeText(MivotroActivity.this,"操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
						// A failed setting write restores the panel's saved history; message 8
						// instead records the new setdata as history.
						slidingLayout.setinitime();
						slidingLayout.rehis();
					break;
				case 8:
						slidingLayout.setinipre();
						slidingLayout.savehis(setdata);
						Toast.makeText(MivotroActivity.this,"设置成功", Toast.LENGTH_SHORT).show();
					break;
				case FINISH:
					finish();
					ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					break;
				case SEND_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
					ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					break;
				case OVER_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发起连接超时异常，请退出重新进入");
					ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					break;
				case InterfaceThread.LINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("连接超时");
					ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					break;
				case InterfaceThread.WEBLINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("请求网络超时，读取设备状态失败");
					ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					break;
					
				case InterfaceThread.LINK_SUCCESS:
					// getnum tells which InterfaceThread request replied. For 8, "1" marks the
					// device online and starts the setting read and version query, "2" reports it
					// offline, and "-4" means it is not bound to the account.
					if(InterfaceThread.getInstance().getnum()==8){
						String rec = (String)msg.obj;
						if(rec.equals("2")){
							re_web.setVisibility(View.VISIBLE);
							web_text.setText("设备不在线，请检查设备");
							deviceonline = false;
						}else if(rec.equals("-4")){
							re_web.setVisibility(View.VISIBLE);
							web_text.setText("该设备没有绑定您的账号，请返回上一级刷新设备");
						}else if(rec.equals("1")){
							re_web.setVisibility(View.GONE);
							deviceonline = true;
							readnum=2;
							dataread((byte)4,setdata);
							InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
						}
						ProgressDialog.newinstance(MivotroActivity.this).dismiss();
					}else if(InterfaceThread.getInstance().getnum()==11){
						
						String rec = (String)msg.obj;
						// For reply 11, any string other than -1 to -4 is handed to saveverson,
						// and the badge appears only when that call returns true.
						if(!rec.equals("-1")&&!rec.equals("-2")&&!rec.equals("-3")&&!rec.equals("-4")){
							if(CalClass.saveverson(db, rec,device)){
								badgeView.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// A true mode opens its own link, while a false mode waits for UserService broadcasts.
		if(mode){
			bthread = new BeginThread();
			bthread.start();
		}else{
			 startService(new Intent(MivotroActivity.this, UserService.class));
		}
	}
	/**
	 * Back runs the same teardown as the hardware back key; the more button clears the badge and
	 * dims the window; the blue overlay closes the sliding panel.
	 */
	public void myclick(View v){
		switch (v.getId())
		{
		case R.id.bt_mback:
			if(mode){
				InterfaceThread.getInstance().stopthread();
				myhandler.removeCallbacks(strun);
				if(bthread!=null){
					bthread.interrupt();
					bthread = null;
				}
				if(vthread!=null){
					vthread.interrupt();
					vthread = null;
				}
				// In socket mode a function 0x15 frame is sent through Usersk before the link
				// threads are dropped.
				buffer = CalClass.Datainit(device, (byte)0x68, (byte)0x04, (byte)0x15,0, buffer);
				Usersk.getInstance().senddata(buffer, 16);
			}else{
				if(DeviceUtils.isServiceRun(this,
					       "service.UserService")){
					stopService(new Intent(MivotroActivity.this, UserService.class));
				}
			}
			SendThread.getInstance().close();
			ProgressDialog.newinstance(MivotroActivity.this).createDialog("Loading...");
			ProgressDialog.newinstance(MivotroActivity.this).show();
			// The activity finishes one second later through the FINISH message, which also
			// dismisses the loading dialog shown here.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				};
			}.start();
			break;
		case R.id.bt_mmore:
			badgeView.setVisibility(View.GONE);
			titlePopup.show(v,deviceonline);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.6f;
			getWindow().setAttributes(lp);
			break;
		case R.id.mivotro_hidebg:
			slidingLayout.closeshow();
			btnEnabled(true);
			bluebg.setVisibility(View.GONE);
			slidingLayout.setShow(false);
			break;
		}
		
		
	}
	/**
	 * The tapped row selects index 0, 1 or 2 into stateint, and that index and its current value
	 * are passed to Volprostate; an unlisted id falls back to 0.
	 */
	public void btnClick(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		int flag = 0;
		switch (v.getId()){
		case R.id.mivotro_revol:
			flag = 0;
			break;
		case R.id.mivotro_recur:
			flag = 1;
			break;
		case R.id.mivotro_retemp:
			flag = 2;
			break;
		
		}
		// Clearing isvivible makes stateshow broadcast each new state while Volprostate is in
		// front; onResume sets it back.
		isvivible = false;
		keepreceiver = true;
		bundle.putInt("num", flag);
		bundle.putInt("value", stateint[flag]);
		intent.putExtras(bundle);
		intent.setClass(MivotroActivity.this, Volprostate.class);
		startActivity(intent);
		
	}
	/**
	 * The payload starts at frame byte 14. Its length comes from the caller and is clamped to what
	 * both arrays can hold.
	 */
	public void statecal(byte[] data,int len){
		len = payloadlen(len, data, statedata);
		for(int j =0;j<len;j++){
			statedata[j] = data[j+14];
		}
		// voltage, current and temperature as little-endian 16-bit values
		for(int k =0;k<3;k++){
			// Pairs are low byte first. If chshow yields 0x2C and 0x01, the value is 44 + 256 =
			// 300.
			stateint[k] = CalClass.chshow(statedata[k*2])+((CalClass.chshow(statedata[k*2+1])<<8)&0xFF00);
		}
		stateshow();
	}
	private boolean isvivible;
	/**
	 * Clamps a declared length to the bytes after the 14-byte header and to the destination size.
	 * With a 30-byte source and len 20, max is 16, so 16 bytes are copied; a null source or a
	 * negative length gives 0.
	 */
	private static int payloadlen(int len, byte[] src, byte[] dst){
		if(src == null) return 0;
		int max = Math.min(dst.length, src.length - 14);
		return Math.max(0, Math.min(len, max));
	}
	private void stateshow(){
		if(!isvivible){
			sendintent.putExtra("allstate", stateint);
			sendintent.setAction(".broadcaststate");
			sendBroadcast(sendintent);
		}
		// Current is kept in tenths, so 123 shows as "12.3A".
		vol.setText(stateint[0]+"V");
		cur.setText(stateint[1]/10+"."+stateint[1]%10+"A");
		temp.setText(stateint[2]+"°C");
		// bytes 6..8 carry the fault flags; alert once per fault occurrence
		if((statedata[6]!=0||statedata[7]!=0||statedata[8]!=0)&&!guzhang) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
			Ringtone r = RingtoneManager.getRingtone(MivotroActivity.this, notification);  
			r.play(); 
			guzhang =true;
		    if(faultDialog == null||!faultDialog.isShowing()){
		    	faultDialog = new TextsureDialog(MivotroActivity.this);
		    	faultDialog.setText("提示", "当前设备存在故障，请点击故障按钮查看！");
		    	faultDialog.setOnPositiveListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						faultDialog.dismiss();
					}
				});
		    	faultDialog.setCancelable(false);
		    	faultDialog.show();
			}
		}else if(statedata[6]==0&&statedata[7]==0&&statedata[8]==0&&guzhang) guzhang = false;
		if(slidingLayout.getShow()) slidingLayout.passstate(statedata); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Handlers are re-registered on each resume so replies reach this activity's handler.
		if(mode) InterfaceThread.getInstance().setinit(myhandler);
		SendThread.getInstance().sethandler(myhandler);
		isvivible = true;
	}
	public void btnEnabled(boolean bool) {
		re_temp.setEnabled(bool);
		re_cur.setEnabled(bool);
		re_vol.setEnabled(bool);
		back.setEnabled(bool);
		more.setEnabled(bool);
	}
	private void dataread(byte fun,byte[] data){
		// The header byte is 0x68 in socket mode and 0x61 otherwise. Only fun 3 and fun 4 are
		// sent, on separate SendThread channels; any other fun builds a frame without sending it.
		if(mode) buffer = CalClass.Datainit(device, (byte)0x68, (byte)0x01, fun,0, data);
		else  buffer = CalClass.Datainit(device, (byte) 0x61, (byte) 0x01, fun, 0, data);
		if(fun==3)SendThread.getInstance().ctrlthread(buffer, 16, 1);
		else if(fun==4)SendThread.getInstance().setthread(buffer, 16, 1);
	}
	@Override
	protected void onDestroy() {
		// The same teardown as leaving by the back button, but without the 0x15 frame or the
		// delayed finish.
		if(mode){
			InterfaceThread.getInstance().stopthread();
			myhandler.removeCallbacks(strun);
			if(bthread!=null){
				bthread.interrupt();
				bthread = null;
			}
			if(vthread!=null){
				vthread.interrupt();
				vthread = null;
			}
		}else{
			if(DeviceUtils.isServiceRun(this,
				       "service.UserService")){
				stopService(new Intent(MivotroActivity.this, UserService.class));
			}
		}
		SendThread.getInstance().close();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// When the sliding panel is open, back only closes it; otherwise the screen is torn down
		// and finished after one second.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(slidingLayout.getShow()){
				slidingLayout.closeshow();
				btnEnabled(true);
				bluebg.setVisibility(View.GONE);
				slidingLayout.setShow(false);
				bool = true;
			}else{
				if(mode){
					InterfaceThread.getInstance().stopthread();
					myhandler.removeCallbacks(strun);
					if(bthread!=null){
						bthread.interrupt();
						bthread = null;
					}
					if(vthread!=null){
						vthread.interrupt();
						vthread = null;
					}
					buffer = CalClass.Datainit(device, (byte)0x68, (byte)0x04, (byte)0x15,0, buffer);
					Usersk.getInstance().senddata(buffer, 16);
				}else{
					if(DeviceUtils.isServiceRun(this,
						       "service.UserService")){
						stopService(new Intent(MivotroActivity.this, UserService.class));
					}
				}
				SendThread.getInstance().close();
				ProgressDialog.newinstance(MivotroActivity.this).createDialog("Loading...");
				ProgressDialog.newinstance(MivotroActivity.this).show();
				new Thread(){
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myhandler.obtainMessage(FINISH).sendToTarget();
					};
				}.start();
				bool= true;
			}
		}else
			bool= super.onKeyDown(keyCode, event);
		return bool;
	};
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The receiveflag codes are: 0 link failed, 1 link up, 4 to 6 state, control and setting
		// frames, 7 online status, 8 restart the service, 9 and 10 send failure and link timeout.
		int flag = bundle.getInt("receiveflag");
		byte[] buffer;
		int len;
		switch (flag) {
		case 0:
			re_web.setVisibility(View.VISIBLE);
			if(mode) web_text.setText("连接异常，请检查网络状态");
			else web_text.setText("连接失败，请检查手机WIFI是否已连上设备");
			ProgressDialog.newinstance(MivotroActivity.this).dismiss();
			break;
		case 1:
			re_web.setVisibility(View.GONE);
			if(mode){
				beginlink = false;
				// strun runs its first poll on this new thread; later polls run on the main thread
				// through myhandler.postDelayed.
				new Thread(strun).start();
				InterfaceThread.getInstance().getdevice( "GetDeviceInform");
			}else{
				ProgressDialog.newinstance(MivotroActivity.this).dismiss();
				readnum=2;
				dataread((byte)4,setdata);
			}
			break;
		case 4:
			buffer = bundle.getByteArray("buffer");
			// The payload length is a little-endian 16-bit value in frame bytes 12 and 13.
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			statecal(buffer,len);
			break;
		case 5:
			buffer = bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			len = payloadlen(len, buffer, ctrldata);
			for(int j =0;j<len;j++){
				ctrldata[j] = buffer[j+14];
			}
			if(slidingLayout.getShow()) slidingLayout.passctrl(ctrldata);
			break;
		case 6:
			buffer = bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			len = payloadlen(len, buffer, setdata);
			for(int j =0;j<len;j++){
				setdata[j] = buffer[j+14];
			}
			if(slidingLayout.getShow()) slidingLayout.passset(setdata);
			break;
		case 7:
			buffer = bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
            // The reply counts only if frame bytes 1 to 7, as hex, equal the device id and the
            // payload is one byte. A byte 14 of 1 means online and starts the read chain and the
            // version thread, and 2 means offline.
            if(device.equals(CalClass.bytesToHexString(buffer, 1, 7))&&len==1){
            	if(buffer[14] ==1){
            		readnum=2;
    				dataread((byte)4,setdata);
    				re_web.setVisibility(View.GONE);
    				deviceonline = true;
    				vthread = new Verthread();
    				vthread.start();
    				
            	}else if(buffer[14] ==2){
            		re_web.setVisibility(View.VISIBLE);
    				deviceonline = false;
    				web_text.setText("设备不在线，请检查设备。");
            	}
            }
		break;
		case 8:
			startService(new Intent(MivotroActivity.this, UserService.class));
		break;
		case 9:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
		break;
		case 10:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发起连接超时异常，请检查设备号是否一致");
			ProgressDialog.newinstance(MivotroActivity.this).dismiss();
		break;
		default:
			break;
		}
	}
	/**
	 * It sends the function 0x9 link frame. A failed send posts SEND_LINK at once; otherwise it
	 * waits 5 seconds and posts OVER_LINK if no link broadcast cleared beginlink. An interrupt
	 * ends it silently.
	 */
	private class BeginThread extends Thread{
		@Override
		public void run() {
			if(mode) buffer = CalClass.Datainit(device, (byte)0x68, (byte)0x04, (byte)0x9,0, buffer);
			beginlink = true;
			if(!Usersk.getInstance().senddata(buffer, 16)){
				myhandler.obtainMessage(SEND_LINK).sendToTarget();
			}else{
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
				if(beginlink){
					myhandler.obtainMessage(OVER_LINK).sendToTarget();
				}
			}
		}
	}
	@Override
	public void onReceiveWebstate(boolean webflag) {
		if (webflag) {
			if (!DeviceUtils.isServiceRun(this,
					 "service.UserService")) {
				 re_web.setVisibility(View.GONE);
				 startService(new Intent(MivotroActivity.this, UserService.class));
			}
		} else {
			if (DeviceUtils.isServiceRun(this,
					 "service.UserService")) {
				 web_text.setText("网络不可用，请检查网络状态。");
				 re_web.setVisibility(View.VISIBLE);
				 stopService(new Intent(MivotroActivity.this, UserService.class));
			}
		}
	}
	// polls the device state every 5 seconds while the user link is up
	private Runnable strun = new Runnable(){
		@Override
		public void run() {
			// Each successful send schedules the next run. A failed send schedules nothing, which
			// ends polling, and a dropped user link removes any pending run.
			if(UserService.userlink){
				buffer = CalClass.Datainit(device, (byte)0x68, (byte)0x01,(byte)0x02,0, statedata);
				if(Usersk.getInstance().senddata(buffer, 16)){
					myhandler.postDelayed(strun, 5000);
				}
			}else
				myhandler.removeCallbacks(strun);
		}
	};
	/**
	 * Waits 6 seconds after the online reply before asking InterfaceThread for the device version.
	 */
	private class Verthread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				return;
			}
			InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
		}
	}
	@Override
	public void transport(int flag, byte[] data) {
		
		// Flag 0 copies one control byte, and flag 1 copies 23 setting bytes, so data must be at
		// least that long; any other flag changes nothing.
		if(flag==0) for(int c =0;c<1;c++) ctrldata[c] = data[c];
		else if(flag==1) for(int c =0;c<23;c++) setdata[c] = data[c];
	}
	
}
