/*
 * Shows the live status of a pump controller with one or two pumps, and keeps control and set
 * values for a sliding panel. When mode is true a BeginThread opens the link through Usersk and
 * InterfaceThread. Otherwise UserService is started directly. Results arrive as broadcasts keyed
 * by "receiveflag" and as myhandler messages. Status frames are copied into statedata, decoded
 * into stateint, shown, and broadcast while another screen is on top. A Runnable repeats the
 * status request every 3.5 seconds while UserService.userlink holds. A set-value read is followed
 * by a control-value read, each with a retry budget. The exit paths stop the workers, close
 * SendThread and finish after a one-second pause.
 */
package belrevan;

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

public class BelrevanActivity extends BaseActivity implements PubInterface {

	/**********UI Part***********/
	
	@ViewInject(click = "myclick", id = R.id.bt_mback)
	ImageButton back;
	@ViewInject(click = "myclick", id = R.id.bt_mmore)
	ImageButton more;
	@ViewInject(id = R.id.device_etitle)
	TextView title;
	//状态显示页控件
	@ViewInject(id = R.id.pump_volvalue)
	TextView voltage_value;
	@ViewInject(id = R.id.pump_curvalue)
	TextView current_value;
	@ViewInject(id = R.id.pump_prevalue)
	TextView press_value;
	@ViewInject(id = R.id.pump_tempvalue)
	TextView temp_value;
	@ViewInject(id = R.id.pump_dwater)
	TextView dwater;
	@ViewInject(id = R.id.pump_uwater)
	TextView uwater;
	@ViewInject(id = R.id.pump_sliding)
	Pumpfrag slidingLayout;
	@ViewInject(click = "btnClick", id = R.id.pump_revol)
	RelativeLayout re_vol;
	@ViewInject(click = "btnClick", id = R.id.pump_recur)
	RelativeLayout re_cur;
	@ViewInject(click = "btnClick", id = R.id.pump_repre)
	RelativeLayout re_pre;
	@ViewInject(click = "btnClick", id = R.id.pump_retemp)
	RelativeLayout re_temp;
	@ViewInject(click = "myclick", id = R.id.pump_hidebg)
	TextView bluebg;
	@ViewInject(id = R.id.pumpmain_noweb)
	RelativeLayout re_web;
	@ViewInject(id = R.id.pumpmain_webtext)
	TextView web_text;
	@ViewInject(id = R.id.pump_amac)
	TextView astate;
	@ViewInject(id = R.id.pump_bmac)
	TextView bstate;
	@ViewInject(id = R.id.pump_rebmac)
	RelativeLayout re_bmac;
	
	
	/*************Message Flags Parts**************/

	private final int FINISH=20;
	/**
	 * BeginThread posts SEND_LINK when its opening send fails and OVER_LINK when no answer clears
	 * beginlink within five seconds. The exit paths post FINISH after their one-second delay.
	 */
	private final int SEND_LINK=30;
	private final int OVER_LINK=31;

	/************Data Part*************/
	
	//界面初始化的变量
	private boolean mode;
	/**
	 * Characters 2 to 4 of this id are parsed as a hex byte in onCreate to pick the one-pump or
	 * two-pump layout. Case 7 of onReceiveBroadcast compares the id with the hex string of
	 * incoming frames.
	 */
	private String device;
	
	//发起连接后是否仍在等待应答
	private boolean beginlink;
	
	//状态数据、设置数据和控制值
	private byte[] statedata=new byte[256];
	/**
	 * Each received payload starts at offset 14 of its frame and is copied into one of these
	 * arrays. transport writes the first 6 bytes of ctrldata or the first 39 of setdata. The
	 * getters hand out these same arrays, so the panel and this activity share one copy.
	 */
	private byte[] ctrldata=new byte[256];
	private byte[] setdata=new byte[256];
	
