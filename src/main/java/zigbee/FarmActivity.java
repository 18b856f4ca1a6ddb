/*
 * Shows irrigation groups and their child valves in a pinned-header expandable list, and drives
 * them with byte frames sent through Usersk. When mode is true it starts BeginThread and takes
 * replies from InterfaceThread through myhandler. When mode is false it starts UserService, and
 * frames arrive as broadcasts in onReceiveBroadcast. A tap calls onchange, which builds a frame
 * and runs a CtrlSend thread that waits on UserService.kaiguan; myhandler then applies or reverts
 * the change on the main thread. statedata merges each status or network frame into grouplist and
 * childlist, which are shared with the adapter.
 */
package zigbee;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import tordavik.TitlePopup;

import dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import service.UserService;
import service.Usersk;

/**
 * The adapter calls onchange when a group or child is toggled; the activity sends the command and
 * later unlocks the adapter through pressenable.
 */
public class FarmActivity extends BaseActivity implements PinnedHeaderExpandableAdapter.Changelistener{

	private TitlePopup titlePopup;
	private RelativeLayout farm_link;
	private TextView farm_text, title,tips;
	private PinnedHeaderExpandableListView explistview;
	private PinnedHeaderExpandableAdapter adapter;
	private String device;
	/**
	 * Index i here is the child list of group i in grouplist, so every insert or set must touch
	 * both lists at the same index.
	 */
	private List<List<Zigchid>> childlist;
	/**
	 * Each map holds "groupid" and "groupof" as Byte and "grouptime" as Integer; the handler and
	 * statedata cast to exactly these types.
	 */
	private List<HashMap<String, Object>> grouplist;
	private FinalDb db;
	private BadgeView badgeView;
	/**
	 * beginlink is set just before BeginThread sends its frame and is cleared by the login-success
	 * broadcast; if it is still set after 5 s, OVER_LINK is shown.
	 */
	private boolean mode,beginlink;//模式选择,定时装置通信是否返回信息标志，

	@ViewInject(click="btnClick", id=R.id.bt_mmore)  ImageButton sys_set;//菜单设置
	@ViewInject(click="btnClick", id=R.id.bt_mback)  ImageButton bt_back;//后退按钮

	
	/**
	 * Frame buffer that Datainit refills from the UI thread, BeginThread and strun alike; CtrlSend
	 * copies it on construction.
	 */
	private byte[] buffer = new byte[256];
	/**
	 * cnum 0x800 marks a whole-group command; any other value is a child index inside group gnum.
	 */
	private int gnum,cnum;//group,child的选择标识
	/**
	 * Six payload bytes for a control frame: group id, child id low, child id high, state and the
	 * time as low then high byte.
	 */
	private byte[] kgdata = new byte[256];
	private long overtime;
	/**
	 * Set to 2 before the first read, so a failing read is sent three times: GET_FAILE with 2 goes
	 * to 1 and re-reads, 1 goes to 0 and re-reads, and at 0 the toast is shown.
	 */
	private int readnum;//状态读取顺延次数
	private boolean deviceonline=false;//在线状态
	/**
	 * ctrlen is 22 for a control frame with six payload bytes and 16 for a read; ctrlflag is 1 for
	 * a read and 2 for a control, which decides how CtrlSend reports the outcome.
	 */
	private int ctrlen,ctrlflag;//控制发送长度，标志
	BeginThread bthread;
	CtrlSend ctrlt;
	Verthread vthread;
	private final int POST_SUCCESS = 1;//操作成功
    private final int POST_FAILE = 0;//操作失败
    private final int GET_FAILE = 2;//读取数据失败
    private final int SEND_LINK=30;//发送数据失败
    private final int OVER_LINK=31;//连接超时
	/**
	 * Built in onCreate on the main thread, so every message posted by the worker threads is
	 * handled on the UI thread.
	 */
	private Handler myhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 childlist = new ArrayList<List<Zigchid>>();
		 grouplist = new ArrayList<HashMap<String, Object>>();
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 setContentView(R.layout.zigbee_farmmain);
		 getWindow().setFeatureInt(
		 Window.FEATURE_CUSTOM_TITLE, R.layout.device_title);
		 
