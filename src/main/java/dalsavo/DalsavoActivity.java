/*
 * Shows live readings for one frequency-converter device and lets the user step its frequency set
 * point up or down. When mode is true, a BeginThread sends an opening frame through Usersk and
 * waits for a broadcast reply, then queries device details through InterfaceThread; otherwise
 * UserService is started. Replies arrive either as messages on myhandler or as onReceiveBroadcast
 * calls keyed by receiveflag. They fill three shared 256-byte arrays: statedata for readings,
 * ctrldata for control and setdata for settings. Settings are read first (function 4) and then
 * control (function 3), with retries counted by readnum; state frames are decoded by statecal into
 * stateint and drawn by stateshow.
 */
package dalsavo;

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
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * Implements PubInterface, so updates arrive through onReceiveBroadcast, onReceiveWebstate and
 * transport, alongside the messages posted to myhandler.
 */
public class DalsavoActivity extends BaseActivity implements PubInterface{

	@ViewInject(id = R.id.frqmain_noweb)
	RelativeLayout re_web;
	private TitlePopup titlePopup;
	@ViewInject(click = "myclick", id = R.id.bt_mmore)
	ImageButton more;
	@ViewInject(click = "myclick", id = R.id.bt_mback)
	ImageButton back;
	@ViewInject(click = "myclick", id = R.id.frq_cirl1)
	ImageButton cirl;
	@ViewInject(click = "myclick", id = R.id.frq_cirr2)
	ImageButton cirr;
	@ViewInject(click = "myclick", id = R.id.frq_hidebg)
	TextView bluebg;
	@ViewInject(id = R.id.frq_sliding)
	SlidingLayout slidingLayout;
	@ViewInject(id = R.id.device_etitle)
	TextView title;
	@ViewInject(id = R.id.frqmain_webtext)
	TextView web_text;
	@ViewInject(id = R.id.frq_tpname)
	TextView tpname;//调频/工频
	@ViewInject(id = R.id.frq_retp)
	RelativeLayout re_tp;
	@ViewInject(id = R.id.frq_tfrqvalue)
	TextView tpvalue;
	@ViewInject(id = R.id.frq_frqvalue)
	TextView dalsavo_value;
	@ViewInject(id = R.id.frq_machinevalue)
	TextView macstate;
	@ViewInject(id = R.id.frq_volvaluea)
	TextView voltage_valuea;
	@ViewInject(id = R.id.frq_volvalueb)
	TextView voltage_valueb;
	@ViewInject(id = R.id.frq_volvaluec)
	TextView voltage_valuec;
	@ViewInject(id = R.id.frq_curvaluea)
	TextView current_valuea;
	@ViewInject(id = R.id.frq_curvalueb)
	TextView current_valueb;
	@ViewInject(id = R.id.frq_curvaluec)
	TextView current_valuec;
	@ViewInject(id = R.id.frq_flowvalue)
	TextView fluence_value;
	@ViewInject(id = R.id.frq_prevalue)
	TextView press_value;
	//实时数据反馈
	@ViewInject(click = "btnClick", id = R.id.frq_refrq)
	LinearLayout re_frq;
	@ViewInject(click = "btnClick", id = R.id.frq_revola)
	LinearLayout re_vola;
	@ViewInject(click = "btnClick", id = R.id.frq_revolb)
	LinearLayout re_volb;
	@ViewInject(click = "btnClick", id = R.id.frq_revolc)
	LinearLayout re_volc;
	@ViewInject(click = "btnClick", id = R.id.frq_recura)
	LinearLayout re_cura;
	@ViewInject(click = "btnClick", id = R.id.frq_recurb)
	LinearLayout re_curb;
	@ViewInject(click = "btnClick", id = R.id.frq_recurc)
	LinearLayout re_curc;
	@ViewInject(click = "btnClick", id = R.id.frq_reflow)
	RelativeLayout re_flow;
	@ViewInject(click = "btnClick", id = R.id.frq_repre)
	RelativeLayout re_pre;
	@ViewInject(id = R.id.frq_volline)
	TextView vline;
	@ViewInject(id = R.id.frq_volline1)
	TextView vline1;
	@ViewInject(id = R.id.frq_volline2)
	TextView vline2;
	@ViewInject(id = R.id.frq_curline)
	TextView cline;
	@ViewInject(id = R.id.frq_curline1)
	TextView cline1;
	@ViewInject(id = R.id.frq_curline2)
	TextView cline2;
	