	//缓存数据
	private byte[] buffer=new byte[256];
	/**
	 * Holds the first six control bytes as of the last successful control (message 6). Message 5
	 * copies them back into ctrldata after a failed control, so the panel reverts to the confirmed
	 * values.
	 */
	private byte[] hisvalue=new byte[256];
	
	//发给SendThread类处理的Intent
	private Intent sendintent=new Intent();

	//读取数据剩余重试次数
	private int readnum;
	
	//发起连接的线程变量
	BeginThread bthread;
	//读取服务器版本号的线程变量
	Verthread vthread;
	//判断当前界面是否可视
	private boolean isvivible;
	//判断设备是否在线
	private boolean deviceonline=false;
	//取数据库指针
	private FinalDb db;
	//消息处理
	private Handler myhandler;
	
	/****************气泡和提示框********************/

	private TextsureDialog faultDialog = null;
	//通知栏显示故障
	private boolean guzhang;
	/**
	 * A red dot on the more button. It becomes visible when CalClass.saveverson returns true for a
	 * version reply, and it is hidden again when more is tapped.
	 */
	private BadgeView badgeView;
	private TitlePopup titlePopup;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Android needs window features requested before setContentView, and the custom title
		// layout can only be set after both calls.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.belrevan_main);
		//设置标题栏资源
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.device_title);
		//初始化注入的控件
		FinalActivity.initInjectedView(this);
		//添加Activity到List队列
		MyApplication.getInstance().addActivity(this);
		//初始化变量(模式和设备号)	
		mode=MyApplication.getInstance().getMode();
		device=MyApplication.getInstance().getDevice();
		/**************变量初始化**************************/
		ProgressDialog.newinstance(BelrevanActivity.this).createDialog("Loading...");
		// The dialog stays up until a link result, a failure message or an online reply dismisses
		// it.
		ProgressDialog.newinstance(BelrevanActivity.this).show();
		db = FinalDb.create(this, "devicedata.db");
		//读设备号得到一控一还是一控二
		byte dat=CalClass.HexString2Bytes(MyApplication.getInstance().getDevice().substring(2, 4));
		// Bit 0x02 is tested first, so a byte such as 0x03 selects the two-pump title. If neither
		// bit is set, the title and the second-pump row keep their layout defaults.
		if((dat&0x02)==0x02)
		{
			title.setText("一控二水泵控制器");
			re_bmac.setVisibility(View.VISIBLE);
		}
		else if((dat&0x01)==0x01)
		{
			title.setText("一控一水泵控制器");
			re_bmac.setVisibility(View.GONE);
		}
		btnEnabled(true);
		/******************气泡Popup功能*********************/
		//Popup Activity width=-2,height=-2
		titlePopup=new TitlePopup(this,-2,-2);
		//添加关闭回调，恢复背景亮度
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Undoes the 0.6 alpha dimming applied when the popup is opened from the more button.
			public void onDismiss() {
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1f;		
				getWindow().setAttributes(lp);	
			}

		});
		/************添加红点****************/
		badgeView=new BadgeView(this);
		badgeView.setTargetView(more);
		badgeView.setHeight(15);
		badgeView.setWidth(15);
		badgeView.setBackground(10, Color.RED);
		badgeView.setText("");
		badgeView.setVisibility(View.GONE);
		//故障通知Flag
		guzhang=false;
		/******************判断是否模拟**********************/
        /********Handler-Message对象********/
        myhandler=new Handler(){
		    	//重写Handle方法(实现多线程通信的关键)
				@Override
				public void handleMessage(Message msg) {
					// The handler is created on the main thread, so every case runs on the UI
					// thread even when posted from workers. Codes 1 and 3 repeat a control or set
					// read while readnum is above zero. readnum is reset to 2 before each read
					// chain, so a chain gets two retries: 2 becomes 1, then 0, then the failure
					// toast appears.
					switch (msg.what) {
					case 1:																//重新读取控制值
						if(readnum>0)
						{
							readnum--;
							dataread((byte)0x03,ctrldata);
						}
						else
							Toast.makeText(BelrevanActivity.this,"读取数据失败，请退出并重新进入", Toast.LENGTH_SHORT).show();
						break;
					case 3:																//重新读取设置值
						if(readnum>0)
						{
							readnum--;
							dataread((byte)0x04,setdata);
						}
						else
							Toast.makeText(BelrevanActivity.this,"读取数据失败，请退出并重新进入", Toast.LENGTH_SHORT).show();
						break;
					case 4:																//存储历史指针并读取控制值
						// The set read is done, so the retry budget is renewed and the control
						// read starts. The set values just read are stored as the panel's history.
						readnum=2;
						dataread((byte)0x03,ctrldata);
						slidingLayout.savehis(setdata);
						break;
					case 5:																//控制失败使用控制值刷新指针
						Toast.makeText(BelrevanActivity.this,"操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
						// Only the six tracked bytes are restored. ctrlinitime and passctrl then
						// redraw the panel from the reverted values.
						for(int d=0;d<6;d++)
							ctrldata[d]=hisvalue[d];
						slidingLayout.ctrlinitime();
						if(slidingLayout.getShow())
							slidingLayout.passctrl(ctrldata);
						break;
					case 6:																//控制成功后将手动值清0
						// Byte 5 is zeroed before the snapshot, so hisvalue never keeps a nonzero
						// byte 5 from a successful control.
						ctrldata[5]=0;
						for(int c=0;c<6;c++)
							hisvalue[c]=ctrldata[c];
						slidingLayout.ctrlinipre();
						if(slidingLayout.getShow())
							slidingLayout.passctrl(ctrldata);
						break;
					case 7:																//设置失败使用设置值刷新指针
						Toast.makeText(BelrevanActivity.this,"操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
						slidingLayout.setinitime();
						slidingLayout.rehis();
						break;
					case 8:																//存储历史指针
						slidingLayout.setinipre();
						slidingLayout.savehis(setdata);
						Toast.makeText(BelrevanActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
						break;
					case FINISH:
						finish();
						ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						break;
					case SEND_LINK:
						re_web.setVisibility(View.VISIBLE);
						web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
						ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						break;
					case OVER_LINK:
						re_web.setVisibility(View.VISIBLE);
						web_text.setText("发起连接超时异常，请退出重新进入");
						ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						break;
					/********************各线程判断和操作*******************/
					case InterfaceThread.LINK_OVER:
						re_web.setVisibility(View.VISIBLE);
						web_text.setText("连接超时");
						ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						break;
					case InterfaceThread.WEBLINK_OVER:
						re_web.setVisibility(View.VISIBLE);
						web_text.setText("请求网络超时，读取设备状态失败");
						ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						break;
					/******************************接口线程返回*****************************/
					case InterfaceThread.LINK_SUCCESS:
						// A reply of "1" marks the device online, starts the set-value read chain
						// and asks for the server version at once. A reply of "-4" leaves
						// deviceonline as it was. Any reply dismisses the progress dialog.
						if(InterfaceThread.getInstance().getnum()==8)
						{
							String rec=(String)msg.obj;
							if(rec.equals("2"))															//设备不在线
							{
								re_web.setVisibility(View.VISIBLE);
								web_text.setText("设备不在线，请检查设备");
								deviceonline=false;
							}
							else if(rec.equals("-4"))
							{
								re_web.setVisibility(View.VISIBLE);
								web_text.setText("该设备没有绑定您的账号，请返回上一级刷新设备");
							}
							else if(rec.equals("1"))
							{
								re_web.setVisibility(View.GONE);
								deviceonline=true;
								readnum=2;
								dataread((byte)0x04,setdata);
								//判断是否存在服务器新版本
								InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
							}
							ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
						}
						else if(InterfaceThread.getInstance().getnum()==11)
						{
							String rec=(String)msg.obj;
							// Any reply except the four negative codes is handed to saveverson.
							// The badge appears only when that call returns true.
							if(!rec.equals("-1")&&!rec.equals("-2")&&!rec.equals("-3")&&!rec.equals("-4"))
							{
								if(CalClass.saveverson(db,rec,device))
								{
									badgeView.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
					}
				}
		    };
		// The handler is assigned before BeginThread starts, because the thread posts to it.
		if(mode)
		{
			//发起连接
			bthread=new BeginThread();
			bthread.start();
		}
		else 	
		{
			startService(new Intent(BelrevanActivity.this,UserService.class));
		}
	}
	//用于返回个界面控制值和设置值
	public byte[] getstadata()
	{
		// Returns the live array, not a copy, so callers see later updates and their writes change
		// this activity's data.
		return statedata;
	}
	public byte[] getctrldata()
	{
		return ctrldata;
	}
	public byte[] getsetdata()
	{
		return setdata;
	}
	// 自定义控件点击事件touch
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.bt_mback:
			//退出并取消服务
			if(mode)
			{
				// Stops the link thread and the status polling, and interrupts both workers. An
				// interrupted BeginThread returns without posting OVER_LINK, and an interrupted
				// Verthread skips its query. A final frame is then sent once and its result
				// ignored.
				InterfaceThread.getInstance().stopthread();
				myhandler.removeCallbacks(strun);
				if(bthread!=null)
				{
					bthread.interrupt();
					bthread=null;
				}
				if(vthread!=null)
				{
					vthread.interrupt();
					vthread=null;
				}
				buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
				Usersk.getInstance().senddata(buffer,16);
			}
			else
			{
				if(DeviceUtils.isServiceRun(this,"service.UserService"))
					stopService(new Intent(BelrevanActivity.this,UserService.class));
			}
			SendThread.getInstance().close();
			ProgressDialog.newinstance(BelrevanActivity.this).createDialog("Loading...");
			ProgressDialog.newinstance(BelrevanActivity.this).show();
			// The FINISH message goes through myhandler so that finish and the dialog dismissal
			// run on the UI thread after the one-second pause.
			new Thread()
			{
				public void run()
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.obtainMessage(FINISH).sendToTarget();
				}
			}.start();
			break;
		case R.id.bt_mmore:
			badgeView.setVisibility(View.GONE);
			// The popup receives deviceonline, and the window is dimmed until onDismiss restores
			// it.
			titlePopup.show(v,deviceonline);	
			//背景变暗
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.alpha=0.6f;		
			getWindow().setAttributes(lp);	
			break;
		case R.id.pump_hidebg:
			// Same steps as closing the panel with the back key: the panel is hidden, the buttons
			// are enabled again and the cover view is removed.
			slidingLayout.closeshow();
			btnEnabled(true);
			bluebg.setVisibility(View.GONE);
			slidingLayout.setShow(false);
			break;
		default:
			break;
		}
	}
	
	// 自定义控件点击事件click
	public void btnClick(View v) {
		// flag indexes stateint: 0 voltage, 1 current, 2 pressure, 3 temperature. An unmatched id
		// keeps 0.
		int flag = 0;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.pump_revol:
				flag = 0;
				break;
			case R.id.pump_recur:
				flag = 1;
	 			break;
			case R.id.pump_repre:
				flag = 2;
				break;
			case R.id.pump_retemp:
				flag = 3;
				break;
		}
		// Clearing isvivible makes stateshow broadcast every status update to Pumpstate while it
		// is on top. onResume sets the flag again.
		isvivible=false;
		keepreceiver=true;
		bundle.putInt("num", flag);
		bundle.putInt("value", stateint[flag]);
		intent.putExtras(bundle);
		intent.setClass(this, Pumpstate.class);
		startActivity(intent);
	}

	/*************用于处理状态显示和分发********************/

	//输入一个需要处理的数组和长度
	private int[] stateint=new int[256];
	private void statecal(byte[] data,int len)
	{
		// The first len payload bytes of the frame are copied, starting at offset 14. Each
		// multi-byte value is assembled least significant byte first from CalClass.chshow results,
		// with each shifted part masked to its byte lane. Offsets 14, 17 and 20 are skipped here
		// because stateshow reads them as fault bytes.
		for (int j = 0; j < len; j++) 
			statedata[j] = data[j+14];
		//数据处理
		stateint[0] = CalClass.chshow(statedata[2])+((CalClass.chshow(statedata[3])<<8)&0xFF00)+((CalClass.chshow(statedata[4])<<16)&0xFF0000)
				+((CalClass.chshow(statedata[5])<<24)&0xFF000000); //电压
		stateint[1] = CalClass.chshow(statedata[6])+((CalClass.chshow(statedata[7])<<8)&0xFF00)+((CalClass.chshow(statedata[8])<<16)&0xFF0000)
				+((CalClass.chshow(statedata[9])<<24)&0xFF000000);//电流
		stateint[2] = CalClass.chshow(statedata[10])+((CalClass.chshow(statedata[11])<<8)&0xFF00); //管网压力
		stateint[3] = CalClass.chshow(statedata[12])+((CalClass.chshow(statedata[13])<<8)&0xFF00); //温度
		stateint[4] = CalClass.chshow(statedata[15])+((CalClass.chshow(statedata[16])<<8)&0xFF00); //B级压力
		stateint[5] = CalClass.chshow(statedata[18])+((CalClass.chshow(statedata[19])<<8)&0xFF00); //B级电流
		stateint[6] = CalClass.chshow(statedata[21])+((CalClass.chshow(statedata[22])<<8)&0xFF00); //转速
		stateshow();
	}
	//显示状态
	private void stateshow() {
		// While another screen is on top, the whole stateint array is broadcast with the
		// ".broadcaststate" action.
		if(!isvivible)
		{
			//如果本页面不可视，则实时更新状态信息
			sendintent.putExtra("allstate", stateint);
			sendintent.setAction(".broadcaststate");
			sendBroadcast(sendintent);
		}
		// Values other than 0x11 and 0x00 leave the previous text in place.
		if(statedata[0]==0x11)
			astate.setText("运行");
		else if(statedata[0]==0x00)
			astate.setText("停止");
		if(statedata[1]==0x11)
			bstate.setText("运行");
		else if(statedata[1]==0x00)
			bstate.setText("停止");
		voltage_value.setText(stateint[0]+"V");
		// Current and pressure are in tenths. For example, stateint[1] = 123 shows "12.3A". The
		// special values 1111 and 222 skip the usual unit formatting.
		current_value.setText(stateint[1]/10+"."+stateint[1]%10+"A");
		if(stateint[2]==1111)
			press_value.setText("111");
		else
			press_value.setText(stateint[2]/10+"."+stateint[2]%10+"Bar");
		if(stateint[3]==222)
			temp_value.setText(stateint[3]+"");
		else
			temp_value.setText(stateint[3]+"°C");
		switch(statedata[23])
		{
		// The labels are cast because 0x88 and the other values above 0x7F lie outside the signed
		// byte range of statedata. Any unlisted code leaves the text unchanged.
		case (byte) 0x88:
			dwater.setText("--");
			break;
		case (byte) 0x11:
			dwater.setText("缺水");
			break;
		case (byte) 0x22	:
			dwater.setText("低");
			break;
		case (byte) 0x33	:
			dwater.setText("中");
			break;
		case (byte) 0x44	:
			dwater.setText("高");
			break;
		case (byte) 0x55	:
			dwater.setText("水满");
			break;
		case (byte) 0x66	:
			dwater.setText("溢水");
			break;
		case (byte) 0x77	:
			dwater.setText("失灵");
			break;
		default:
			break;
		}
		switch(statedata[24])
		{
		case (byte) 0x88:
			uwater.setText("--");
			break;
		case (byte) 0x11:
			uwater.setText("缺水");
			break;
		case (byte) 0x22	:
			uwater.setText("低");
			break;
		case (byte) 0x33	:
			uwater.setText("中");
			break;
		case (byte) 0x44	:
			uwater.setText("高");
			break;
		case (byte) 0x55	:
			uwater.setText("水满");
			break;
		case (byte) 0x66	:
			uwater.setText("溢水");
			break;
		case (byte) 0x77	:
			uwater.setText("失灵");
			break;
		default:
			break;
		}
		//掉闸或缺相会声音报警
		if((statedata[14]!=0x00||statedata[17]!=0x00||statedata[20]!=0x00)&&!guzhang)
		{
			// The alarm and dialog fire once per fault episode. guzhang is set on the first
			// nonzero fault byte and cleared only when all three bytes read zero again, so a
			// lasting fault does not replay the sound on every poll. A new dialog is built only if
			// none is showing.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        Ringtone r = RingtoneManager.getRingtone(this, notification);
	        r.play();
			guzhang=true;
			if(faultDialog == null || !faultDialog.isShowing())
			{
				faultDialog = new TextsureDialog(this);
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
		}
		else if(statedata[14]==0x00&&statedata[17]==0x00&&statedata[20]==0x00&&guzhang)
			guzhang=false;
		//如果滑动展示页存在，则刷新状态
		if(slidingLayout.getShow())
			slidingLayout.passstate(statedata);
	}
	
	 //设置Handler并标记界面可视	
   	@Override
   	protected void onResume() {
   		// The handler is registered again on each resume, so replies from the shared
   		// InterfaceThread and SendThread come back here after Pumpstate returns.
   		super.onResume();
   		if(mode)	
   			InterfaceThread.getInstance().setinit(myhandler);
   		SendThread.getInstance().sethandler(myhandler);
   		isvivible=true;
   	}
   	//实时更新状态值
	private Runnable strun=new Runnable() {  
        @Override  
        public void run() {
        	// The first run comes from new Thread(strun) in case 1 of onReceiveBroadcast. Later
        	// runs are posted to myhandler and so run on the UI thread. A failed send is not
        	// rescheduled, which ends the polling.
        	if(UserService.userlink)
        	{
	        	if(mode)
	        		buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x01, (byte)0x02, 0, statedata);
	        	else
	        		buffer=CalClass.Datainit(device,(byte)0x61, (byte)0x01, (byte)0x02, 0, statedata);
	        	if(Usersk.getInstance().senddata(buffer,16))
	        		myhandler.postDelayed(strun, 3500);
        	}
        	else
        		myhandler.removeCallbacks(strun);
        }  
    };
    //设置常用按钮是否可用
    public void btnEnabled(boolean bool){
		// Disables the buttons and parameter rows while the panel is open. The back and more
		// buttons are included, so taps on them are ignored during that time.
		re_temp.setEnabled(bool);
		re_cur.setEnabled(bool);
		re_vol.setEnabled(bool);
		re_pre.setEnabled(bool);
		back.setEnabled(bool);
		more.setEnabled(bool);
	}
    //读取控制值(0x03)或设置值(0x04)
    private void dataread(byte fun,byte[] data)
    {
		// The first byte varies by mode in the same way as in strun. buffer is a shared field that
		// strun, BeginThread and the exit paths also reassign. A fun other than 3 or 4 builds a
		// frame but sends nothing.
		if(mode)
			buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x01, fun, 0, data);
		else
			buffer=CalClass.Datainit(device,(byte)0x61, (byte)0x01, fun, 0, data);
		if(fun==3)
    		SendThread.getInstance().ctrlthread(buffer,16,1);
    	else if(fun==4)
    		SendThread.getInstance().setthread(buffer,16,1);
    }
    
    /*****************重写的相关事件*******************/
    //当Activity结束的时，停止多线程
  	@Override
  	protected void onDestroy() {
  		// Runs the same teardown as the back button, except that no final frame is sent.
  		super.onDestroy();
  		if(mode)
	  		{
  				InterfaceThread.getInstance().stopthread();
  				myhandler.removeCallbacks(strun);
	  				if(bthread!=null)
	  				{
	  					bthread.interrupt();
	  					bthread=null;
	  				}
	  				if(vthread!=null)
	  				{
	  					vthread.interrupt();
	  					vthread=null;
	  				}
	  		}
  		else
  		{
  			if(DeviceUtils.isServiceRun(this,"service.UserService"))
  				stopService(new Intent(BelrevanActivity.this,UserService.class));
  		}
  		SendThread.getInstance().close();
  	}
    //重写返回函数
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel. A second back runs the delayed exit. Returning true
		// stops the default back handling from finishing the activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(slidingLayout.getShow())
			{
				slidingLayout.closeshow();
				btnEnabled(true);
				bluebg.setVisibility(View.GONE);
				slidingLayout.setShow(false);
			}
			else
			{
				if(mode)
				{
					InterfaceThread.getInstance().stopthread();
	    			myhandler.removeCallbacks(strun);
					if(bthread!=null)
					{
						bthread.interrupt();
						bthread=null;
					}
					if(vthread!=null)
					{
						vthread.interrupt();
						vthread=null;
					}
					buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
					Usersk.getInstance().senddata(buffer,16);
				}
				else
				{
					if(DeviceUtils.isServiceRun(this,"service.UserService"))
						stopService(new Intent(BelrevanActivity.this,UserService.class));
				}
				SendThread.getInstance().close();
				ProgressDialog.newinstance(BelrevanActivity.this).createDialog("Loading...");
				ProgressDialog.newinstance(BelrevanActivity.this).show();
				new Thread()
				{
					public void run()
					{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myhandler.obtainMessage(FINISH).sendToTarget();
					}
				}.start();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		// The frame length is stored little endian in bytes 12 and 13. For example, 0x19 and 0x00
		// give 25.
		int flag=bundle.getInt("receiveflag");
		byte[] buffer;
		int len;
		switch(flag)
		{
		//网络不可用
		case 0:
			re_web.setVisibility(View.VISIBLE);
			if(mode)
				web_text.setText("连接异常，请检查网络状态");
			else
				web_text.setText("连接失败，请检查手机WIFI是否已连上设备");
			//关闭进度条
			ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
			break;
		//网络可用
		case 1:
			re_web.setVisibility(View.GONE);
			//初始化设备
			if(mode)
			{
				// Clearing beginlink tells a waiting BeginThread that an answer arrived, so it
				// skips OVER_LINK. Status polling and the device query start together.
				beginlink=false;
				new Thread(strun).start();
				InterfaceThread.getInstance().getdevice("GetDeviceInform");
			}
			else
			{
				ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
				readnum=2;
				dataread((byte)0x04,setdata);
			}
			break;
		case 13:
			re_web.setVisibility(View.VISIBLE);
			if(!mode)
				web_text.setText("设备端已断开，请重新连接");
			else
			{
				web_text.setText("服务器已断开，请重新连接");
			}
			break;
		//状态返回
		case 4:
			buffer=bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			// copylen trims the length to what the frame and statedata can hold. statecal then
			// copies the bytes itself.
			len = copylen(len, buffer, statedata);
			statecal(buffer,len);
			break;
		case 5:
			buffer=bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			len = copylen(len, buffer, ctrldata);
			for (int j = 0; j < len; j++) 
				ctrldata[j] = buffer[j+14];
			if(slidingLayout.getShow())
				slidingLayout.passctrl(ctrldata);
			break;
		case 6:
			buffer=bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			len = copylen(len, buffer, setdata);
			for (int j = 0; j < len; j++) 
				setdata[j] = buffer[j+14];
			if(slidingLayout.getShow())
				slidingLayout.passset(setdata);
			break;
		case 7:
			buffer=bundle.getByteArray("buffer");
			len = CalClass.chshow(buffer[12])+((CalClass.chshow(buffer[13])<<8)&0xFF00);
			// Only a one-byte reply whose hex id matches device is acted on. A value of 0x01
			// starts the set read and, after Verthread's six-second wait, the version query. A
			// value of 0x02 marks the device offline.
			if(device.equals(CalClass.bytesToHexString(buffer, 1, 7))&&len==1)
			{//设备在线状态
				if(buffer[14]==0x01)
				{
					readnum=2;
					dataread((byte)0x04,setdata);
					re_web.setVisibility(View.GONE);
					deviceonline=true;
					//判断是否存在服务器新版本线程进入
					vthread=new Verthread();
					vthread.start();
				}
				else if(buffer[14]==0x02)
				{
					re_web.setVisibility(View.VISIBLE);
					deviceonline=false;
					web_text.setText("设备不在线，请检查设备。");
				}
			}
			break;
		//连接成功,并将Intent交给Service类
		case 8:
				startService(new Intent(BelrevanActivity.this,UserService.class));
			break;
		case 9:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
		case 10:
			re_web.setVisibility(View.VISIBLE);
			web_text.setText("发起连接超时异常，请检查设备号是否一致");
			ProgressDialog.newinstance(BelrevanActivity.this).dismiss();
			break;
		}
	}
	//限制数据长度不超出接收数组和目标数组
	private static int copylen(int len, byte[] src, byte[] dest)
	{
		// For example, len 300 with a 200-byte frame gives min(300, min(186, 256)) = 186. A frame
		// shorter than 14 bytes yields 0, so nothing is copied.
		return Math.max(0, Math.min(len, Math.min(src.length - 14, dest.length)));
	}
	@Override
	public void onReceiveWebstate(boolean webflag) {
		// The running check keeps the service from being started twice or stopped when it is not
		// running.
		if(webflag)
		{
			if(!DeviceUtils.isServiceRun(this,"service.UserService"))
			{
				re_web.setVisibility(View.GONE);
				startService(new Intent(BelrevanActivity.this,UserService.class));
			}
		}
		else
		{
			if(DeviceUtils.isServiceRun(this,"service.UserService"))
			{
				web_text.setText("网络不可用，请检查网络状态。");
				re_web.setVisibility(View.VISIBLE);
				stopService(new Intent(BelrevanActivity.this,UserService.class));
			}
		}
	}
	@Override
	public void transport(int flag, byte[] data) {
		// data needs at least 6 bytes for flag 0 and 39 for flag 1, or the copy throws. Other
		// flags are ignored.
		if(flag==0)
		{
			for(int c=0;c<6;c++)
				ctrldata[c]=data[c];
		}
		else if(flag==1)
			for(int c=0;c<39;c++)
				setdata[c]=data[c];
	}
	
	 /**************************发起连接线程**********************************/
	
    private class BeginThread extends Thread {
        public void run() {
        	// Runs on the worker thread and overwrites the shared buffer with the opening frame. A
        	// failed send posts SEND_LINK at once and skips the wait.
        	buffer=CalClass.Datainit(device,(byte)0x68, (byte)0x04, (byte)0x09, 0, buffer);
	    	beginlink=true;
	    	if(!Usersk.getInstance().senddata(buffer,16))
	    	{
				myhandler.obtainMessage(SEND_LINK).sendToTarget();
	    	}
	    	else
	    	{
	    		// beginlink is set before the send. Receive flag 1 clears it, so OVER_LINK is
	    		// posted only if no answer came in time. An interrupt ends the thread without
	    		// posting.
	    		try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
	    		if(beginlink)
	    			myhandler.obtainMessage(OVER_LINK).sendToTarget();
	    	}	    		
        }  
    }
    
    /**************************读取服务器版本号线程******************************************/
    
	 private class Verthread extends Thread {
		    /**
		     * Reached only from online reply case 7. The six-second wait delays the version query,
		     * and an interrupt from any exit path cancels it.
		     */
		    public void run() {
		    	try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					return;
				}
		    	InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
		    }  
	 }
}