		 // Fills the @ViewInject fields, so it must run after setContentView and before sys_set is
		 // used below.
		 FinalActivity.initInjectedView(this);
		 MyApplication.getInstance().addActivity(this);
		 // Device id used to build every frame and compared with the id carried in online-state
		 // broadcasts.
		 device=MyApplication.getInstance().getDevice();
		 mode=MyApplication.getInstance().getMode();//模式选择

		 sys_set.setVisibility(View.VISIBLE);
		 db = FinalDb.create(this,"devicedata.db");
		 
		 title = (TextView) findViewById(R.id.device_etitle);
		 title.setText("农业灌溉组网");
		 farm_link = (RelativeLayout) findViewById(R.id.zigfarm_noweb);
		 farm_text = (TextView) findViewById(R.id.zigfarmlink_text);
		 explistview = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
		 tips=(TextView)findViewById(R.id.zigfarm_tip);
		 


		 adapter=new PinnedHeaderExpandableAdapter(this, explistview);
		 explistview.setAdapter(adapter);
		
		 //加载标题菜单界面
		 titlePopup = new TitlePopup(this,LayoutParams.WRAP_CONTENT,
		 LayoutParams.WRAP_CONTENT);
		 // Restores the full window alpha that btnClick dims to 0.6 when the menu opens.
		 titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {// 菜单关闭
		 public void onDismiss() {
		 // 背景色
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
		 lp.alpha = 1f;
		 getWindow().setAttributes(lp);
		 }});
		 
		//提示数字的View
		 badgeView = new BadgeView(this);
		 badgeView.setTargetView(sys_set);
		 badgeView.setHeight(15);
		 badgeView.setWidth(15);
		 badgeView.setBackground(10, Color.RED);
		 badgeView.setText("");
		 badgeView.setVisibility(View.GONE);
		 
		 myhandler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case POST_SUCCESS:
					// A successful group command copies the group's state and time onto each
					// child: groupof 0xAA gives the children 0xAA, and any other value gives 0x55.
					if(cnum==0x800){
						for(int i=0;i<childlist.get(gnum).size();i++){
							if((Byte) grouplist.get(gnum).get("groupof")==(byte) 0xAA){
	                	   childlist.get(gnum).get(i).setKguan((byte) 0xAA);
							}else{
	                	   childlist.get(gnum).get(i).setKguan((byte) 0x55);
							}
					       childlist.get(gnum).get(i).setSettime((Integer) grouplist.get(gnum).get("grouptime"));
						   }
						adapter.setlistdata(childlist, grouplist);
						adapter.notifyDataSetChanged();
					
					}
					// Cleared for both group and child success so the adapter accepts taps again.
					adapter.pressenable=false;//成功更新数据源后，解除按钮锁定，可再次操作。
					
					break;
				case POST_FAILE:
					// A group failure rebuilds the group map with the same id and time and the
					// opposite groupof, so 0xAA becomes 0x55 and anything else becomes 0xAA.
					if(cnum==0x800){
						HashMap<String, Object>  maps=new HashMap<String, Object>();
						if((Byte) grouplist.get(gnum).get("groupof")==(byte) 0xAA){
					      maps.put("groupid",(Byte)grouplist.get(gnum).get("groupid"));
					      maps.put("grouptime", (Integer)grouplist.get(gnum).get("grouptime"));
					      maps.put("groupof",(byte) 0x55);
					      grouplist.set(gnum, maps);
						}else{
						  maps.put("groupid",(Byte) grouplist.get(gnum).get("groupid"));
						  maps.put("grouptime", (Integer)grouplist.get(gnum).get("grouptime"));
						  maps.put("groupof",(byte) 0xAA);
						  grouplist.set(gnum, maps);
						}
					}else{
						// A single-child failure flips that child's state back between 0xAA and
						// 0x55.
						if(childlist.get(gnum).get(cnum).getKguan()==(byte) 0xAA){
							childlist.get(gnum).get(cnum).setKguan((byte)0x55);
						}else{
							childlist.get(gnum).get(cnum).setKguan((byte)0xAA);
						}
					}
					 Toast.makeText(FarmActivity.this, "操作超时响应失败，请重试", Toast.LENGTH_SHORT).show();
					adapter.clicktime=0;
					adapter.setlistdata(childlist, grouplist);
					adapter.notifyDataSetChanged();
					
					break;
					
					case GET_FAILE:
						// Retries the read while readnum is above zero; each retry is a fresh
						// CtrlSend from ctrlread.
						if(readnum>0){
							readnum=readnum-1;
							ctrlread();
						}else if(readnum==0){
							 Toast.makeText(FarmActivity.this, "读取数据失败，请退出当前页面并重新进入",Toast.LENGTH_SHORT).show();
						}
					break;
					
				case SEND_LINK:
					  farm_link.setVisibility(View.VISIBLE);
					  farm_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
					  ProgressDialog.newinstance(FarmActivity.this).dismiss();
					break;
										
				case OVER_LINK:
					 farm_link.setVisibility(View.VISIBLE);
					 farm_text.setText("发起连接超时异常，请退出重新进入");
					 ProgressDialog.newinstance(FarmActivity.this).dismiss();
					break;
					
				case InterfaceThread.LINK_SUCCESS:
					 // The InterfaceThread request number tells the replies apart: 8 is the
					 // device-information query, whose text "1", "2" or "-4" is checked, and 11 is
					 // the version query.
					 if(InterfaceThread.getInstance().getnum()==8){
						 String msgstr=(String)msg.obj;
						if(msgstr.equals("2")){
							  farm_link.setVisibility(View.VISIBLE);
							  farm_text.setText("设备不在线，请检查设备");	
							  deviceonline=false;
						  }else if(msgstr.equals("-4")){
							  farm_link.setVisibility(View.VISIBLE);
							  farm_text.setText("该设备没有绑定您的账号，请返回上一级刷新设备");	
						  }else if(msgstr.equals("1")){
							  farm_link.setVisibility(View.GONE);
							  // When the device is online, the read starts with two retries left,
							  // and the version request follows right after it.
							  readnum=2;
							  ctrlread();
							  deviceonline=true;
							  InterfaceThread.getInstance().getdeverson("GetDeviceVerson");
						  }
					 }else if(InterfaceThread.getInstance().getnum()==11){
						 String verson=(String)msg.obj;
						 // The texts -1 to -4 are skipped; any other text is passed to saveverson,
						 // and the badge appears when it returns true.
						 if(!verson.equals("-1")&&!verson.equals("-2")&&!verson.equals("-3")&&!verson.equals("-4")){
							if(CalClass.saveverson(db, verson, device)){
								badgeView.setVisibility(View.VISIBLE);
							} 
						 }
					 }
					break;
					
					
				case InterfaceThread.LINK_OVER:
					farm_link.setVisibility(View.VISIBLE);
					farm_text.setText("连接超时");
					break;
					
				case InterfaceThread.WEBLINK_OVER:
					farm_link.setVisibility(View.VISIBLE);
					farm_text.setText("请求网络超时，读取设备状态失败");
					break;
				
				}
			};
		};
		 // mode picks the link: a true value sends the opening frame from BeginThread, and a false
		 // value starts UserService, whose login result arrives as broadcast flag 1.
		 if(mode){
			 bthread=new BeginThread();
			  bthread.start();//开启线程
		 }else{
			 startService(new Intent(FarmActivity.this, UserService.class));
		 }
		 
		 if(mode){
		  InterfaceThread.getInstance().setinit(myhandler);
		 }
	
	}
	
	
	public void btnClick(View v) {
		switch (v.getId()) {					
		case R.id.bt_mback://后退按钮
			 if(mode){
				 if(mode){
					  InterfaceThread.getInstance().stopthread();//关闭线程
				     myhandler.removeCallbacks(strun);//停止心跳线程
					  if (bthread != null) {
						  bthread.interrupt();
						  bthread=null;
						  }
					  if (vthread != null) {
						  vthread.interrupt();
						  vthread=null;
						  }
					     // Sends a 16-byte 0x68/0x04/0x15 frame with no payload after the worker
					     // threads are stopped and before the activity finishes.
					     buffer=CalClass.Datainit(device, (byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
                       Usersk.getInstance().senddata(buffer, 16);
                      }else{
                      if(DeviceUtils.isServiceRun(FarmActivity.this, "service.UserService")){
  					     stopService(new Intent(FarmActivity.this, UserService.class));
                       }  
					}
			 }
				  if(ctrlt!=null){
					  ctrlt.interrupt();
					  ctrlt=null;
				  }
				 finish();
			break;
			
			case R.id.bt_mmore://标题栏菜单按钮
				badgeView.setVisibility(View.GONE);
				// The popup is given deviceonline, which is set only by the online-state replies.
				titlePopup.show(v,deviceonline);//参数为状态代码
				// 背景色
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
			break;
			
		}
	}
	
	@Override
	public void onchange(int groupnum, int childnum) {
		childlist=adapter.getchilddata();
		grouplist=adapter.getgroupdata();
		 gnum=groupnum;
	     cnum=childnum;
		// A group command puts 0x00 and 0x08 in the child-id slots and sends the group's own state
		// and time; for grouptime 300 (0x012C), bhshow gets 0x2C for byte 4 and 0x01 for byte 5.
		if(childnum==0x800){
			kgdata[0]=(Byte) grouplist.get(gnum).get("groupid");//短id号选择
			kgdata[1]=0x00;
			kgdata[2]=0x08;//组网广播
			kgdata[3]=(Byte) grouplist.get(gnum).get("groupof");
			int settm= (Integer) grouplist.get(gnum).get("grouptime");
			kgdata[4]= CalClass.bhshow(settm&0x000000FF);
			kgdata[5]= CalClass.bhshow((settm>> 8)&0x000000FF);
		}else{
		   kgdata[0]=(Byte) grouplist.get(groupnum).get("groupid");//短id号选择
		   // A child command sends that child's low and high id bytes, its state and its set time,
		   // split the same way.
		   kgdata[1]=childlist.get(groupnum).get(childnum).getZiidl();
		   kgdata[2]=childlist.get(groupnum).get(childnum).getZiidh();
		   kgdata[3]=childlist.get(groupnum).get(childnum).getKguan();
		   int settm= childlist.get(groupnum).get(childnum).getSettime();
		   kgdata[4]= CalClass.bhshow(settm&0x000000FF);
		   kgdata[5]= CalClass.bhshow((settm>> 8)&0x000000FF);
		}
		// The frame is built from kgdata with a data length of 6, which fits the ctrlen of 22 set
		// next.
		buffer=CalClass.Datainit(device, (byte)0x61, (byte)0x04, (byte)0x14, 6, kgdata);
		ctrlen=22;
		ctrlflag=2;
		ctrlt=new CtrlSend();
		ctrlt.start();
	}
	
	
	/**
	 * Sends the frame, then spins until another thread sets UserService.kaiguan or timeover fires.
	 * kaiguan 1 counts as success only for a control (ctrlflag 2), 2 gives GET_FAILE, and 3 gives
	 * POST_FAILE. The frame is copied from buffer and ctrlen when the thread is made, so a
	 * heartbeat built before the send does not replace it.
	 */
	private class CtrlSend extends Thread{
		private final byte[] frame = Arrays.copyOf(buffer, ctrlen);
		public void run() {
			if(Usersk.getInstance().senddata(frame, frame.length)){//发送用户控制指令 
				UserService.kaiguan = 0;//约定发送控制指令前将标志为0
				overtime=System.currentTimeMillis();
				while (UserService.kaiguan == 0 && !CalClass.timeover(overtime)) {
				;}
				if(UserService.kaiguan == 1 && ctrlflag==2){//发送控制指令
					myhandler.obtainMessage(POST_SUCCESS).sendToTarget();
				}else if(UserService.kaiguan == 2){//查询状态
					myhandler.obtainMessage(GET_FAILE).sendToTarget();
				}else if(UserService.kaiguan == 3){//请求失败
					myhandler.obtainMessage(POST_FAILE).sendToTarget();
				}
				// Runs after the result checks: kaiguan 4 suppresses the timeout report, and
				// otherwise a timeout gives GET_FAILE for a read or POST_FAILE for a control.
				if (CalClass.timeover(overtime)&&UserService.kaiguan != 4) {//发送超时
					  if(ctrlflag==1){
					     myhandler.obtainMessage(GET_FAILE).sendToTarget();
				        }else if(ctrlflag==2){
					     myhandler.obtainMessage(POST_FAILE).sendToTarget();
				        }
					}
				}
			}
	}
		
	
	/**
	 * 
	 * 发送读取指令
	 */
	private synchronized void ctrlread() {
		// The first frame byte follows mode, 0x68 or 0x61; with ctrlflag 1, a kaiguan of 1 posts
		// nothing, so only failure and timeout reach the handler.
		if(mode){
		buffer=CalClass.Datainit(device, (byte)0x68, (byte)0x01, (byte)0x14, 0, buffer);
		}else{
		buffer=CalClass.Datainit(device, (byte)0x61, (byte)0x01, (byte)0x14, 0, buffer);
		}
		ctrlen = 16;
		ctrlflag=1;
		ctrlt=new CtrlSend();
		ctrlt.start();
	}
	
	
	/**
	 * 更新扩展列表状态显示
	 * @param buff
	 * @param gy 组id长度
	 * @param cy 子id长度
	 * @param flag 状态帧标记为0，信息帧标记为3
	 */
	private void statedata(byte[] buff,int gy,int cy,int flag) {
		// Byte 14 holds the number of groups in the frame.
		int gnum = buff[14];
		int cnum = 0;
		// Running count of the children in earlier groups; together with gy and cy it gives each
		// group's offset, because child records vary in number.
		int hiscnum=0;//辅助变量标识	
		int greplace,creplace;//设备信息是否在原来的表单中所见标识	
		int e,d;//在原表单中找到的组、子设备位置
		for (int j = 0; j < gnum; j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			List<Zigchid> zclist = new ArrayList<Zigchid>();
			//判断组id在组表中是否存在
			greplace=0;
			// After this loop, e is the matching group's index, or grouplist.size() when the id is
			// new.
			for (e = 0; e < grouplist.size(); e++) {
				if (buff[j * gy + 15 + hiscnum * cy] == (Byte)grouplist.get(e).get("groupid")){
					greplace=1;
				      break;
				}
			}
		     // For a status frame (gy 2, cy 7, flag 0) group 0's id is at byte 15, its child count
		     // at 16 and children from 17; if group 0 had three children, group 1's id sits at
		     // 15+2+21 = 38.
		     map.put("groupid", buff[j * gy + 15 + hiscnum * cy]);
		     if(flag==3){//表示组网状态反馈帧
		    	 // For a network frame (gy 5, cy 5, flag 3), groupof is at byte 16, the time at
		    	 // 17-18 with the low byte first, and the child count at 19.
		    	 map.put("groupof", buff[j*gy+16+hiscnum*cy]);
		    	 map.put("grouptime", CalClass.chshow(buff[j*gy+17+hiscnum*cy])+((CalClass.chshow(buff[j*gy+18+hiscnum*cy])<<8)&0x0000FF00)); 
		    }else if(flag==0){//表示状态上传帧,组网成功返回结果为子设备状态
				// Status frames carry no group state, so a known group keeps its stored groupof
				// and grouptime, and a new one starts at 0.
				if(greplace==0){
				 map.put("groupof", (byte)0);
				 map.put("grouptime",0);
				}else if(greplace==1){
				 map.put("groupof",grouplist.get(e).get("groupof"));
				 map.put("grouptime",grouplist.get(e).get("grouptime"));
				}
		    }
		    if(greplace==0){
		      // A group not seen before is inserted at its frame position j. From here on e is the
		      // group's place in the stored lists, where its children are matched and kept.
		      grouplist.add(j,map);//增加一组数据
		      childlist.add(j,zclist);
		      e=j;
		     }else if(greplace==1){
		      grouplist.set(e,map);//还原当前组号原预设状态
		     }
			 cnum = buff[j * gy + flag+16 + hiscnum * cy];//子设备id号个数
			for (int i = 0; i < cnum; i++) {
				Zigchid zc = new Zigchid();
				//判断子id是否在表单中存在
				creplace=0;
				// A child matches only when both its low and high id bytes are equal; d is then
				// its index in group e.
				for (d = 0; d < childlist.get(e).size(); d++) {
					if (buff[j * gy + flag+17 + i * cy+hiscnum*cy] == childlist.get(e).get(d).getZiidl()
					 && buff[j * gy + flag+18 + i * cy+hiscnum*cy] == childlist.get(e).get(d).getZiidh()){
						creplace=1;
						break;
					}
				}
				zc.setZiidh(buff[j * gy + flag+18 + i * cy+hiscnum*cy]);
				zc.setZiidl(buff[j * gy + flag+17 + i * cy+hiscnum*cy]);
				if(flag==0){//状态帧
					// Status frames give online flag, dliang and showtime at child bytes 19, 20-21
					// and 22-23; state, set time and hide come from the stored child, or 0x55, 0
					// and 0 for a new one.
					zc.setZxian(buff[j * gy + 19 + i * cy+hiscnum*cy]);
					zc.setDliang(CalClass.chshow(buff[j * gy + 20 + i * cy+hiscnum*cy]) + ((CalClass.chshow(buff[j * gy + 21 + i * cy+hiscnum*cy])<<8)&0x0000FF00));
					zc.setShowtime(CalClass.chshow(buff[j * gy + 22 + i * cy+hiscnum*cy]) + ((CalClass.chshow(buff[j * gy + 23 + i * cy+hiscnum*cy])<<8)&0x0000FF00));
					if(creplace==0){
					zc.setKguan((byte) 0x55);//未操作时默认阀门关闭
					zc.setSettime(0);
					zc.setHide(0);
					}else if(creplace==1){
					zc.setKguan(childlist.get(e).get(d).getKguan());
					zc.setSettime(childlist.get(e).get(d).getSettime());
					zc.setHide(childlist.get(e).get(d).getHide());
					}
				}else if(flag==3){//入网广播帧
					// Network frames do the reverse: state and set time come from the frame at
					// child bytes 22 and 23-24, and the other fields are kept or zeroed.
					if(creplace==0){
						zc.setZxian((byte)0);
						zc.setDliang(0);
						zc.setShowtime(0);
						zc.setHide(0);
					}else if(creplace==1){
						zc.setZxian((byte)childlist.get(e).get(d).getZxian());
						zc.setDliang(childlist.get(e).get(d).getDliang());
						zc.setShowtime(childlist.get(e).get(d).getShowtime());
						zc.setHide(childlist.get(e).get(d).getHide());
					}
					zc.setKguan(buff[j * gy + 22+ i * cy+hiscnum*cy]);
					zc.setSettime(CalClass.chshow(buff[j * gy + 23+ i * cy+hiscnum*cy]) + ((CalClass.chshow(buff[j * gy + 24+ i * cy+hiscnum*cy])<<8)&0x0000FF00));
					 }		
				// New children are inserted at their frame position i, and known ones are replaced
				// at their stored index d.
				if(creplace==0){
				 childlist.get(e).add(i, zc);//添加新equdata
				}else if(creplace==1){
				 childlist.get(e).set(d, zc);//表示设备仍存在更新信息
				}
			}
		if(greplace==0){
		 childlist.set(j, zclist);//添加新组的信息 
		}else if(greplace==1){
		 childlist.set(e, childlist.get(e));
		}
		// Counts this group's children so the next group's offsets skip past them.
		hiscnum=hiscnum+cnum;//计算出收到的子设备之前累计的总子设备数	
	   }
		// The empty-list tip is shown when either list is empty after merging.
		if(grouplist.isEmpty()||childlist.isEmpty()){
			tips.setVisibility(View.VISIBLE);
		}else{
			tips.setVisibility(View.GONE);
		}
	  adapter.setlistdata(childlist, grouplist);
	  adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Does the same teardown as the back paths, minus the closing frame, for every other way the
	 * activity is destroyed.
	 */
	protected void onDestroy() {
		if(mode){
			 InterfaceThread.getInstance().stopthread();//关闭线程
			 myhandler.removeCallbacks(strun);//停止心跳线程
			 if (bthread != null) {
				  bthread.interrupt();
				  bthread=null;
	         }
			 if (vthread != null) {
				  vthread.interrupt();
				  vthread=null;
	         }
         }else{
	         if(DeviceUtils.isServiceRun(FarmActivity.this, "service.UserService")){
				     stopService(new Intent(FarmActivity.this, UserService.class));
	         }
		}
		  if(ctrlt!=null){
			  ctrlt.interrupt();
			  ctrlt=null;
		  }
		super.onDestroy();
	}

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag;
		 // Back is consumed here (returns true): it stops the threads, sends the closing frame in
		 // mode, and finishes; other keys go to the default handling.
		 if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mode){
			     InterfaceThread.getInstance().stopthread();//关闭线程
		         myhandler.removeCallbacks(strun);//停止心跳线程
				 if (bthread != null) {
				  bthread.interrupt();
				  bthread=null;
	             }
				 if (vthread != null) {
				  vthread.interrupt();
				  vthread=null;
	             }
			     buffer=CalClass.Datainit(device, (byte)0x68, (byte)0x04, (byte)0x15, 0, buffer);
		        Usersk.getInstance().senddata(buffer, 16);
	         }else{
	           if(DeviceUtils.isServiceRun(FarmActivity.this, "service.UserService")){
				     stopService(new Intent(FarmActivity.this, UserService.class));
	           }
			}
				if(ctrlt!=null){
					  ctrlt.interrupt();
					  ctrlt=null;
				  }
			    	finish();
		          flag=true;
		 }else{
			 flag=super.onKeyDown(keyCode, event);
		 }
		  return flag;	
     	}
	 
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// receiveflag selects the kind of broadcast; every branch below runs on the UI thread.
		int receiveFlag = bundle.getInt("receiveflag");
		byte[] buffer;
		switch (receiveFlag) {
		case 0://服务器回复登陆失败
			farm_link.setVisibility(View.VISIBLE);
			if(mode){
			 farm_text.setText("服务器没响应，请稍候再尝试");
			}else{
			 farm_text.setText("连接失败，请检查手机WIFI是否已连上设备");
			}
			break;

		case 1://登陆成功
			farm_link.setVisibility(View.GONE);
			if(mode){
				 // Clearing beginlink stops BeginThread from posting OVER_LINK when its 5 s wait
				 // ends; the device-information reply then comes back as LINK_SUCCESS with request
				 // number 8.
				 beginlink=false;
				 InterfaceThread.getInstance().getdevice("GetDeviceInform");
			}else{
			 readnum=2;
			 ctrlread();
			}
			break;

		case 4://接收到设备状态数据
			byte[] rebuf = bundle.getByteArray("buffer");
			statedata(rebuf, 2, 7,0);
			break;

		case 7: //服务在线状态	
			buffer = bundle.getByteArray("buffer");
			// Bytes 12-13 hold a length with the low byte first; the message is acted on only when
			// it is 1 and the hex id read from byte 1 onward equals device.
			int haved = CalClass.chshow(buffer[12]) + ((CalClass.chshow(buffer[13])<<8)&0x0000FF00);
			String id = CalClass.bytesToHexString(buffer, 1, 7);
			if (device.equals(id) && haved==1) {
				// Byte 14 holds 1 for online, which starts the delayed version query and the first
				// read; 2 marks the device offline.
				if (buffer[14] == 1) {
					  farm_link.setVisibility(View.GONE);
					  readnum=2;
					  deviceonline=true;
					  vthread=new Verthread();
						vthread.start();
					  ctrlread();
				} else if (buffer[14] == 2) {
					  deviceonline=false;
					  farm_link.setVisibility(View.VISIBLE);
					  farm_text.setText("设备不在线，请检查设备。");
				}
			}
			break;
			
		case 8:
			startService(new Intent(FarmActivity.this, UserService.class));
			break;
			
		case 9:
			 farm_link.setVisibility(View.VISIBLE);
			 farm_text.setText("发送数据失败，服务器异常，请尝试重新连接 ");
			break;
			
		case 10:
			farm_link.setVisibility(View.VISIBLE);
			farm_text.setText("发起连接超时异常，请尝试重新连接");
			break;
		
		case 11://广播接收帧
			byte[] brebuf = bundle.getByteArray("buffer");
			// Network frames are parsed with 5-byte groups and 5-byte children; when byte 8 is
			// 0x81 in mode, the first heartbeat is sent on a new thread.
			statedata(brebuf, 5, 5,3);
			if(brebuf[8]==(byte)0x81&& mode){
			 new Thread(strun).start();
			}
			break;
			
		case 12://控制广播帧
			int change=0;
			byte[] crebuf=bundle.getByteArray("buffer");
			// hl is the data length; after the group id at byte 15, it gives (hl-2)/2 failed child
			// ids as low/high pairs from byte 16, so hl 6 lists two children at bytes 16-17 and
			// 18-19.
			int hl=CalClass.chshow(crebuf[12])+ ((CalClass.chshow(crebuf[13])<<8)&0x0000FF00);
			if(crebuf[14]==9){
			  int gp;
			  for(gp=0;gp<grouplist.size();gp++){
				  if((Byte)grouplist.get(gp).get("groupid")==crebuf[15]){
					break;
				  }
			  }
			  if(!(gp==grouplist.size())){
				  // For a group command, each child whose id appears in none of the returned pairs
				  // has its state flipped back.
				  if(cnum==0x800){
					for(int c=0;c<childlist.get(gp).size();c++){
						//未在返回的成功列表中的子设备恢复原状态
						for(int s=0;s<(hl-2)/2;s++){
							if((childlist.get(gp).get(c).getZiidh()==crebuf[17+s*2])&&
							   (childlist.get(gp).get(c).getZiidl()==crebuf[16+s*2])){
								change=0;
								break;
							}
							change=1;
						}
						if(change==1){
							if(childlist.get(gp).get(c).getKguan()==(byte) 0xAA){
								childlist.get(gp).get(c).setKguan((byte) 0x55);
							}else{
								childlist.get(gp).get(c).setKguan((byte) 0xAA);
							}
						}
					  }
				  Toast.makeText(FarmActivity.this, "部分电磁阀操作失败", Toast.LENGTH_SHORT).show();
				  }else{
					// For a single-child command, the first listed id pair finds the child whose
					// state is flipped back.
					int c;
					for(c=0;c<childlist.get(gp).size()&&(childlist.get(gp).get(c).getZiidh()!=crebuf[17]
							||childlist.get(gp).get(c).getZiidl()!=crebuf[16]);c++){}
					if(childlist.get(gp).get(c).getKguan()==(byte) 0xAA){
						childlist.get(gp).get(c).setKguan((byte) 0x55);
					}else{
						childlist.get(gp).get(c).setKguan((byte) 0xAA);
					}
					Toast.makeText(FarmActivity.this, "该电磁阀操作失败", Toast.LENGTH_SHORT).show();
				  }
				  }
			  // The adapter is unlocked and refreshed only when the group id in the frame was
			  // found.
			  adapter.pressenable=false;//成功更新数据源后，解除按钮锁定，可再次操作。
			  adapter.setlistdata(childlist, grouplist);
			  adapter.notifyDataSetChanged();
			}	
			break;
		}
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {
		// Starts UserService when the network comes back and it is not running, and stops it with
		// a notice when the network is lost while it runs.
		if(webflag&&!DeviceUtils.isServiceRun(FarmActivity.this, "service.UserService")){
			farm_link.setVisibility(View.GONE);
			startService(new Intent(FarmActivity.this, UserService.class));//内网连接
		}else if(!webflag&&DeviceUtils.isServiceRun(FarmActivity.this, "service.UserService")){
			farm_link.setVisibility(View.VISIBLE);
			farm_text.setText("网络不可用，请检查网络状态。");
			stopService(new Intent(FarmActivity.this, UserService.class));
		}	
	}
	
