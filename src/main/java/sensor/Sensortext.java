/*
 * Shows one sensor reading as a water-wave gauge and a status line, and manages a device link sent
 * through Usersk. At creation the activity shows a loading dialog and starts BeginThread, which
 * sends a link frame and then waits 5 s; if no flag-1 broadcast has cleared beginlink by then, it
 * reports a timeout. Broadcasts reach onReceiveBroadcast with a flag: flag 1 starts the 30 s poll
 * strun and requests device info from InterfaceThread, while flags 4 and 7 parse reply frames into
 * the gauge or the status text. The back button and the back key both stop the worker threads and
 * polling, send a closing frame, and finish the activity one second later through the FINISH
 * message.
 */
package sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DeviceUtils;

import tordavik.BaseActivity;
import tordavik.HisActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;

import progressbar.WaterWaveView;

import service.UserService;
import service.Usersk;

public class Sensortext extends BaseActivity implements View.OnClickListener{
	private WaterWaveView mWaterWaveView;
	private TextView title,web;
	private ImageButton back,more;
	private Button senhis;
	/**
	 * Holds the payload copied out of a flag-4 frame, and strun also passes it to Datainit when it
	 * builds each poll frame.
	 */
	private byte[] statedata = new byte[256];
	/**
	 * Shared by BeginThread, strun and both exit paths, and each of them overwrites it with the
	 * frame from Datainit before sending 16 bytes of it.
	 */
	private byte[] buffer = new byte[256];
	private Handler myhandler;
	BeginThread bthread;
	/**
	 * BeginThread sets this just before its 5 s wait, and a flag-1 broadcast clears it; if it is
	 * still true after the wait, OVER_LINK is posted.
	 */
	private boolean beginlink;
	private String device;
	/**
	 * These message codes are local to myhandler, which also handles the InterfaceThread codes.
	 */
	private final int FINISH=20;
	private final int SEND_LINK=30;
	private final int OVER_LINK=31;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.sensortext);
	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.device_title);
	title=(TextView)findViewById(R.id.device_etitle);
	web=(TextView)findViewById(R.id.senweb);
	back=(ImageButton)findViewById(R.id.bt_mback);
	more=(ImageButton)findViewById(R.id.bt_mmore);
	senhis=(Button)findViewById(R.id.sen_bthis);
	back.setOnClickListener(this);
	senhis.setOnClickListener(this);
	mWaterWaveView=(WaterWaveView)findViewById(R.id.sen_nongdubowen);	
	title.setText("溶解氧监控");
	more.setVisibility(View.GONE);
	MyApplication.getInstance().addActivity(this);
	// The device id is embedded in every outgoing frame and is compared with bytes 1 to 7 of
	// flag-7 replies.
	device=MyApplication.getInstance().getDevice();
	// The dialog stays up until a handler case or a broadcast dismisses it.
	ProgressDialog.newinstance(Sensortext.this).createDialog("Loading...");
	ProgressDialog.newinstance(Sensortext.this).show();
	mWaterWaveView.startWave();			
	myhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InterfaceThread.LINK_SUCCESS:
				// Only replies to InterfaceThread request 8 are handled, and any other
				// LINK_SUCCESS leaves the dialog showing; a code other than "2", "-4" or "1" keeps
				// the old text but still dismisses the dialog.
				if(InterfaceThread.getInstance().getnum()==8){
				String rec=(String)msg.obj;
				if(rec.equals("2")){
					web.setText("设备不在线，请检查设备");
				}
				else if(rec.equals("-4")){
					web.setText("该设备没有绑定您的账号，请返回上一级刷新设备");
				}
				else if(rec.equals("1")){
					web.setText("正常");
				}
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				}
				break;
			case InterfaceThread.LINK_OVER:
				web.setText("连接超时");
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				break;
			case InterfaceThread.WEBLINK_OVER:
				web.setText("请求网络超时，读取设备状态失败");
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				break;
			case SEND_LINK:
				web.setText("发送数据失败，服务器异常，请尝试重新连接 ");
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				break;
			case OVER_LINK:
				web.setText("发起连接超时异常，请退出重新进入");
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				break;
			case FINISH:
				Sensortext.this.finish();
				ProgressDialog.newinstance(Sensortext.this).dismiss();
				break;
			default:
				break;
			}
		};
	};
	// This runs after myhandler is assigned, so BeginThread always has a handler to post to.
	bthread=new BeginThread();
	bthread.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume lets InterfaceThread results reach this instance again after
		// it returns to the foreground.
		InterfaceThread.getInstance().setinit(myhandler);
	};
	protected void onDestroy() {
		super.onDestroy();
		mWaterWaveView.stopWave();
		mWaterWaveView=null;
		InterfaceThread.getInstance().stopthread();
		// This drops only the delayed posts of strun that are still pending; interrupting
		// BeginThread wakes it from its sleep, and it then returns without posting.
		myhandler.removeCallbacks(strun);
		if(bthread!=null){
			bthread.interrupt();
			bthread=null;
		}
	};
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		int flag=bundle.getInt("receiveflag");
		int num;
		byte[] buffer;
		switch(flag){
		case 1:
			web.setText("正常");
			beginlink=false;
			myhandler.removeCallbacks(strun);// 再次连上时只保留一条轮询
			// The first poll runs on a new thread, and later polls are posted to myhandler every
			// 30 s.
			new Thread(strun).start();
			InterfaceThread.getInstance().getdevice("GetDeviceInform");
			break;
		case 0:
			web.setText("连接异常，请检查网络状态");
			ProgressDialog.newinstance(Sensortext.this).dismiss();
			break;
		case 9:
			web.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
		case 10:
			web.setText("发起连接超时异常，请检查设备号是否一致");
			ProgressDialog.newinstance(Sensortext.this).dismiss();
			break;
		case 8:
			startService(new Intent(Sensortext.this,UserService.class));
			break;
		case 4:
			buffer=bundle.getByteArray("buffer");
			// The payload length is little-endian in bytes 12 and 13, and the payload starts at
			// byte 14; for example, 0x02 and 0x00 give len 2, which copies buffer[14..15] into
			// statedata[0..1].
			int len=CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xff00);
			for(int e=0;e<len;e++){
				statedata[e]=buffer[e+14];
			}
			// If chshow yields 16 and 39 for the two bytes, d1 is 16 + (39<<8) = 10000, and the
			// gauge gets 100.0.
			float d1=CalClass.chshow(statedata[0])+((CalClass.chshow(statedata[1])<<8)&0xff00);
			mWaterWaveView.setprogress(d1/100);
			break;
		case 7:
			buffer=bundle.getByteArray("buffer");
			num=CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xff00);
			// The status is used only when the hex id in bytes 1 to 7 matches this device and the
			// count is 1; byte 14 then chooses the text, and any other value leaves it unchanged.
			if((device.equals(CalClass.bytesToHexString(buffer, 1, 7)))&&num==1){
				if(buffer[14]==(byte)0x01){
				web.setText("正常");
				}
				else if(buffer[14]==(byte)0x02){
				web.setText("设备不在线，请检查设备。");
				}
			}
			break;
		}
	}
	@Override
	public void onReceiveWebstate(boolean b) {
		// UserService is started when the network comes back and it is not running, and stopped
		// when the network drops while it runs; the other two cases change nothing.
		if(b&&!DeviceUtils.isServiceRun(Sensortext.this,"service.UserService")){
			 web.setText("正常");
			startService(new Intent(this,UserService.class));
		}
		else if((!b)&&DeviceUtils.isServiceRun(Sensortext.this,"service.UserService")){
			web.setText("网络不可用，请检查网络状态。");
			stopService(new Intent(Sensortext.this,UserService.class));
		}
		
	}
	// Polls the device state every 30 s while the user link is up
	private Runnable strun=new Runnable() {
		@Override
		public void run() {
			// Each run reschedules itself only when the send succeeds, so one failed send ends
			// polling until a new flag-1 broadcast.
			if(UserService.userlink){
			buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x01, (byte)0x02, 0, statedata);
			if(Usersk.getInstance().senddata(buffer, 16)){
				myhandler.postDelayed(strun, 30000);
			}
			}else{
				myhandler.removeCallbacks(strun);
			}
			
		}
	};
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_mback:
			// InterfaceThread, polling and BeginThread are stopped first, and then the closing
			// frame from Datainit is sent.
			InterfaceThread.getInstance().stopthread();
			myhandler.removeCallbacks(strun);
			if(bthread!=null){
				bthread.interrupt();
				bthread=null;
			}
			buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
			Usersk.getInstance().senddata(buffer, 16);
			ProgressDialog.newinstance(Sensortext.this).createDialog("Loading...");
			ProgressDialog.newinstance(Sensortext.this).show();
			// The 1 s pause runs on its own thread so the UI thread is not blocked; FINISH then
			// finishes the activity and dismisses the dialog.
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				}}.start();
			break;
		case R.id.sen_bthis:
			Bundle bundle=new Bundle();
			Intent intent=new Intent();
			// HisActivity receives hisflag 0 and lxing 5 as extras.
			bundle.putInt("hisflag", 0);
			bundle.putInt("lxing",5);
			intent.putExtras(bundle);
			intent.setClass(this,HisActivity.class);
			startActivity(intent);
			
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the default handling is skipped and the
		// same exit sequence as the back button runs instead; other keys go to the superclass.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			InterfaceThread.getInstance().stopthread();
			myhandler.removeCallbacks(strun);
			if(bthread!=null){
				bthread.interrupt();
				bthread=null;
			}
			buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
			Usersk.getInstance().senddata(buffer, 16);
			ProgressDialog.newinstance(Sensortext.this).createDialog("Loading...");
			ProgressDialog.newinstance(Sensortext.this).show();
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				}}.start();
		}
		else
		{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private class BeginThread extends Thread{
		public void run() {
			buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x09, 0, buffer);
			beginlink=true;
			// A failed send reports SEND_LINK at once, and a successful one waits 5 s for the link
			// confirmation.
			if(!Usersk.getInstance().senddata(buffer, 16)){
				myhandler.obtainMessage(SEND_LINK).sendToTarget();
			}else{
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt from onDestroy or an exit path ends the thread without
					// reporting a timeout.
					return;
				}
				if(beginlink){
					myhandler.obtainMessage(OVER_LINK).sendToTarget();
				}
			}
		}
	}
}
