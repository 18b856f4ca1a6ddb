/*
 * Dissolved-oxygen screen that requests two oxygen levels (mg/L) and two saturation values (%) and
 * keeps them refreshed through a shared socket and service. onCreate starts BeginThread, which
 * sends command 9. If broadcast flag 1 has not cleared beginlink within 5 seconds, it reports a
 * link timeout. Flag 1 starts the 5-second strun polling and asks InterfaceThread for device
 * information. Broadcast flag 4 carries the status bytes, which stateshow turns into text. Leaving
 * by the title back button or the back key stops the threads and polling and sends command 21,
 * then finishes after one second through the FINISH message.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DeviceUtils;

import tordavik.BaseActivity;
import tordavik.HisActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.ProgressDialog;

import service.UserService;
import service.Usersk;

public class Sensorox extends BaseActivity implements View.OnClickListener{
	private TextView nd1,bhd1,nd2,bhd2,title,web_text;
	private LinearLayout re_nd1,re_nd2,re_bhd1,re_bhd2;
	private RelativeLayout re_web;
	
	private String device;
	/**
	 * Raw status payload from broadcast flag 4; stateshow reads only its first 8 bytes.
	 */
	private byte[] statedata = new byte[256];
	private int[] stateint = new int[256];
	/**
	 * Shared by BeginThread, strun and the exit paths, each of which rebuilds it with
	 * CalClass.Datainit before sending 16 bytes.
	 */
	private byte[] buffer = new byte[256];

	private Handler myhandler;
	/**
	 * Handler message codes for this screen; the handler also handles InterfaceThread's LINK_OVER,
	 * WEBLINK_OVER and LINK_SUCCESS.
	 */
	private final int FINISH =20;
	private final int SEND_LINK=30;
	private final int OVER_LINK= 31;
	
	private ImageButton back,more;
	/**
	 * Set true by BeginThread before it waits and cleared by broadcast flag 1; if it is still true
	 * after 5 s, OVER_LINK is posted.
	 */
	private boolean beginlink;
	BeginThread bthread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sensor_ox);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.device_title); 
		title = (TextView)findViewById(R.id.device_etitle);
		
		web_text = (TextView)findViewById(R.id.sensorox_webtext);
		re_web = (RelativeLayout)findViewById(R.id.sensorox_noweb);
		
		back = (ImageButton)findViewById(R.id.bt_mback);
		more = (ImageButton)findViewById(R.id.bt_mmore);

		nd1 = (TextView)findViewById(R.id.sensorox_nd1value);
		nd2 = (TextView)findViewById(R.id.sensorox_nd2value);
		bhd1 = (TextView)findViewById(R.id.sensorox_bhd1value);
		bhd2 = (TextView)findViewById(R.id.sensorox_bhd2value);

		re_nd1 = (LinearLayout)findViewById(R.id.sensorox_rend1);
		re_nd2 = (LinearLayout)findViewById(R.id.sensorox_rend2);
		re_bhd1 = (LinearLayout)findViewById(R.id.sensorox_rebhd1);
		re_bhd2 = (LinearLayout)findViewById(R.id.sensorox_rebhd2);
		

		re_nd1.setOnClickListener(this);
		re_nd2.setOnClickListener(this);
		re_bhd1.setOnClickListener(this);
		re_bhd2.setOnClickListener(this);
		
		// Same exit sequence as onKeyDown, so both ways of leaving stop polling and send command
		// 21.
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InterfaceThread.getInstance().stopthread();
				myhandler.removeCallbacks(strun);
				if(bthread!=null){
					bthread.interrupt();
					bthread = null;
				}
				buffer = CalClass.Datainit(device, (byte)104, (byte)4, 
						(byte)21, 0, buffer);
				Usersk.getInstance().senddata(buffer, 16);
				
				ProgressDialog.newinstance(Sensorox.this).createDialog("Loading...");
				ProgressDialog.newinstance(Sensorox.this).show();
				// Gives the send about one second before the FINISH message closes the screen.
				new Thread(){
					public void run(){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myhandler.obtainMessage(FINISH).sendToTarget();
					};
				}.start();
			}
		});
		
		title.setText("溶氧量监控");
		more.setVisibility(View.GONE);
		MyApplication.getInstance().addActivity(this);
		device = MyApplication.getInstance().getDevice();
		// The dialog stays up until a handler message or broadcast dismisses it.
		ProgressDialog.newinstance(Sensorox.this).createDialog("Loading...");
		ProgressDialog.newinstance(Sensorox.this).show();
		
		// Created before BeginThread starts, because that thread posts to it.
		myhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case FINISH:
					Sensorox.this.finish();
					ProgressDialog.newinstance(Sensorox.this).dismiss();
					break;
					
				case SEND_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
					ProgressDialog.newinstance(Sensorox.this).dismiss();
					break;
				case OVER_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发起连接超时异常，请退出重新进入");
					ProgressDialog.newinstance(Sensorox.this).dismiss();
					break;
				case InterfaceThread.LINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("连接超时");
					ProgressDialog.newinstance(Sensorox.this).dismiss();
					break;
				case InterfaceThread.WEBLINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("请求网络超时，读取设备状态失败");
			    	ProgressDialog.newinstance(Sensorox.this).dismiss();
			    	break;
				case InterfaceThread.LINK_SUCCESS:
					// Only replies to InterfaceThread call number 8 are handled. "2" means the
					// device is offline, "-4" means it is not bound to the account, and "1" hides
					// the banner. The dialog is dismissed whatever the reply.
					if(InterfaceThread.getInstance().getnum()==8){
						String rec = (String)msg.obj;
						if(rec.equals("2")){
							re_web.setVisibility(View.VISIBLE);
							web_text.setText("设备不在线，请检查设备");
						}
						else if(rec.equals("-4")){
							re_web.setVisibility(View.VISIBLE);
							web_text.setText("该设备没有绑定您的账号，请返回上一级刷新设备");
						}
						else if(rec.equals("1")){
							re_web.setVisibility(View.GONE);
						}
						ProgressDialog.newinstance(Sensorox.this).dismiss();
						}
					break;
				}
			}
		};
		bthread = new BeginThread();
		bthread.start();
	}

	/**
	 * Sends command 9 and waits 5 s. If the send fails, it posts SEND_LINK at once. An interrupt
	 * during the wait ends it silently, so onDestroy and the exit paths suppress OVER_LINK.
	 */
	private class BeginThread extends Thread{
		public void run(){
			buffer = CalClass.Datainit(device, (byte)104, (byte)4, 
					(byte)9, 0, buffer);

			beginlink = true;
			if(!Usersk.getInstance().senddata(buffer, 16))
				//发送异常
				myhandler.obtainMessage(SEND_LINK).sendToTarget();
			else{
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
	//显示各项状态值
		public void stateshow(){
			// Builds four 16-bit little-endian values from byte pairs 0-1, 2-3, 4-5 and 6-7. The
			// high byte is shifted 8 and masked to 0xff00. If chshow yields 44 and 1, the value is
			// 300.
			for(int k=0;k<4;k++){
				stateint[k] = (CalClass.chshow(statedata[k*2])+(CalClass.chshow(statedata[k*2+1])<<8&0xff00));
			}
			// Oxygen is held in hundredths: 300 becomes "3.00mg/L", and 5 becomes "0.05mg/L"
			// because remainders below 10 get a leading zero.
			nd1.setText(stateint[0]/100+"."+(stateint[0]%100<10?"0":"")+stateint[0]%100+"mg/L");
			bhd1.setText(stateint[1]+"%");
			nd2.setText(stateint[2]/100+"."+(stateint[2]%100<10?"0":"")+stateint[2]%100+"mg/L");
			bhd2.setText(stateint[3]+"%");
		}
	
	/**
	 * Hands this handler to the InterfaceThread singleton on every resume, so its replies reach
	 * this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		InterfaceThread.getInstance().setinit(myhandler);
	}

	/**
	 * Interrupting BeginThread stops a pending OVER_LINK from being posted after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		InterfaceThread.getInstance().stopthread();
		myhandler.removeCallbacks(strun);
		if(bthread!=null){
			bthread.interrupt();
			bthread = null;
		}
		super.onDestroy();
	}

	// 发送周期状态数据
		private Runnable strun = new Runnable() {
			// The first run comes from a plain thread started by broadcast flag 1. Later runs are
			// posted to myhandler, whose thread they run on. Polling stops when userlink is false
			// or a send fails.
			@Override
			public void run() {
				if (UserService.userlink) {
					buffer = CalClass.Datainit(device,
							(byte) 104,
							(byte) 1,
							(byte) 2, 0, statedata);
					if (Usersk.getInstance().senddata(buffer, 16)) {
					// 发送5.0秒一次的周期数据
						myhandler.postDelayed(strun, 5000);
					}
				} else {
					myhandler.removeCallbacks(strun);
				}
			}
		};
		
	/**
	 * Handles the receiveflag codes relayed from the service; unknown codes are ignored.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent receivedIntent) {
		Bundle bundle = receivedIntent.getExtras();
		int receiveFlag = bundle.getInt("receiveflag");
		byte[] buffer;
		int len;
		switch(receiveFlag)
		{
		case 0:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("服务器没响应，请稍候再尝试");
			ProgressDialog.newinstance(Sensorox.this).dismiss();
			break;
		case 1:
			re_web.setVisibility(View.GONE);
			myhandler.removeCallbacks(strun);// 再次连上时只保留一条轮询
			// Starts the poll, then marks the initial link as answered so BeginThread reports no
			// timeout.
			new Thread(strun).start();
			beginlink = false;
			InterfaceThread.getInstance().getdevice("GetDeviceInform");
			break;
			//转发过来的用户状态返回数据
		case 4:
			buffer = bundle.getByteArray("buffer");
			if(buffer==null||buffer.length<14)
				break;
			// Payload length is little-endian in bytes 12-13. It is capped to what follows byte 14
			// and to statedata's 256 bytes. For example, a length of 8 in a 20-byte buffer copies
			// 6 bytes.
			len = (CalClass.chshow(buffer[12])+(CalClass.chshow(buffer[13])<<8&0xff00));
			len = Math.min(len, Math.min(buffer.length-14, statedata.length));
			for(int i=0;i<len;i++)
				statedata[i] = buffer[14+i];
			stateshow();
			break;

		case 7:
			buffer = bundle.getByteArray("buffer");
			if(buffer==null||buffer.length<15)
				break;
			len = (CalClass.chshow(buffer[12])+(CalClass.chshow(buffer[13])<<8&0xff00));
			// Acts only on a one-byte payload whose bytes at offsets 1..7, as a hex string, match
			// this device. 0x01 hides the banner, 0x02 shows the offline message, and other values
			// change nothing.
			if(device.equals(CalClass.bytesToHexString(buffer, 1,7))&& len==1){
				if(buffer[14]==(byte)0x01)
					re_web.setVisibility(View.GONE);
				else if(buffer[14]==(byte)0x02){
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("设备不在线，请检查设备。");
				}
			}
			break;
		case 9:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
		case 10:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发起连接超时异常，请检查设备号是否一致");
			ProgressDialog.newinstance(Sensorox.this).dismiss();
			break;
		// Flag 8 restarts UserService.
		case 8:
			startService(new Intent(this,UserService.class));
			break;
		}
	}
	/**
	 * Starts UserService when the network comes back and it is not running. Stops it when the
	 * network is lost and it is running. Otherwise nothing changes.
	 */
	@Override
	public void onReceiveWebstate(boolean state) {
		if(state&&!DeviceUtils.isServiceRun(this, "service.UserService")){
			re_web.setVisibility(View.GONE);
			startService(new Intent(this,UserService.class));
		}
		else if(!state&&DeviceUtils.isServiceRun(this, "service.UserService")){
			web_text.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
			stopService(new Intent(this,UserService.class));
		}
	}

	/**
	 * hisflag is 1 for oxygen 1, 2 for saturation 1, 3 for oxygen 2 and 4 for saturation 2; lxing
	 * 6 identifies this screen.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putInt("lxing", 6);
		switch(v.getId()){
		case R.id.sensorox_rend1:
			bundle.putInt("hisflag", 1);
			break;
		case R.id.sensorox_rebhd1:
			bundle.putInt("hisflag", 2);
			break;
		case R.id.sensorox_rend2:
			bundle.putInt("hisflag", 3);
			break;
		case R.id.sensorox_rebhd2:
			bundle.putInt("hisflag", 4);
			break;
		}
		intent.putExtras(bundle);
		intent.setClass(Sensorox.this, HisActivity.class);
		Sensorox.this.startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			InterfaceThread.getInstance().stopthread();
			myhandler.removeCallbacks(strun);
			if(bthread!=null){
				bthread.interrupt();
				bthread = null;
			}
			buffer = CalClass.Datainit(device, (byte)104, (byte)4, 
					(byte)21, 0, buffer);
			Usersk.getInstance().senddata(buffer, 16);

			ProgressDialog.newinstance(Sensorox.this).createDialog("Loading...");
			ProgressDialog.newinstance(Sensorox.this).show();
			new Thread(){
				public void run(){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				};
			}.start();
			// Consumes the back key so the screen closes only through the delayed FINISH message.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
