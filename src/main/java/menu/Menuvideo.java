/*
 * Lists video devices kept in a local FinalDb table, keeps that table in step with server replies,
 * and opens a player for a tapped device. Replies arrive on mHandler, which closes the progress
 * dialog and passes the reply string and request number to receivedata; receivedata rewrites the
 * table and calls ListInit. Rename and delete start from swipe-row buttons and leave pos, device
 * and etext set, so that the later reply can apply the change locally. A row tap logs into
 * OnlineService, whose callbacks go through doRegWanService, getWanListItem and cached item
 * strings that Doing parses into a DevInfo for VideoActivity.
 */
package menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.DevInfo;
import commonclass.DeviceUtils;
import commonclass.JsonClass;
import commonclass.VideoClass;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.OneditDialog;
import dialog.ProgressDialog;
import dialog.TextDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

import service.UserService;

import swipelayout.BaseSwipeAdapter;
import swipelayout.SimpleSwipeListener;
import swipelayout.SwipeLayout;

import x1.Studio.Core.IVideoDataCallCack;
import x1.Studio.Core.OnlineService;

public class Menuvideo extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,IVideoDataCallCack{
	
	private ListView listView;
	private ImageButton bt_back;
	private ImageButton add;
	private FinalDb db;
	private TextView tips;
	private OnlineService ons;
	/**
	 * Item strings from OnlineService, indexed by the callback's paramInt. It stays null until the
	 * first row tap, so items that arrive before then are dropped.
	 */
	private String[] CacheCallbackFunForGetItem;
	private DevInfo TerminalObjectForPlayActivity;
	private RelativeLayout re_web;
	private TextView web_tip;
	private TextView title;
	private ListAdapter lAdapter;
	private List<VideoClass> list = new ArrayList<VideoClass>();
	/**
	 * Index of the row whose rename or delete button was last clicked. changen reads it when the
	 * rename reply comes in.
	 */
	private int pos;
	/**
	 * The swipe layout that is open at the moment, or null. While it is set, a row tap only closes
	 * it.
	 */
	private SwipeLayout sw=null;
	/**
	 * Device value of the pending rename or delete. The reply handlers read it after the dialog
	 * has gone.
	 */
	private String device;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu_video);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		db = FinalDb.create(this, "videodata.db");
		listView = (ListView) findViewById(R.id.advideo_lv);
		tips = (TextView) findViewById(R.id.advideo_tips);
		title=(TextView)findViewById(R.id.menu_etitle2);
		bt_back=(ImageButton)findViewById(R.id.bt_mback2);
		add=(ImageButton)findViewById(R.id.bt_madd);
		web_tip=(TextView)findViewById(R.id.menuvid_text);
		re_web=(RelativeLayout)findViewById(R.id.menuvid_noweb);
		re_web.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		add.setOnClickListener(this);
		MyApplication.getInstance().addActivity(this);
		title.setText("视频监控");
		lAdapter = new ListAdapter();
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(this);
		ons=OnlineService.getInstance();
		ons.setCallBackData(this);
		// WEBLINK_OVER passes an empty reply. For 14 and 15 an empty string matches no branch, and
		// 16 skips "" explicitly, so only the toast is shown.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ProgressDialog.newinstance(Menuvideo.this).dismiss();;
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Menuvideo.this, "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT).show();
					receivedata("", InterfaceThread.getInstance().getnum());
					break;
				case InterfaceThread.LINK_SUCCESS:
					receivedata((String)msg.obj, InterfaceThread.getInstance().getnum());
					break;
				}
			}
		};
		// The same registration is repeated in onResume, so this handler is the one registered
		// whenever the activity is in front.
		InterfaceThread.getInstance().setinit(mHandler);
		loading();
	}
	
	/**
	 * The request is sent first and the dialog shown after it. The handler dismisses the dialog
	 * when any reply or failure arrives.
	 */
	public void loading()
	{
		InterfaceThread.getInstance().getallvideo("GetAllVideo");
		ProgressDialog.newinstance(this).createDialog("加载中，请稍候");
		ProgressDialog.newinstance(this).show();
	}
	
	/**
	 * Replaces the list reference with a fresh query. getCount and fillValues read through the
	 * field, so notifyDataSetChanged shows the new rows, and the tips view appears only when the
	 * table is empty.
	 */
	private void ListInit()
	{
		list.clear();
		list=db.findAll(VideoClass.class);
		lAdapter.notifyDataSetChanged();
		if(list.isEmpty()){tips.setVisibility(View.VISIBLE);}
		else{tips.setVisibility(View.GONE);}
	}
	
	private class ListAdapter extends BaseSwipeAdapter{

		@Override
		public int getCount() {
			return list.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the VideoClass.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_video;
			}
	
		@Override
		public View generateView(final int position, ViewGroup parent, final ViewHolder viewHolder) {
			View v = LayoutInflater.from(Menuvideo.this).inflate(R.layout.video_listitem, parent, false);
			viewHolder.swipeLayout=(SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			viewHolder.rechange=(RelativeLayout)v.findViewById(R.id.videolist_changen);
			viewHolder.redelete=(RelativeLayout) v.findViewById(R.id.videolist_delete);
			viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {
					if(sw==null)
					{
						sw=viewHolder.swipeLayout;
					}
				}
				@Override
				public void onClose(SwipeLayout layout) {
					if(sw!=null)
					{
						sw=null;
					}
				}
				
			});
			viewHolder.name=(TextView)v.findViewById(R.id.videolist_name);
			viewHolder.value=(TextView)v.findViewById(R.id.videolist_device);
			v.setTag(viewHolder);
			return v;
		}
	
		
		String etext;
		/**
		 * Builds a row with the same id and stored password, the name from etext and the value
		 * from device, so db.update overwrites the row at pos with the new name.
		 */
		public void changen()
		{
			int id=list.get(pos).getId();
			String pwd=list.get(pos).getVideopwd();
			VideoClass video =new VideoClass();
			video.setName(etext);
			video.setValue(device);
			video.setId(id);
			video.setVideopwd(pwd);
			db.update(video);
		}
		
		
		@Override
		public void fillValues(int position, View convertView,final ViewHolder viewHolder) {
			// Listeners are attached again on every bind, so posit always matches the row being
			// shown.
			viewHolder.rechange.setOnClickListener(new myvideoclick(position,viewHolder.swipeLayout));
			viewHolder.redelete.setOnClickListener(new myvideoclick(position,viewHolder.swipeLayout));
			// Each row shows the device name and its device value.
			VideoClass video=list.get(position);
			viewHolder.name.setText(video.getName());
			viewHolder.value.setText(video.getValue());
		}
		private class myvideoclick implements View.OnClickListener
		{
			private int posit;
			private SwipeLayout swipeLayout;
			public myvideoclick(int pos,SwipeLayout swipeLayout)
			{
				posit=pos;
				this.swipeLayout=swipeLayout;
			}
			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
					case R.id.videolist_changen:
						final OneditDialog edg=new OneditDialog(Menuvideo.this);
						String name=list.get(posit).getName();
						edg.setinit("修改设备名", "设备名", name, 2);
						edg.setOnPositiveListener("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The entered name and the row's device value are kept in fields,
								// because changen reads them only after the reply arrives.
								etext=edg.getEdit();
								device=list.get(posit).getValue();;
								InterfaceThread.getInstance().changevideo("ChangeVideoName",device,etext);
			    				ProgressDialog.newinstance(Menuvideo.this).createDialog("执行中，请稍候");
								ProgressDialog.newinstance(Menuvideo.this).show();
								edg.dismiss();
							}
						});
						edg.setOnNegativeListener("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								edg.dismiss();
							}
						});
						edg.show();
						break;
					case R.id.videolist_delete:
						final TextDialog dialog=new TextDialog(Menuvideo.this);
						dialog.setText("提示", "确定要解除与用户的绑定吗？");
						dialog.setOnPositiveListener("确认", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Kept in device so that the delete branch of receivedata can
								// remove the matching local row.
								device=list.get(posit).getValue();
								InterfaceThread.getInstance().cancelvideo("CancelVideo", device);
			    		        ProgressDialog.newinstance(Menuvideo.this).createDialog("执行中，请稍候"); 
			    		        ProgressDialog.newinstance(Menuvideo.this).show();
								dialog.dismiss();
							}
						});
						dialog.setOnNegativeListener("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						break;
						
						
				}
				// Runs right after the dialog is shown and before any confirm, so pos already
				// names this row when the reply arrives.
				pos=posit;
				swipeLayout.close();
			}	
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.bt_mback2:
				finish();
				break;
			case R.id.bt_madd:
				Intent intent =new Intent(this,Videoadd.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivityForResult(intent, 1);
				break;
			case R.id.menuvid_noweb:
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				break;
		}
	}
	
	/**
	 * Reply codes shared by the branches: "-2" and "-3" show account errors, and "1" means
	 * success. 14 applies the pending rename, 15 deletes the pending device, and 16 replaces the
	 * whole table.
	 */
	public void receivedata(String result,int num)
	{
		switch(num)
		{
			case 14:
				 if(result.equals("-2"))
					{
						Toast.makeText(this, "不存在注册账号", Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("-3")) {
						Toast.makeText(this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("-4")) {
						Toast.makeText(this, "用户名下不存在该设备，请刷新", Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("1")) {
						lAdapter.changen();
						ListInit();
					}
				break;
			case 15:
				if(result.equals("-2"))
				{
					Toast.makeText(this, "不存在注册账号", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-3")) {
					Toast.makeText(this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-4")) {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-5")) {
					Toast.makeText(this, "设备号不存在，请刷新重试", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("1")) {
					// Double quotes in the value are doubled so the value stays inside the quoted
					// SQL literal.
					db.deleteByWhere(VideoClass.class, "value=\""+String.valueOf(device).replace("\"", "\"\"")+"\"");
					ListInit();
				}
				break;
			case 16:
				if(result.equals("-2"))
				{
					Toast.makeText(this, "不存在注册账号", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-3")) {
					Toast.makeText(this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
				}
				else if (!result.equals("-1")&&!result.equals("")) {
					if(result.equals("-4"))
					{
						db.deleteAll(VideoClass.class);
						ListInit();
					}
					else {
						VideoClass video=new VideoClass();
						try {
							// Expected shape: "num" plus keys "k1" to "kN", each holding a JSON
							// string with videoID, videoname and password. For example, num 2
							// reads k1 and k2. If this first parse throws, the table is left as it
							// was.
							JSONObject jb = new JSONObject(result);
							// The local table is cleared once the reply is read as JSON.
							db.deleteAll(VideoClass.class);
							int n = JsonClass.getInt(jb, "num");
							for (int d = 0; d < n; d++) {
								String content = JsonClass.getString(jb, "k" + (d + 1));							
								JSONObject v = new JSONObject(content);
								video.setValue(JsonClass.getString(v, "videoID"));
								video.setName(JsonClass.getString(v, "videoname"));
								video.setVideopwd(JsonClass.getString(v, "password"));
								db.save(video);
							}
							ListInit();
						} catch (JSONException e) {

						}
					}
				}
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ons.setCallBackData(this);
		InterfaceThread.getInstance().setinit(mHandler);
		// Sets the no-network banner on each return to the foreground. Tapping the banner opens
		// the wireless settings.
		if(!DeviceUtils.isNetworkAvailable(this))
		{
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
		}
		else {
			re_web.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Bundle from Videoadd. A device is saved only when no row has the same value; a duplicate
	 * shows a toast instead. The local list hides the field of the same name.
	 */
	public void getadvideo(Bundle bundle)
	{
		String de_value=bundle.getString("video_value");
		String de_name=bundle.getString("video_name");
		String de_pwd=bundle.getString("video_pwd");
		List<VideoClass> list =db.findAllByWhere(VideoClass.class, " value=\""+String.valueOf(de_value).replace("\"", "\"\"")+"\"");
		if(list.isEmpty())
		{
			VideoClass video =new VideoClass();
			video.setVideopwd(de_pwd);
			video.setName(de_name);
			video.setValue(de_value);
			db.save(video);
			ListInit();
		}
		else
		{
			Toast.makeText(this, "该视频已被添加", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When a swipe row is open, the first tap only closes it.
		if(sw!=null)
		{
			sw.close();
			sw=null;
		}
		else if(DeviceUtils.isNetworkAvailable(this))
		{
			// The row's device value is used as the login user name, and its stored password as
			// the password.
			String userName=list.get(position).getValue();
			String password=list.get(position).getVideopwd();
			String host="video.example";
			ons.login(userName, password, host);
			// A fresh 100-slot cache is created for each login, so item strings from the coming
			// callbacks fill empty slots.
			CacheCallbackFunForGetItem = new String[100];
			ProgressDialog.newinstance(this).createDialog("登录中，请稍候");
			ProgressDialog.newinstance(this).show();
			ProgressDialog.newinstance(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the login dialog ends the OnlineService session.
					ons.quitSysm();
				}
			});
		}
	}
	/**
	 * Wraps Doing so it can be posted to the main-thread handler from the item callback.
	 */
	private class updateListView implements Runnable{
		String[] dev;
		public updateListView(String[] CacheCallbackFunForGetItem){
			this.dev = CacheCallbackFunForGetItem;
		}
		public void run(){
			Doing(dev);
		}
	}
	
	// Each cached item is a "%comma%"-separated list of "key%equal%value" pairs
	private void Doing(String[] CacheCallbackFunForGetItem) {
		// Walks every slot. For example, "devid%equal%A1%comma%status%equal%1" gives devid A1 and
		// status 1, which opens the player. Unfilled slots are null, so split throws; the catch
		// blanks the slot and dismisses the dialog.
		for (int i = 0; i < CacheCallbackFunForGetItem.length; i++) {
			try {
				String dev[] = CacheCallbackFunForGetItem[i].split("%comma%");
				DevInfo devInfo = new DevInfo();
				for (int j = 0; j < dev.length; j++) {
					String t[] = dev[j].split("%equal%");
					if (t.length == 2) {
						if (t[0].equals("devid")) {
							devInfo.setDevid(t[1]);
						}
						if (t[0].equals("DevFlag")) {
							devInfo.setVideoType(t[1]);
						}
						if (t[0].equals("audio")) {
							devInfo.setAudioType(t[1]);
						}
						if (t[0].equals("alias")) {
							devInfo.setAlias(t[1]);
						}
						if (t[0].equals("status")) {
							// A status or Count value that is not a number throws here and lands
							// in the same catch.
							devInfo.setStats(Integer.parseInt(t[1]));
						}
						if (t[0].equals("Count")) {
							devInfo.setChannal(Integer.parseInt(t[1]));
						}
					}
				}
				devInfo.setType(1);
				TerminalObjectForPlayActivity = devInfo;
				// Only status 1 or 2 opens VideoActivity. Any other status shows a toast and
				// returns, so the remaining slots are not read.
				if((TerminalObjectForPlayActivity.getStats()==2)||(TerminalObjectForPlayActivity.getStats()==1))
				{
					Intent intent = new Intent();
					intent.setClass(Menuvideo.this, VideoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo",TerminalObjectForPlayActivity);
					intent.putExtras(mBundle);
					startActivity(intent);
					ProgressDialog.newinstance(this).dismiss();
				}
				else {
					Toast.makeText(Menuvideo.this, "该视频不在线", Toast.LENGTH_SHORT).show();
					ProgressDialog.newinstance(this).dismiss();;
					return;
				}
				
			} catch (Exception e) {
				CacheCallbackFunForGetItem[i] = "";
				ProgressDialog.newinstance(this).dismiss();;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 switch(requestCode)
		    	{
		    	case 1:
		    		if(resultCode==RESULT_OK)
		    		{
		    			// Request code 1 is the one passed for Videoadd in onClick. The result is
		    			// used only when it returns RESULT_OK.
		    			getadvideo(data.getExtras());	
		    		}
		    		break;
		    	}
	}

	@Override
	public void OnCallbackFunForComData(int result, int connectID, int openID,
			String ip) {
		// A result of 0 with connectID 0 moves the login on to WAN registration.
		if (result == 0 && connectID == 0) {
			ons.doRegWanService();
		}		
	}

	@Override
	public void OnCallbackFunForDataServer(String updid,
			ByteBuffer databody,int head,int len, int type, int serial) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String updid,
			byte[] databody, int recordHead, int len, int netChnnl,
			int netID, int serial) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] str, int paramInt) {
		if (CacheCallbackFunForGetItem != null) {
			
			CacheCallbackFunForGetItem[paramInt] = new String(str);
		}
		// Each item string is stored at its index. Index 0 posts the parse of the whole cache to
		// the main thread.
		if(paramInt==0){handler.post(new updateListView(CacheCallbackFunForGetItem));}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int num) {
		// A value of 1 asks for the device item list, which then arrives through
		// OnCallbackFunForGetItem.
		if(num==1)
		{
			ons.getWanListItem();
		}	
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channel,
			int status, String audioType) {
		
	}
	
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		// 0 and 9 show the banner with a connection or server message, 1 hides it, and 8 starts
		// UserService.
		int receiveFlag=intent.getExtras().getInt("receiveflag");
		switch(receiveFlag)
		{
			case 0:
				re_web.setVisibility(View.VISIBLE);
				web_tip.setText("连接异常，请检查网络状态并尝试重新登录。");
				break;
			case 1:
				re_web.setVisibility(View.GONE);
				break;
			case 8:
				startService(new Intent(this,UserService.class));
				break;
			case 9:
				re_web.setVisibility(View.VISIBLE);
				web_tip.setText("发送数据失败，服务器异常，请尝试重新连接 ");
				break;
		}
	} 
	@Override
	public void onReceiveWebstate(boolean flag) {
		// Starts UserService when the network is up and the service is not running, and stops it
		// when the network is down and the service is running.
		if (flag&&(!DeviceUtils.isServiceRun(this, "service.UserService")))
		{
			re_web.setVisibility(View.GONE);
			startService(new Intent(this,UserService.class));
		}
		else if((!flag)&&(DeviceUtils.isServiceRun(this, "service.UserService"))) {
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
			stopService(new Intent(this,UserService.class));
		}
	}
	/**
	 * Created during construction, on the thread that builds the activity. The item callback posts
	 * through it to reach that thread.
	 */
	private Handler handler = new Handler();

}
