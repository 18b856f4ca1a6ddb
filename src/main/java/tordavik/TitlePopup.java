/*
 * Drops a menu below a title view with three actions for the current device: a restart command, a
 * reconnect by device number, and a firmware upgrade. show loads the device's saved version record
 * from the local database when getMode() is true, shows a badge if that record's tip flag is set,
 * and places the window. onClick checks the link, online and mode flags, then opens a TextDialog
 * whose confirm button starts a worker thread. That thread builds a frame with CalClass.Datainit,
 * sends it through Usersk, and spins on a status field in UserService until the field changes or
 * CalClass.timeover reports the wait is over. Results return through myhandler, which also updates
 * the clicktime and pressenable throttle shared with onClick.
 */
package tordavik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;
import com.jauker.widget.BadgeView;

import commonclass.CalClass;
import commonclass.DeverClass;
import commonclass.DialogClass;

import dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import service.UserService;
import service.Usersk;

public class TitlePopup extends PopupWindow implements View.OnClickListener{

	private Context mContext;
	private int mScreenWidth;
	//定义LayoutView用到的资源
	private RelativeLayout re_devlink,re_link,re_ver;
	private BadgeView badgeView;
	private TextView tip;
	/**
	 * online is the flag passed to show. pressenable is set when a command is sent and cleared on
	 * success, and together with clicktime it throttles repeated commands.
	 */
	private boolean online,pressenable;//本机是否在线
	/**
	 * Time in milliseconds when the last command was sent. The failure handler sets it back to 0.
	 */
	private long clicktime;//上次点击的时间
	