/***************————以上是发送控制的操作方法-------———————以上是发送控制的操作方法—————————*****************************/	
	private class BeginThread extends Thread {
		/**
		 * Sends the 0x68/0x04/0x09 opening frame; a failed send posts SEND_LINK at once, otherwise
		 * it waits 5 s and posts OVER_LINK if no login success arrived. An interrupt during the
		 * wait ends the thread silently.
		 */
		public void run() {
			buffer = CalClass.Datainit(device, (byte) 0x68, (byte) 0x04, (byte) 0x09,
					0, buffer);
		     beginlink=true;
		     if(!Usersk.getInstance().senddata(buffer, 16))//发送用户控制指令 
		      {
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
	
	
	/**
	 * Heartbeat: each successful 16-byte send posts this runnable on myhandler again after 10 s,
	 * so after the first run it repeats on the main thread; a failed send removes any pending
	 * repeat.
	 */
	private Runnable strun = new Runnable() {
		public void run() {
			if(mode){
			buffer = CalClass.Datainit(device, (byte) 0x68, (byte) 0x01, (byte) 0x02,
					0, buffer);
			}else{
			 buffer = CalClass.Datainit(device, (byte) 0x61, (byte) 0x01, (byte) 0x02,
					0, buffer);
			}
			 if (Usersk.getInstance().senddata(buffer, 16)) {
				myhandler.postDelayed(strun, 10000); // 重复执行心跳
		     }else{
		    	 myhandler.removeCallbacks(strun);
		     }
		}
	};
	
	/**
	 * Waits 6 s after the device reports online, then sends the version query, whose text the
	 * handler reads in its request-number-11 branch; an interrupt during the wait cancels it.
	 */
	private class Verthread extends Thread {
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