	private Handler myhandler;
	private FinalDb db;
	
	/**
	 * Passed to titlePopup.show. It becomes true on web reply "1" or login byte 0x01, and false on
	 * reply "2" or login byte 0x02.
	 */
	private boolean deviceonline = false;
	/**
	 * Tracks switching between power frequency and regulated frequency. It goes from 0 to 1 while
	 * setdata[4] is 0; when setdata[4] becomes 1 with tiaop at 1, the set point is reset and sent,
	 * and tiaop returns to 0.
	 */
	private int tiaop;
	/**
	 * True from a control send until handler message 6 clears it. Together with clicktime it gates
	 * ctrlsend.
	 */
	private boolean pressenable;
	private long clicktime;
	/**
	 * Latches one alert per fault, so the ringtone and dialog fire once until stateint[10] returns
	 * to 0.
	 */
	private boolean guzhang;
	private TextsureDialog faultDialog = null;
	private boolean mode;
	BeginThread bthread;
	Verthread vthread;
	/**
	 * Written by BeginThread and cleared by broadcast flag 1. If it is still set after the 5 s
	 * wait, OVER_LINK is posted.
	 */
	private boolean beginlink;
	private final int FINISH = 20;
	private final int SEND_LINK = 30;
	private final int OVER_LINK = 31;
	private String device;
	/**
	 * Payload bytes of the latest state frame, copied from offset 14 of the received frame.
	 */
	private byte[] statedata = new byte[256];
	private byte[] ctrldata = new byte[256];
	/**
	 * Last confirmed copy of ctrldata[0..3]. Message 6 refreshes it and message 5 restores from
	 * it.
	 */
	private byte[] ctrlhis = new byte[256];
	private byte[] setdata = new byte[256];
	/**
	 * Decoded readings, indices 0 to 16. Index num from btnClick selects one of them for Frqstate.
	 */
	private int[] stateint = new int[256];
	/**
	 * True while this screen is resumed. While it is false, stateshow rebroadcasts stateint for
	 * the detail page.
	 */
	private boolean isvivible;
	/**
	 * Retries left for the current read. Messages 1 and 3 spend one each; messages 4 and the
	 * online paths reset it to 2.
	 */
	private int readnum;
	/**
	 * Shared outgoing frame, reassigned by every Datainit call, including the one inside
	 * BeginThread.
	 */
	private byte[] buffer = new byte[256];
	private Intent sendintent = new Intent();
	private  BadgeView badgeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt must run after
		// it, for the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.dalsavo_main);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		R.layout.device_title);
		// Binds every @ViewInject field and its click method. Any use of title, vline or similar
		// fields before this line would find them unset.
		FinalActivity.initInjectedView(this);
		MyApplication.getInstance().addActivity(this);
		mode = MyApplication.getInstance().getMode();
		device = MyApplication.getInstance().getDevice();
		ProgressDialog.newinstance(this).createDialog("Loading...");
		ProgressDialog.newinstance(this).show();
		btnEnabled(true);
		pressenable = false;
		clicktime = 0;
		tiaop = 0;
		guzhang = false;
		// Opened here so that CalClass.saveverson can store version replies.
		db = FinalDb.create(this, "devicedata.db");
		title.setText("变频器");
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		//消除黑框
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override
			public void onDismiss() {
				LayoutParams lp=DalsavoActivity.this.getWindow().getAttributes();  
                lp.alpha=1f;  
                DalsavoActivity.this.getWindow().setAttributes(lp);  
            }
		});
		// Red dot on the more button. It starts hidden, is shown when saveverson reports a new
		// version, and is hidden again when more is pressed.
		badgeView = new BadgeView(this);  
	    badgeView.setTargetView(more);  
	    badgeView.setHeight(15);
	    badgeView.setWidth(15);
	    badgeView.setBackground(10, Color.RED);
	    badgeView.setText("");
		badgeView.setVisibility(View.GONE);
		// Bit 0x20 of the byte built from characters 2–3 of device decides whether the B and C
		// phase voltage and current rows and their dividers show. For example, byte 0x3A gives
		// 0x3A&0x20 = 0x20, so the rows show; 0x1A gives 0, so they are hidden.
		byte data = CalClass.HexString2Bytes(device.substring(2, 4));
		if((data&0x20) == 0x20){
			vline.setVisibility(View.VISIBLE);
			vline1.setVisibility(View.VISIBLE);
			vline2.setVisibility(View.VISIBLE);
			cline.setVisibility(View.VISIBLE);
			cline1.setVisibility(View.VISIBLE);
			cline2.setVisibility(View.VISIBLE);
			re_volb.setVisibility(View.VISIBLE);
			re_volc.setVisibility(View.VISIBLE);
			re_curb.setVisibility(View.VISIBLE);
			re_curc.setVisibility(View.VISIBLE);
		}else if((data&0x20) == 0x00){
			vline.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
			vline2.setVisibility(View.GONE);
			cline.setVisibility(View.GONE);
			cline1.setVisibility(View.GONE);
			cline2.setVisibility(View.GONE);
			re_volb.setVisibility(View.GONE);
			re_volc.setVisibility(View.GONE);
			re_curb.setVisibility(View.GONE);
			re_curc.setVisibility(View.GONE);
		}
		// Runs on the main thread. It turns results and timeouts posted by other threads into view
		// changes.
		myhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case InterfaceThread.LINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("连接超时");
					ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
					break;
				case InterfaceThread.WEBLINK_OVER:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("请求网络超时，读取设备状态失败");
					ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
					break;
				// Starts state polling only when mode is true. strun then reposts itself on this
				// handler.
				case 2:
					if(mode){
						new Thread(strun).start();//初始化显示读取状态反馈
					}
					break;
				// Control read failed: re-send the control read while retries remain.
				case 1:
					if(readnum > 0){
						readnum--;
						dataread((byte)3, ctrldata);
					}else{
						Toast.makeText(DalsavoActivity.this, "读取数据失败，请退出并重新进入",
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Settings read failed: re-send the settings read while retries remain.
				case 3:
					if(readnum > 0){
						readnum--;
						dataread((byte)4, setdata);
					}else{
						Toast.makeText(DalsavoActivity.this, "读取数据失败，请退出并重新进入",
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Settings read succeeded. readnum is reset to 2 for the control read that
				// follows, and the new settings are stored as the panel's history.
				case 4:
					readnum = 2;
					dataread((byte)3, ctrldata);
					slidingLayout.savehis(setdata);
					break;
				case FINISH:
					finish();
					ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
				    break;
				// Control send failed. Bytes 0–3 roll back to ctrlhis and clicktime is cleared,
				// then the shown set point and panel are refreshed from the restored bytes.
				case 5://调频
					Toast.makeText(DalsavoActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
					for(int d=0;d<4;d++){
						ctrldata[d] = ctrlhis[d];
					}
					slidingLayout.ctrlinitime();
					clicktime = 0;
					if(re_tp.getVisibility() == View.VISIBLE)
						tpvalue.setText(new StringBuilder().append(CalClass.chshow(ctrldata[1])).toString());
					slidingLayout.passctrl(ctrldata);
					break;
				// Control send accepted. Bytes 2 and 3 are zeroed before the snapshot into
				// ctrlhis, so a later rollback restores them as 0. pressenable false lets the next
				// press go out without waiting.
				case 6://调频
					ctrldata[2] = 0;
					ctrldata[3] = 0;
					for(int c=0;c<4;c++){
						ctrlhis[c] = ctrldata[c];
					}
					slidingLayout.ctrlinipre();
					pressenable = false;
					if(re_tp.getVisibility() == View.VISIBLE)
					tpvalue.setText(new StringBuilder().append(CalClass.chshow(ctrldata[1])).toString());
					if(slidingLayout.getShow()){
						slidingLayout.passctrl(ctrldata);
					}
					break;
				// Settings write failed: the panel restores its saved history.
				case 7:
					Toast.makeText(DalsavoActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
					slidingLayout.setinitime();
					slidingLayout.rehis();
					break;
				// Settings write succeeded: the current setdata becomes the new history.
				case 8:
					slidingLayout.setinipre();
					slidingLayout.savehis(setdata);
					Toast.makeText(DalsavoActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					break;
				case SEND_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
					ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
					break;
				case OVER_LINK:
					re_web.setVisibility(View.VISIBLE);
					web_text.setText("发起连接超时异常，请退出重新进入");
					ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
					break;
					//web返回数据
				case InterfaceThread.LINK_SUCCESS:
					if(InterfaceThread.getInstance().getnum() == 8){
						String rec=(String) msg.obj;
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
							readnum = 2;
							dataread((byte)4, setdata);
							//发送版本信息请求
							InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
						}
						ProgressDialog.newinstance(DalsavoActivity.this).dismiss();
					}else if(InterfaceThread.getInstance().getnum()==11){
						String rec=(String) msg.obj;
						// Codes -1 to -4 are skipped. Any other reply goes to saveverson, and a
						// true result shows the badge.
						if(!(rec.equals("-1") ||rec.equals("-2") || rec.equals("-3")  || rec.equals("-4"))){
							if(CalClass.saveverson(db, rec, device)){
								//如果存在新的版本，提示
								badgeView.setVisibility(View.VISIBLE);
							}
						}
						
					}
					break;
				}
			}
		};
		// A true mode starts the opening handshake thread. False mode relies on UserService and
		// its broadcasts.
		if(mode){
			bthread = new BeginThread();
			bthread.start();
		}else{
			startService(new Intent(this, UserService.class));
		}
	}

	
	public int[] getstadata(){
		return stateint;
	}
	public byte[] getctrldata(){
		return ctrldata;
	}
	public byte[] getsetdata(){
		return setdata;
	}
	
	public void myclick(View v) {
		switch(v.getId()){
		// Dims the window to 0.6 while the popup is open. The dismiss listener set in onCreate
		// undoes this.
		case R.id.bt_mmore:
			badgeView.setVisibility(View.GONE);
			titlePopup.show(v, deviceonline);
			//增加黑框
			LayoutParams lp=getWindow().getAttributes();  
            lp.alpha=0.6f;  
            getWindow().setAttributes(lp);
			break;
		// Exit path, the same as the back key. In mode it stops polling and both threads and sends
		// a closing frame (function 0x15); otherwise it stops UserService. FINISH is posted after
		// 1 s, so finish runs on the main thread once the close has been sent.
		case R.id.bt_mback:
			if(mode){
				InterfaceThread.getInstance().stopthread();//停止读取状态信息
				myhandler.removeCallbacks(strun);
				if (bthread != null) {
					bthread.interrupt();
					bthread = null;
				}
				if(vthread != null){
					vthread.interrupt();
					vthread = null;
				}
				buffer = CalClass.Datainit(device,(byte) 0x68,
						(byte) 0x04,(byte) 0x15,0,buffer);
				Usersk.getInstance().senddata(buffer,16);
			}else if(DeviceUtils.isServiceRun(this,"service.UserService")){
				stopService(new Intent(this,UserService.class));
			}
			SendThread.getInstance().close();
			ProgressDialog.newinstance(this).createDialog("Loading...");
			ProgressDialog.newinstance(this).show();
			new Thread() {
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
		// Closes the sliding panel and re-enables the buttons it disabled.
		case R.id.frq_hidebg:
			slidingLayout.closeshow();
			btnEnabled(true);
			bluebg.setVisibility(View.GONE);
			slidingLayout.setShow(false);
			break;
		case R.id.frq_cirl1:
			// A control permission of 2 blocks both step buttons. The decrement is refused at or
			// below 20.
			if(MyApplication.getInstance().getCtrlpermit() != 2){//控制权限
				if(ctrldata[1] <= 20){
					Toast.makeText(this, "频率不能小于20Hz", Toast.LENGTH_SHORT).show();
				}else{
					ctrlsend(-1);
				}
			}else{
				Toast.makeText(this, "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.frq_cirr2:
			if(MyApplication.getInstance().getCtrlpermit() != 2){
				// Steps up only while below the limit in setdata[5]. With a limit of 50, a set
				// point of 49 is sent as 50; at 50 the toast shows instead.
				if(ctrldata[1] < setdata[5]){//设置小于上限
					ctrlsend(1);
				}else{
					Toast.makeText(this, "频率不能大于"+CalClass.chshow(setdata[5])+"Hz", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}
	//发送控制数据
	private void ctrlsend(int step){
		if(UserService.userlink){
			// A press is sent only if no earlier send is pending (pressenable false) or
			// CalClass.timeover accepts clicktime; otherwise it is refused. Nothing is sent while
			// UserService.userlink is false. The set point moves by step only when it is sent.
			if(CalClass.timeover(clicktime) || !pressenable){
				ctrldata[1]+=step;
				buffer = CalClass.Datainit(device,(byte) 0x61,
						(byte) 0x04,(byte) 0x03,4,ctrldata);
				SendThread.getInstance().ctrlthread(buffer,20,2);
				pressenable = true;
				clicktime = System.currentTimeMillis();
			}else{
				Toast.makeText(DalsavoActivity.this, "操作过于频繁，请稍后再试。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Maps the tapped row to a stateint index: 0 frequency, 1–3 voltages, 4–6 currents, 7 pressure
	 * and 8 flow. It then opens Frqstate with that index and its current value; an unmatched id
	 * keeps index 0.
	 */
	public void btnClick(View v) {
		int num=0;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch(v.getId()){
		case R.id.frq_refrq:
			num=0;
			break;
		case R.id.frq_revola:
			num=1;
			break;
		case R.id.frq_revolb:
			num=2;
			break;
		case R.id.frq_revolc:
			num=3;
			break;
		case R.id.frq_recura:
			num=4;
			break;
		case R.id.frq_recurb:
			num=5;
			break;
		case R.id.frq_recurc:
			num=6;
			break;
		case R.id.frq_repre:
			num=7;
			break;
		case R.id.frq_reflow:
			num=8;
			break;
		}
		// With isvivible false, stateshow keeps broadcasting fresh readings to the opened page
		// until onResume sets it back to true.
		isvivible = false;//进入新页面，实时反馈停止
		keepreceiver = true;
		bundle.putInt("num", num);
		bundle.putInt("value", stateint[num]);
		intent.putExtras(bundle);
		intent.setClass(this, Frqstate.class);
		startActivity(intent);
	}
	/**
	 * len comes from datalen, so the copy stays inside both arrays. The decoding always reads
	 * statedata up to index 31, so bytes past len keep values from earlier frames.
	 */
	private void statecal(byte[] data,int len){
		for(int j=0;j<len;j++)
			statedata[j] = data[j+14];
		stateint[0] = CalClass.chshow(statedata[1]);
		// Pairs are low byte first. If chshow gives 124 and 1, the value is 124 + (1<<8) = 380.
		stateint[1] = CalClass.chshow(statedata[2])+((CalClass.chshow(statedata[3])<<8)&0xFF00);
		stateint[2] = CalClass.chshow(statedata[4])+((CalClass.chshow(statedata[5])<<8)&0xFF00);
		stateint[3] = CalClass.chshow(statedata[6])+((CalClass.chshow(statedata[7])<<8)&0xFF00);
		stateint[4] = CalClass.chshow(statedata[8])+((CalClass.chshow(statedata[9])<<8)&0xFF00);
		stateint[5] = CalClass.chshow(statedata[10])+((CalClass.chshow(statedata[11])<<8)&0xFF00);
		stateint[6] = CalClass.chshow(statedata[12])+((CalClass.chshow(statedata[13])<<8)&0xFF00);
		stateint[7] = CalClass.chshow(statedata[14]);
		stateint[8] = CalClass.chshow(statedata[15])+((CalClass.chshow(statedata[16])<<8)&0xFF00);
		stateint[9] = CalClass.chshow(statedata[17]);
		stateint[10] = CalClass.chshow(statedata[18])+((CalClass.chshow(statedata[19])<<8)&0xFF00);
		// Fills stateint 11 to 16 from byte pairs 20/21 through 30/31.
		for(int i=0;i<6;i++){
			stateint[i+11] = CalClass.chshow(statedata[2*i+20])+((CalClass.chshow(statedata[2*i+21])<<8)&0xFF00);
		}
		stateshow();
	}
	
	private void stateshow(){
		// Sends stateint as ".broadcaststate" only while another page is in front.
		if(!isvivible){//实时反馈
			sendintent.putExtra("allstate", stateint);
			sendintent.setAction(".broadcaststate");
			sendBroadcast(sendintent);
		}
		//初始化调频
		if(setdata[4] == 0){//工频
			re_tp.setVisibility(View.GONE);
			tpname.setVisibility(View.GONE);
			if(tiaop == 0){
				tiaop = 1;//设置为调频
			}
		}else if(setdata[4] == 1){//调频
			re_tp.setVisibility(View.VISIBLE);
			tpname.setVisibility(View.VISIBLE);
			// Coming from power frequency (tiaop 1), the set point is reset to 20 and sent with
			// step 0, then tiaop returns to 0 so this happens once per switch.
			if(tiaop == 1){//工频设置为调频
				ctrldata[1] = 20;
				ctrlsend(0);
			}else if(tiaop == 0){
				tpvalue.setText(new StringBuilder().append(CalClass.chshow(ctrldata[1])).toString());
			}
			if(tiaop == 1){
				tiaop = 0;
			}
		}
		//设备工作状态
		switch(statedata[0]){
		case 0:macstate.setText("休眠中");break;
		case 1:macstate.setText("停止");break;
		case 2:macstate.setText("启动中");break;
		case 3:macstate.setText("正在加速");break;
		case 4:macstate.setText("运行");break;
		case 5:macstate.setText("正在减速");break;
		case 6:macstate.setText("减速停车中");break;
		case 7:break;
		default:macstate.setText("未知");break;
		}
		dalsavo_value.setText(new StringBuilder().append(stateint[0]).append("Hz").toString());
		voltage_valuea.setText(new StringBuilder().append(stateint[1]).append("V").toString());
		voltage_valueb.setText(new StringBuilder().append(stateint[2]).append("V").toString());
		voltage_valuec.setText(new StringBuilder().append(stateint[3]).append("V").toString());
		// Values are in tenths. For example, stateint[4] = 123 shows as "12.3A".
		current_valuea.setText(new StringBuilder().append(stateint[4]/10).append(".").append(stateint[4]%10).append("A").toString());
		current_valueb.setText(new StringBuilder().append(stateint[5]/10).append(".").append(stateint[5]%10).append("A").toString());
		current_valuec.setText(new StringBuilder().append(stateint[6]/10).append(".").append(stateint[6]%10).append("A").toString());
		fluence_value.setText(new StringBuilder().append(stateint[8]/10).append(".").append(stateint[8]%10).append("L/Min").toString());
		press_value.setText(new StringBuilder().append(stateint[7]/10).append(".").append(stateint[7]%10).append("Bar").toString());
		// Only single-bit codes from 0x01 to 0x200 raise the alert; combined bits such as 0x03 do
		// not. A new dialog is built only when none is showing.
		if((stateint[10] == 0x01 || stateint[10] == 0x02 || stateint[10] == 0x04 || stateint[10] == 0x08 || 
				stateint[10] == 0x10 || stateint[10] == 0x20 || stateint[10] == 0x40 || stateint[10] == 0x80 ||
				stateint[10] == 0x100 || stateint[10] == 0x200) && !guzhang){
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			r.play();
			guzhang = true;
			if(faultDialog == null || !faultDialog.isShowing()){
				faultDialog = new TextsureDialog(this);
				faultDialog.setText("提示", "当前设备存在故障，请点击故障按钮查看！");
				faultDialog.setOnPositiveListener("确定", new View.OnClickListener() {
					public void onClick(View view) {
						faultDialog.dismiss();
					}
				});
				faultDialog.setCancelable(false);
				faultDialog.show();
			}
		}else if(stateint[10] == 0x00 && guzhang){
			guzhang = false;
		}
		//动态
		if(slidingLayout.getShow()){
			slidingLayout.passstate(stateint);
		}
	}
	
	/**
	 * Points InterfaceThread and SendThread at this handler again when the screen returns, and
	 * stops the broadcasting used by the detail page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mode){
			InterfaceThread.getInstance().setinit(myhandler);
		}
		SendThread.getInstance().sethandler(myhandler);
		isvivible = true;
	}
	
	/**
	 * Toggles the rows and title buttons together.
	 */
	public void btnEnabled(boolean enabled) {
		re_frq.setEnabled(enabled);
		re_cura.setEnabled(enabled);
		re_curb.setEnabled(enabled);
		re_curc.setEnabled(enabled);
		re_flow.setEnabled(enabled);
		re_vola.setEnabled(enabled);
		re_volb.setEnabled(enabled);
		re_volc.setEnabled(enabled);
		re_pre.setEnabled(enabled);
		back.setEnabled(enabled);
		more.setEnabled(enabled);
	}
	//读取控制数据(3)或设置数据(4)
	private void dataread(byte fun,byte[] data) {
		if(mode){
			buffer = CalClass.Datainit(device,(byte) 0x68,
					(byte) 0x01,fun,0,data);
		}else{
			buffer = CalClass.Datainit(device,(byte) 0x61,
					(byte) 0x01,fun,0,data);
		}
		if(fun == (byte)3){
			SendThread.getInstance().ctrlthread(buffer,16,1);
		}else if(fun == (byte)4){
			SendThread.getInstance().setthread(buffer,16,1);
		}
	}
	
	/**
	 * While userlink holds, sends a state read (function 2) every 5 s. It reposts only after a
	 * successful send, so one failed send ends polling until message 2 starts it again.
	 */
	private Runnable strun = new Runnable(){
		@Override
		public void run() {
			if(UserService.userlink){
				buffer = CalClass.Datainit(device,(byte) 0x68,
						(byte) 0x01,(byte) 0x02, 0,statedata);
				if(Usersk.getInstance().senddata(buffer, 16)){
					myhandler.postDelayed(strun,5000);
				}
			}else{
				myhandler.removeCallbacks(strun);
			}
		}
	};
	/**
	 * Opening handshake run when mode is true. It is interrupted on exit so no late message
	 * arrives.
	 */
	private class BeginThread extends Thread{
		public void run() {
			// If the opening frame cannot be sent, SEND_LINK is posted. Otherwise the thread waits 5 s.
			// Broadcast flag 1 clears beginlink, so OVER_LINK is posted only when no reply came. An
			// interrupt ends the thread without posting anything.
			buffer = CalClass.Datainit(device,(byte) 0x68,
					(byte) 0x04,(byte) 0x09,0,buffer);
			beginlink = true;
			if (!Usersk.getInstance().senddata(buffer,16)) {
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
		};
	}
	
	/**
	 * Started after login byte 0x01. It asks for version details 6 s later; an interrupt during
	 * the wait skips the request.
	 */
	private class Verthread extends Thread{
		public void run() {
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				return;
			}
			InterfaceThread.getInstance().getdeverson("GetDeviceVerson");//查询软件版本信息
		};
	}
	
	/**
	 * Same cleanup as the exit path but without the closing frame or delay. super.onDestroy runs
	 * last.
	 */
	protected void onDestroy() {
		if(mode){
			InterfaceThread.getInstance().stopthread();//停止读取状态信息
			myhandler.removeCallbacks(strun);
			if (bthread != null) {
				bthread.interrupt();
				bthread = null;
			}
			if(vthread != null){
				vthread.interrupt();
				vthread = null;
			}
		}else if(DeviceUtils.isServiceRun(this,"service.UserService")){
			stopService(new Intent(this,UserService.class));
		}
		SendThread.getInstance().close();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key first closes an open sliding panel and consumes the key. Otherwise it
			// follows the same exit sequence as the back button.
			if(slidingLayout.getShow()){
				slidingLayout.closeshow();
				btnEnabled(true);
				bluebg.setVisibility(View.GONE);
				slidingLayout.setShow(false);
				return true;
			}
			if(mode){
				InterfaceThread.getInstance().stopthread();//停止读取状态信息
				myhandler.removeCallbacks(strun);
				if (bthread != null) {
					bthread.interrupt();
					bthread = null;
				}
				if(vthread != null){
					vthread.interrupt();
					vthread = null;
				}
				buffer = CalClass.Datainit(device,(byte) 0x68,
						(byte) 0x04,(byte) 0x15,0,buffer);
				Usersk.getInstance().senddata(buffer,16);
			}else if(DeviceUtils.isServiceRun(this,"service.UserService")){
				stopService(new Intent(this,UserService.class));
			}
			SendThread.getInstance().close();
			ProgressDialog.newinstance(this).createDialog("Loading...");
			ProgressDialog.newinstance(this).show();
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				};
			}.start();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dispatches on receiveflag. A missing key reads as 0 from Bundle.getInt, so it is handled as
	 * a connection failure.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		Bundle bundle = null;
		bundle = intent.getExtras();
		int receiveFlag = bundle.getInt("receiveflag");
		byte[] buffer;
		int len = 0;
		switch (receiveFlag) {
		case 0:
			re_web.setVisibility(View.VISIBLE);
			if(mode){
				web_text.setText("连接异常，请检查网络状态");
			}else{
				web_text.setText("连接失败，请检查手机WIFI是否已连上设备");
			}
			ProgressDialog.newinstance(this).dismiss();
			break;
		// Connected. In mode, clearing beginlink stops BeginThread from reporting a timeout;
		// otherwise the settings read starts directly.
		case 1:
			re_web.setVisibility(View.GONE);
			if(mode){
				beginlink = false;
				InterfaceThread.getInstance().getdevice("GetDeviceInform");
			}else{
				ProgressDialog.newinstance(this).dismiss();
				readnum = 2;
				dataread((byte)4, setdata);
			}
			break;
		case 4:
			buffer = bundle.getByteArray("buffer");
			len = datalen(buffer, statedata.length);
			statecal(buffer, len);
			break;
		case 5:
			buffer = bundle.getByteArray("buffer");
			len = datalen(buffer, ctrldata.length);
			for(int j=0;j<len;j++)
				ctrldata[j] = buffer[j+14];
			if(slidingLayout.getShow()){
				slidingLayout.passctrl(ctrldata);
			}
			break;
		case 6:
			buffer = bundle.getByteArray("buffer");
			len = datalen(buffer, setdata.length);
			for(int j=0;j<len;j++)
				setdata[j] = buffer[j+14];
			if(slidingLayout.getShow()){
				slidingLayout.passset(setdata);
			}
			break;
		// Login reply. It counts only when the frame's bytes 1–7 match device and the declared
		// length is 1; byte 14 then gives online 0x01 or offline 0x02.
		case 7:
			buffer = bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			if((device.equals(CalClass.bytesToHexString(buffer, 1, 7)))&&(len == 1)){
				if(buffer[14] == (byte)0x01){
					readnum = 2;
					dataread((byte)4, setdata);
					re_web.setVisibility(View.GONE);
					deviceonline = true;
					vthread = new Verthread();//登陆以后在去读取设备信息
					vthread.start();
				}else if(buffer[14] == (byte)0x02){
					re_web.setVisibility(View.VISIBLE);
					deviceonline = false;
					myhandler.removeCallbacks(strun);
					web_text.setText("设备不在线，请检查设备。");
				}
			}
			break;
		case 8:
			this.startService(new Intent(this, UserService.class));
			break;
		case 9:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
		case 10:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发起连接超时异常，请检查设备号是否一致");
			ProgressDialog.newinstance(this).dismiss();
			break;
		}
	}
	
	//数据长度，限制在接收数组与目标数组范围内
	private static int datalen(byte[] buffer, int max) {
		if (buffer == null || buffer.length < 14) {
			return 0;
		}
		int len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
		return Math.max(0, Math.min(len, Math.min(max, buffer.length - 14)));
	}
	
	/**
	 * Starts UserService when the network returns and stops it when the network is lost, each only
	 * if its running state needs the change.
	 */
	@Override
	public void onReceiveWebstate(boolean webflag) {
		if(webflag && !DeviceUtils.isServiceRun(this,"service.UserService")){
			re_web.setVisibility(View.GONE);
			this.startService(new Intent(this, UserService.class));
		}else if(!webflag && DeviceUtils.isServiceRun(this,"service.UserService")){
			web_text.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
			stopService(new Intent(this,UserService.class));
		}
	}
	
	/**
	 * flag 0 copies four bytes into ctrldata, flag 1 copies eleven into setdata, and flag 2
	 * redraws the readings. data must hold at least that many bytes.
	 */
	@Override
	public void transport(int flag,byte[] data) {
		if(flag == 0){//调试接收数据
			for(int c=0;c<4;c++){
				ctrldata[c] = data[c];
			}
		}else if(flag == 1){//设置接收数据
			for(int c=0;c<11;c++){
				setdata[c] = data[c];
			}
		}else if(flag == 2){//初始化反馈显示
			stateshow();
		}
	}
}