	private final int SUCCESS=1,FAILE=2;
	/**
	 * Reassigned by each worker thread from CalClass.Datainit. The restart send passes this buffer
	 * back in, while the upgrade send passes ver instead.
	 */
	private byte[] buffer=new byte[256];
	/**
	 * Handed to DialogClass.oneditdialog as the titles for the reconnect dialog.
	 */
	private String[] stitle=new String[]{"设备网络设置","重新连接","断开"};
	/**
	 * 列表界面的内边距，对于属性LIST_PADDING
	 * 我解释变量一下 Rect:
	 * 包含了一个矩形的左上角(left,top)和右下角(right,bottom)坐标的内部类，
	 * 提供一个快速使用的对象封装这四个整数。Rect里面的四个变量就是left,top,right,bottom
	 * 作用：设置显示位置
	 * LIST_PADDING:一般是设置的离边距差异
	 * mLocation[2]  ：一个2位数组
	 * */
	protected final int LIST_PADDING = 10;	
	private Rect mRect = new Rect();	
	private final int[] mLocation = new int[2];
	/**
	 * Never changed. With NO_GRAVITY, PopupWindow treats the offsets given to showAtLocation as
	 * measured from the top-left corner.
	 */
	private int popupGravity = Gravity.NO_GRAVITY;// 位置判断
	private FinalDb db;
	/**
	 * Version records for the current device. show refills the list only when getMode() is true,
	 * and onClick reads entry 0.
	 */
	private List<DeverClass> list= new ArrayList<DeverClass>();
	/**
	 * Bytes taken from the newest version string; they become the payload of the upgrade frame.
	 */
	private byte[] ver=new byte[10];
	public TitlePopup(Context context) {
		this(context,WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}	
	/**
	 * 构造函数
	 * @param context
	 * @param width
	 * @param height
	 */
	public TitlePopup(Context context,int width,int height){
		super(context);
		mContext = context;
		//设置焦点
		this.setFocusable(true);
		//设置触摸
		this.setTouchable(true);
		//设置其他区域可以点击
		this.setOutsideTouchable(true);
		
		// Read once at construction; show uses it to place the popup near the horizontal centre.
		this.mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		//设置宽度
		this.setWidth(width);
		//设置高度
		this.setHeight(height);
		//设置弹框的背景，不然PopupWindow无法显示
		this.setBackgroundDrawable(new BitmapDrawable());
		//设置LayoutView，通过LayoutInflater实例化Layout，像往常我们写adapter的getview一样
		this.setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
		
		// Opens the local database that show queries and the upgrade branch updates.
		db=FinalDb.create(mContext,"devicedata.db");
		initUI();
	}
	/**
	 * 初始化UI界面已经界面的控制
	 */
	private void initUI(){
		
		re_devlink=(RelativeLayout)getContentView().findViewById(R.id.popup_redevlink);
		re_link=(RelativeLayout)getContentView().findViewById(R.id.popup_relink);
		re_ver=(RelativeLayout)getContentView().findViewById(R.id.popup_rever);
		tip=(TextView)getContentView().findViewById(R.id.popup_vertip);
		re_devlink.setOnClickListener(this);
		re_link.setOnClickListener(this);
		re_ver.setOnClickListener(this);
		
		// The badge is attached to the tip text and starts hidden. show can reveal it, and a tap
		// on the version row hides it again.
		badgeView=new BadgeView(mContext);
		badgeView.setTargetView(tip);
		badgeView.setBackground(12, Color.RED);
		badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		badgeView.setTextSize(9f);
		badgeView.setText("New!");
		badgeView.setVisibility(View.GONE);
	}
	
	
	/**
	 * 显示弹出列表界面
	 * @param parentuser  弹出此window所锚定的view
	 */
	public void show(View parentuser,boolean onli){
		// Kept for onClick, which runs after show returns and checks this flag before a restart or
		// an upgrade.
		online=onli;
		if(MyApplication.getInstance().getMode()){
			list.clear();
			// Quotes the device number in double quotes and doubles any embedded quote; for
			// example, device abc gives device="abc".
			list=db.findAllByWhere(DeverClass.class, " device="+"\""+String.valueOf(MyApplication.getInstance().getDevice()).replace("\"", "\"\"")+"\"");
			// Only the first record is consulted. An empty result leaves the badge as it was,
			// since nothing in show hides it.
			if(!list.isEmpty()&&list.get(0).getTip())badgeView.setVisibility(View.VISIBLE);
		}
			 
		//.getLocationOnScreen(int[])  加载view名称参数加载view的位置。
		//.getLocationOnScreen(mLocation);相对于整个屏幕的坐标
		parentuser.getLocationOnScreen(mLocation);
		//mRect 表示弹出框的显示位置
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + parentuser.getWidth(), mLocation[1] + parentuser.getHeight());
		//设置显示动画
		this.setAnimationStyle(R.style.PopupAnimation);
		/**
		 * mScreenWidth/2-20 从屏幕的中心点往左移动20，
		 * mRect.bottom + 10 在该组件下方，离底部10个距离
		 * */
		//当该PopupWindow显示在该activity,
		//重力是Gravity.NO_GRAVITY ,偏移x轴,y轴
		showAtLocation(parentuser,popupGravity,mScreenWidth / 2  - 20,mRect.bottom + LIST_PADDING);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.popup_redevlink:
				// A restart needs the network link. It is refused if the device is offline while
				// getMode() is true. Otherwise it goes ahead once the throttle time has passed or
				// no command is pending.
				if(UserService.userlink){
					if(!online&&MyApplication.getInstance().getMode())
						Toast.makeText(mContext, "设备不在线，不能进行重启", Toast.LENGTH_SHORT).show();
					else if(CalClass.timeover(clicktime)||!pressenable){
						
							final TextDialog dialog=new TextDialog(mContext);
							dialog.setText("提示", "确实要进行设备重启吗？");
							dialog.setOnPositiveListener("确定", new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new Thread()
									{
										private long overtime=0;
										@Override
										public void run() {
											//向采集板发送帧头，长度，命令
											buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)97,(byte)0x04,(byte)13,0,buffer);
											// restartsuc is reset before the send, because the loop
											// below ends on any non-zero value and a quick reply
											// must not be wiped out.
											UserService.restartsuc=0;
											// Sends the first 16 bytes of the frame. If the send
											// fails, no message reaches myhandler and no result is
											// shown.
											if(Usersk.getInstance().senddata(buffer, 16)){
												overtime=System.currentTimeMillis();
												
												// Spins on the worker thread without sleeping,
												// polling until another part of UserService sets the
												// status to non-zero or the timeout passes.
												while(true){
													if(UserService.restartsuc!=0||CalClass.timeover(overtime))break;
												}
												// Status 1 posts SUCCESS, and status 3 or a timeout
												// posts FAILE. Any other non-zero status posts
												// nothing. timeover is checked again here, so a
												// reply that arrives just as time runs out still
												// counts as failure.
												if(UserService.restartsuc!=3&&!CalClass.timeover(overtime)){
													if(UserService.restartsuc==1){
														myhandler.obtainMessage(SUCCESS).sendToTarget();
													}
												}else{
													myhandler.obtainMessage(FAILE).sendToTarget();
												}
											}
										}							
									}.start();
									// Runs on the UI thread as soon as the thread starts, not
									// after the reply, so the throttle starts from the moment of
									// sending.
									pressenable=true;
									clicktime=System.currentTimeMillis();
									dialog.dismiss();
								}
							});
							dialog.setOnNegativeListener("取消", new android.view.View.OnClickListener(){

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							
							});
							// The popup closes at the end of onClick, but this dialog is its own
							// window and stays open.
							dialog.show();	
					}else{
						Toast.makeText(mContext, "操作过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.popup_relink:	
				// Reconnect is offered only when getMode() is false, with the current device
				// number as the preset text.
				if(!MyApplication.getInstance().getMode()){
					final DialogClass dc=DialogClass.getInstance();
					dc.setContext(mContext);
					dc.oneditdialog(stitle, "设备号：", MyApplication.getInstance().getDevice(), 0, 0);
				}else {
					Toast.makeText(mContext, "此功能仅作用于本地监控模式", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.popup_rever:			
				// Cleared on every tap of this row, even when the checks below then refuse the
				// upgrade.
				badgeView.setVisibility(View.GONE);
				if(MyApplication.getInstance().getMode()){
					if(online){
						// The list holds what the last show loaded while getMode() was true.
						if(!list.isEmpty()){
							// Writes back a copy of record 0 with tip set to false and the same
							// id, so the update hits the same row and the badge stays hidden on
							// the next show.
							DeverClass dv=new DeverClass();
							String oldver=list.get(0).getOldver();
							String newver=list.get(0).getNewver();
							String content=list.get(0).getContent();
							//更新版本信息
							dv.setId(list.get(0).getId());
							dv.setNewver(newver);
							dv.setOldver(oldver);
							dv.setTip(false);
							dv.setDevice(MyApplication.getInstance().getDevice());
							dv.setContent(content);		
							db.update(dv);
							
							// Identical version strings mean there is nothing to install; only
							// different strings lead to the upgrade dialog.
							if(!oldver.equals(newver)){
								// Passes the newest version and an escaped dot separator. The
								// bytes returned become the upgrade payload.
								ver=CalClass.Vertosplit(newver,"\\.");
								if(UserService.userlink){//网络已连接
									if(online){
										if(CalClass.timeover(clicktime)||!pressenable){
											final TextDialog dialog=new TextDialog(mContext);
											dialog.setText("版本更新",CalClass.Tosplit(oldver, newver, content,"；"));
											dialog.setOnPositiveListener("现在升级", new android.view.View.OnClickListener() {

												@Override
												public void onClick(View v) {
													new Thread()
													{
														private long overtime=0;
														@Override
														public void run() {
															//向采集板发送帧头，长度，命令
															buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)98,(byte)0x04,(byte)17,3,ver);
															// Cleared before sending, as in the restart branch,
															// so a fast reply is not overwritten.
															UserService.devvertsuc=0;
															// Sends 19 bytes. As with restart, a failed send
															// reports nothing.
															if(Usersk.getInstance().senddata(buffer, 19)){					
																overtime=System.currentTimeMillis();
																while(true){
																	if(UserService.devvertsuc!=0||CalClass.timeover(overtime))break;
																}
																// Same outcome rules as restart: 1 is success, 3 or
																// a timeout is failure, and any other value is
																// silent.
																if(UserService.devvertsuc!=3&&!CalClass.timeover(overtime)){
																	if(UserService.devvertsuc==1){
																		myhandler.obtainMessage(SUCCESS).sendToTarget();
																	}
																}else{
																	myhandler.obtainMessage(FAILE).sendToTarget();
																}
															}

														}							
													}.start();
													pressenable=true;
													clicktime=System.currentTimeMillis();
													dialog.dismiss();
												}
											});
											dialog.setOnNegativeListener("以后再说", new android.view.View.OnClickListener(){

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											
											});
											dialog.show();	
										}else{
											Toast.makeText(mContext, "操作过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(mContext, "设备不在线，不能进行升级", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(mContext, "网络未连接", Toast.LENGTH_SHORT).show();
								}							
							}else{
								Toast.makeText(mContext, "当前设备已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(mContext, "后台固件没有上传更新", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, "设备不在线，不能进行升级", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "本地监控模式不能进行升级", Toast.LENGTH_SHORT).show();
				}				
				break;
		}
		// Runs after every branch, so the menu closes whether the action went ahead or only showed
		// a toast.
		dismiss();
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built the popup; the toasts
	 * and throttle fields are therefore touched there, not on the worker thread.
	 */
	private Handler myhandler = new Handler() {
		// handleMessage()方法，子类覆写此方法以接受数据
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
					// Success clears pressenable, so the next command is allowed straight away
					// whatever clicktime holds.
					pressenable=false;
					break;
				case FAILE:
					Toast.makeText(mContext, "操作失败，请重试", Toast.LENGTH_SHORT).show();
					// Failure zeroes clicktime but leaves pressenable set, so the next tap depends
					// on what CalClass.timeover returns for 0.
					clicktime=0;
					break;
				default:
					break;
			}
		}
	};
	
}
