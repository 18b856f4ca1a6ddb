/*
 * Shows the user's devices as a paged, swipeable list backed by a local FinalDb table of UserClass
 * rows, and keeps that table in step with the server. Requests go out through the shared
 * InterfaceThread instance. Replies reach mHandler and then receivedata, which picks the reply
 * kind by InterfaceThread's getnum and updates the table before Listreflash rebuilds the visible
 * list. Broadcasts update the network banner and the state of single devices. Each row's swipe
 * actions send rename and delete requests, and their replies are applied from the pending values
 * kept in pos, etext, device and map. Tapping a row opens the screen for its device type.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DeviceUtils;
import commonclass.JsonClass;
import commonclass.UserClass;

import tordavik.BaseActivity;
import tordavik.InterfaceThread;
import tordavik.MyApplication;

import dialog.OneditDialog;
import dialog.ProgressDialog;
import dialog.TextDialog;

import dalsavo.DalsavoActivity;

import inweb.AddDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belrevan.BelrevanActivity;

import sensor.Sensorox;
import sensor.Sensortext;

import service.UserService;

import swipelayout.BaseSwipeAdapter;
import swipelayout.SimpleSwipeListener;
import swipelayout.SwipeLayout;

import mivotro.MivotroActivity;

import xlistview.XListView;
import xlistview.XListView.IXListViewListener;

import zigbee.FarmActivity;

public class Menudevice extends BaseActivity implements IXListViewListener,OnItemClickListener,OnClickListener{
	private ImageButton addButton,backButton;
	private TextView titleTextView,web_tip;
	private RelativeLayout re_web;
	private XListView mListView;
	private ListViewAdapter lAdapter;
	private Handler mHandler;
	private FinalDb db;
	/**
	 * Holds the current element while the device list reply is parsed; it is only used inside
	 * receivedata.
	 */
	private JSONObject jb;
	/**
	 * Keeps the pending delete request: k0 is the device value sent to the server, and it is read
	 * again when the delete reply arrives so the same row can be removed locally.
	 */
	private Map<String, String> map=new HashMap<String, String>();
	/**
	 * list holds the rows shown so far (pages 1 to loadcal) and is the adapter's data; listall
	 * holds the whole table.
	 */
	private List<UserClass> list=new ArrayList<UserClass>();
	private List<UserClass> listall=new ArrayList<UserClass>();
	/**
	 * Row index of the last swipe action clicked; changen reads it when the rename reply arrives.
	 */
	private  int pos;
	/**
	 * The swipe row currently open, or null; while it is set, a tap on a row only closes it.
	 */
	private  SwipeLayout sw=null;
	/**
	 * One-based page number for Listinit, with 20 rows per page; it must be reset to 1 before
	 * Listreflash so paging starts again from the first row.
	 */
	private int loadcal=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu_device);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.menu_titleadd);
		titleTextView=(TextView)findViewById(R.id.menu_etitle2);
		backButton=(ImageButton)findViewById(R.id.bt_mback2);
		addButton=(ImageButton)findViewById(R.id.bt_madd);
		web_tip=(TextView)findViewById(R.id.menudev_text);
		re_web=(RelativeLayout) findViewById(R.id.menudev_noweb);
		re_web.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		
		MyApplication.getInstance().addActivity(this);
		titleTextView.setText("设备管理");
		
		db = FinalDb.create(this, "outdata.db");
		mListView = (XListView) findViewById(R.id.xListView);
		// 先将上拉加载设置成false
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		lAdapter=new ListViewAdapter();
		mListView.setAdapter(lAdapter);
		mListView.setOnItemClickListener(this);
		
        // Runs on the main thread; every message ends by dismissing the progress dialog, so a
        // shown dialog closes on any reply, failure or load-more tick.
        mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case InterfaceThread.WEBLINK_OVER:
					Toast.makeText(Menudevice.this, "网络连接失败，请检查网络状态",
							Toast.LENGTH_SHORT).show();
					// A failed link is passed on as an empty result so the pending request kind is
					// still handled; for the device list this ends the refresh indicator without
					// touching the table.
					receivedata("", InterfaceThread.getInstance().getnum());
					break;
				case InterfaceThread.LINK_SUCCESS:
					receivedata((String)msg.obj, InterfaceThread.getInstance()
							.getnum());
					break;
				// Posted by onLoadMore; the next page is appended only if stopLoadMore returns
				// true.
				case 1:
					if (mListView.stopLoadMore())
					{
						loadcal+=1;
						Listinit();
					}
					break;
				}
				ProgressDialog.newinstance(Menudevice.this).dismiss();
			}
		};
		// The handler is registered before the first request so that its reply reaches this
		// screen.
		InterfaceThread.getInstance().setinit(mHandler);
		InterfaceThread.getInstance().getalldevcie("GetAllDevice");
		
		ProgressDialog.newinstance(this).createDialog("加载中，请稍候");
		ProgressDialog.newinstance(this).show();

	}
	/**
	 * Reloads every row from the table and rebuilds the shown list from page loadcal; callers set
	 * loadcal to 1 first, otherwise the earlier pages would be skipped.
	 */
	private void Listreflash()
	{
		listall.clear();
		list.clear();
		listall=db.findAll(UserClass.class);
		Listinit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume so that replies are delivered to this screen's handler.
		InterfaceThread.getInstance().setinit(mHandler);
		if(!DeviceUtils.isNetworkAvailable(this)){
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
		}
		else
		{
			re_web.setVisibility(View.GONE);
		}
		// Cleared here and set again by onItemClick just before a device screen is opened.
		MyApplication.getInstance().setDeview(false);
	}
	/**
	 * Appends the rows of page loadcal from listall to list, and enables load-more only when rows
	 * remain after that page. Example with 45 rows: page 1 adds 0 to 19 and enables, page 2 adds
	 * 20 to 39 and enables, page 3 adds 40 to 44 and disables. With exactly 40 rows, page 2 adds
	 * 20 to 39 and disables, since 40 is not greater than 40.
	 */
	private void Listinit() {
		if(listall.size() > loadcal*20)
		{
			for (int i = (loadcal-1)*20; i < (loadcal)*20; i++) 
			{
				list.add(listall.get(i));
			}
			mListView.setPullLoadEnable(true);
		}
		else
		{
			for (int i = (loadcal-1)*20; i < listall.size(); i++) 
			{
				list.add(listall.get(i));
			}
			mListView.setPullLoadEnable(false);
		}
		// settext is given true when no row is shown.
		if (list.isEmpty()) {
			mListView.settext(true);
		} else {
			mListView.settext(false);
		}
		lAdapter.notifyDataSetChanged();
	}
	/**
	 * Dispatches a reply by request kind. Going by what each success branch does, 5 is the rename
	 * reply, 6 the delete reply and 7 the full device list. Negative codes show a message and
	 * leave the table alone; other kinds and unknown codes are ignored.
	 */
	public void receivedata(String result,int num){
		switch(num){
		case 5:
			if(result.equals("-2"))
			{
		 		Toast.makeText(Menudevice.this, "不存在注册账号", Toast.LENGTH_SHORT).show();
		 	}
		 	else if(result.equals("-3")) {
				Toast.makeText(Menudevice.this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("-4")) {
				Toast.makeText(Menudevice.this, "用户名下不存在该设备，请刷新", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("1"))
			{
				// Writes the new name for row pos, then reloads the list from the first page.
				lAdapter.changen();
				loadcal=1;
				Listreflash();		
		 	}
			break;
		case 6:
		 	 if(result.equals("-2"))
		 	 	{
		 		Toast.makeText(Menudevice.this, "不存在注册账号", Toast.LENGTH_SHORT).show();
		 	 	}
		 	 else if(result.equals("-3")) {
				Toast.makeText(Menudevice.this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("-4")) {
				Toast.makeText(Menudevice.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("-5")) {
				Toast.makeText(Menudevice.this, "设备号不存在，请刷新重试", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("1"))
			{
				// The device value saved in map when the delete was confirmed; double quotes are
				// doubled so the value stays inside the quoted SQL literal, for example a"b
				// becomes a""b.
				String del_value = map.get("k0");
				String del_where = del_value == null ? null : del_value.replace("\"", "\"\"");
				db.deleteByWhere(UserClass.class, "value="+"\""+del_where+"\"");
				loadcal=1;
				Listreflash();
		 	}
			break;
		case 7:
			// 判断返回结果
			if (result.equals("-2")) {
				Toast.makeText(Menudevice.this, "不存在注册账号", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("-3")) {
				Toast.makeText(Menudevice.this, "用户账号密码错误", Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("-1") || result.equals(""))
			{
					
			}
			else if(result.equals("-4")) 
			{
				// A -4 reply empties the local table, which leaves the shown list empty.
				db.deleteAll(UserClass.class);
				loadcal=1;
				Listreflash();		
			}
			else
			{ 
				try {
					int lxing=0;
					UserClass user=new UserClass(); 
					// The server list replaces the local table completely, so it is emptied once
					// the reply is read as a list.
					JSONArray ja=new JSONObject(result).getJSONArray("table");
					db.deleteAll(UserClass.class);
					for (int a = 0; a < ja.length(); a++) 
					{	
						jb=ja.getJSONObject(a);
						String dev=JsonClass.getString(jb, "device");
						int state=JsonClass.getInt(jb, "state");
						// The first character of the device value picks the type: 1 to 4 map to 1
						// to 4, 8 maps to 5 and 9 maps to 6. Any other start gives 0, and that row
						// is not saved. For example, a value starting with 91 is saved as type 6.
						if(dev.substring(0, 1).equals("1"))
						lxing=1;
						else if(dev.substring(0, 1).equals("2"))
						lxing=2;
						else if(dev.substring(0, 1).equals("3"))
						lxing=3;
						else if(dev.substring(0, 1).equals("4"))
						lxing=4;
						else if(dev.substring(0, 1).equals("8"))
						lxing=5;	
						else if(dev.substring(0, 1).equals("9"))
						lxing=6;
						else
						lxing=0;
						
						if(lxing != 0)
						{	
							user.setLxing(lxing);
							user.setState(state);
							user.setName(JsonClass.getString(jb, "devicename"));
							user.setValue(dev);

							
							db.save(user);
						}
					}
					loadcal=1;
					Listreflash();
				} catch (JSONException e) {
				}
		 	}
			// Stopped for every kind-7 reply, including failures, so pull-to-refresh always ends.
			mListView.stopRefresh();
			break;
		}
	}
	/**
	 * Handles the AddDevice result. If no local row already has the returned device value, the
	 * full list is fetched again so the new device arrives in the server reply; otherwise a
	 * message says the device was already added.
	 */
	public void getaddevice(Bundle bundle) {
		String de_value = bundle.getString("device_value");
		// 转义双引号，避免拼接到查询条件中出错
		String where_value = de_value == null ? null : de_value.replace("\"", "\"\"");
		List<UserClass> list = db.findAllByWhere(UserClass.class," value=\""+ where_value + "\"");
		if (list.isEmpty()) {
			InterfaceThread.getInstance().getalldevcie("GetAllDevice");
			ProgressDialog.newinstance(this).createDialog("加载中，请稍候");
			ProgressDialog.newinstance(this).show();
		} else {
			Toast.makeText(this, "该设备已被添加", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Waits half a second on a background thread, then requests the full list; the reply comes
	 * back as kind 7 through the handler.
	 */
	@Override
	public void onRefresh() {
				// 下拉刷新执行的操作
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						InterfaceThread.getInstance().getalldevcie("GetAllDevice");
					}
				}.start();
	}
	/**
	 * Waits one second off the main thread, then posts message 1 so that the handler appends the
	 * next page on the main thread.
	 */
	@Override
	public void onLoadMore() {
			// 上拉加载执行的操作
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.obtainMessage(1).sendToTarget();
				}
			}.start();
	}

	/**
	 * A tap first closes any open swipe row and does nothing else. Otherwise, when a network is
	 * available, it opens the screen for the row's type, reading the row at position minus two.
	 * Type 4, and sensors whose value does not start with 90 or 91, open nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(sw !=null)
		{
			sw.close();
			sw=null;
		}
		else
		{
			if (DeviceUtils.isNetworkAvailable(this)) {
				Intent changeIntent = new Intent();
				int lxing = list.get(position - 2).getLxing();
				String devi = list.get(position - 2).getValue();
				boolean deviceflag = true;
				switch (lxing) {
				case 1:
					// 智能变频泵
					changeIntent.setClass(Menudevice.this, DalsavoActivity.class);
					deviceflag = true;
					break;
				case 2:
					// 智能电动阀
					changeIntent.setClass(Menudevice.this, MivotroActivity.class);
					deviceflag = true;
					break;
				case 3:
					// 智能微网泵
					changeIntent.setClass(Menudevice.this, BelrevanActivity.class);
					deviceflag = true;
					break;
				case 4:
					// 气象站
					deviceflag = false;
					break;
				case 5:
					//林下经济
					changeIntent.setClass(Menudevice.this,FarmActivity.class);
					deviceflag=true;
					break;
				case 6:
					//传感器
					if(devi.substring(0, 2).equals("90"))
					{
						changeIntent.setClass(Menudevice.this,Sensortext.class);
						deviceflag=true;
					}
					else if(devi.substring(0, 2).equals("91"))
					{
						changeIntent.setClass(Menudevice.this,Sensorox.class);
						deviceflag=true;
					}
					else
					 deviceflag=false;
					break;
				default:
					deviceflag = false;
					break;
				}
				if (deviceflag) {
					// The chosen device value is stored on the application object together with
					// the flag that onResume clears.
					MyApplication.getInstance().setDevice(devi);
					MyApplication.getInstance().setDeview(true);
					startActivity(changeIntent);
				}
			}
		}
	}
	/**
	 * Acts on receiveflag: 0 and 9 show the banner with a message, 1 hides it, 7 updates one
	 * device's state and 8 starts UserService.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
				Bundle bundle;
		        bundle = intent.getExtras();
				int receiveFlag=bundle.getInt("receiveflag");
				switch(receiveFlag){
				  case 0:
					  re_web.setVisibility(View.VISIBLE);
					  web_tip.setText("连接异常，请检查网络状态并尝试重新登录。");
					break;
				  case 1:
					  re_web.setVisibility(View.GONE);
					break;
				case 7:
					byte[] buffer = bundle.getByteArray("buffer");
					// Builds the length from byte 13 as the high byte and byte 12 as the low byte,
					// each passed through chshow; only a length of 1 is handled.
					int len = (CalClass.chshow(buffer[13])<<8&0xff00)+CalClass.chshow(buffer[12]);
					if(len==1)
					{
						List<UserClass> list=new ArrayList<UserClass>();
						list.clear();
						// Finds the row whose value equals the hex string built from buffer
						// starting at index 1.
						list=db.findAllByWhere(UserClass.class, " value=\""+CalClass.bytesToHexString(buffer, 1, 7) + "\"");
						if(!list.isEmpty())
						{
							// Copies the stored row with its id so that db.update replaces that
							// row; only the state changes, taken from byte 14 as a signed byte.
							UserClass user=new UserClass();
							user.setLxing(list.get(0).getLxing());
							user.setName(list.get(0).getName());
							user.setValue(list.get(0).getValue());
							user.setState((int) buffer[14]);
							user.setId(list.get(0).getId());
							db.update(user);
							loadcal=1;
							Listreflash();		
						}
					}
				break;
				case 8:
					startService(new Intent(Menudevice.this,UserService.class));
					break;
				case 9:
				re_web.setVisibility(View.VISIBLE);
				web_tip.setText("发送数据失败，服务器异常，请尝试重新连接 ");
				break;
				default:
					break;
				}
	}
	/**
	 * Starts UserService when the network comes back and the service is not running. When the
	 * network is lost while the service runs, it shows the banner and stops the service. Other
	 * combinations do nothing.
	 */
	@Override
	public void onReceiveWebstate(boolean webflag) {
		if(webflag && !DeviceUtils.isServiceRun(this, "service.UserService"))
		{  
			re_web.setVisibility(View.GONE);
			startService(new Intent(Menudevice.this,UserService.class));
		}
		else if(webflag == false && DeviceUtils.isServiceRun(this,"service.UserService"))
		{
			web_tip.setText("网络不可用，请检查网络状态。");
			re_web.setVisibility(View.VISIBLE);
			stopService(new Intent(Menudevice.this,UserService.class));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menudev_noweb:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.bt_mback2:
			finish();
			break;
		// Request code 1 is the code that onActivityResult checks.
		case R.id.bt_madd:
			Intent intent = new Intent(this, AddDevice.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1 is handled.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			getaddevice(bundle);
		}
	}
	/**
	 * Binds list rows to swipeable items, each with rename and delete actions, and records the
	 * open swipe row in sw.
	 */
	private class ListViewAdapter extends BaseSwipeAdapter{
		/**
		 * Pending rename: the device value and the new name, set when a rename is confirmed and
		 * read by changen when the reply arrives.
		 */
		String device,etext;	
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent, ViewHolder viewHolder) {
			View v = LayoutInflater.from(Menudevice.this).inflate(R.layout.device_listitem, parent, false);
			viewHolder.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			viewHolder.rechange=(RelativeLayout)v.findViewById(R.id.devicelist_changen);
			viewHolder.redelete=(RelativeLayout)v.findViewById(R.id.devicelist_delete);
			viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				  @Override
				    public void onOpen(SwipeLayout layout) {
					  // Opening a row remembers it in sw; pull-to-refresh stays off while a row is
					  // open.
					  if(sw==null)
						  sw=viewHolder.swipeLayout;
					  mListView.setPullRefreshEnable(false);
				    }
				      //当前items处于关闭状态时执行此方法
				    @Override
				    public void onClose(SwipeLayout layout) {
				    	// Closing a row clears sw and turns pull-to-refresh back on.
				    	if(sw!=null)
							  sw=null;
				    	mListView.setPullRefreshEnable(true);
				    }
	        });
			viewHolder.ig=(ImageView)v.findViewById(R.id.devicelist_imgview);
			viewHolder.name = (TextView)v.findViewById(R.id.devicelist_name);
			viewHolder.value=(TextView)v.findViewById(R.id.devicelist_device);
			viewHolder.state=(ImageView)v.findViewById(R.id.devicelist_state);
			v.setTag(viewHolder);
			return v;
		}
		/**
		 * Writes the pending rename to the table for row pos, keeping its type, state and id; it
		 * must run only after etext and device have been set by the rename dialog.
		 */
		public void changen()
		{
			int lxing=list.get(pos).getLxing();
			int id=list.get(pos).getId();
			int state=list.get(pos).getState();
			UserClass user=new UserClass();
			user.setLxing(lxing);
			user.setName(etext);
			user.setValue(device);
			user.setState(state);
			user.setId(id);	
			db.update(user);
		}
		@Override
		public void fillValues(final int position, View convertView, ViewHolder viewHolder) {
			viewHolder.rechange.setOnClickListener(new myclick(position,viewHolder.swipeLayout ));
			viewHolder.redelete.setOnClickListener(new myclick(position,viewHolder.swipeLayout ));
			UserClass user=list.get(position);
			viewHolder.name.setText(user.getName());
			viewHolder.value.setText(user.getValue());
			// State 1 shows drawable level 1; any other state shows level 0.
			if(user.getState()==1)
				viewHolder.state.getDrawable().setLevel(1);
			else
				viewHolder.state.getDrawable().setLevel(0);
			// The icon level is the type minus one for types 1 to 6; other types leave the level
			// as it was.
			switch(user.getLxing()){
			case 1:
				//智能变频泵
				viewHolder.ig.getDrawable().setLevel(0);
				break;
			case 2:
				//智能电动阀
				viewHolder.ig.getDrawable().setLevel(1);
				break;
			case 3:
				//智能微网泵
				viewHolder.ig.getDrawable().setLevel(2);
				break;
			case 4:
				//气象站
				viewHolder.ig.getDrawable().setLevel(3);
				break;
			case 5:
				//林下经济
				viewHolder.ig.getDrawable().setLevel(4);
				break;
			case 6:
				//传感器
				viewHolder.ig.getDrawable().setLevel(5);
				break;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}	
		/**
		 * Click handler for a row's rename and delete actions; after every click it records the
		 * row in pos and closes the swipe row.
		 */
		private class myclick implements  OnClickListener
		{
			private int posit;
			private  SwipeLayout swipeLayout;
			public myclick(int pos,SwipeLayout	swipeLayout){
				this.posit=pos;
				this.swipeLayout=swipeLayout;
			}
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.devicelist_changen:
					final OneditDialog edg = new OneditDialog(Menudevice.this);
					String name=list.get(posit).getName();
					edg.setinit("修改设备名", "设备名", name,2);
					edg.setOnPositiveListener("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Kept on the adapter so that changen can apply them when the rename
							// reply comes back.
							etext = edg.getEdit();
							device = list.get(posit).getValue();
							InterfaceThread.getInstance().changename("ChangeDeviceName", device, etext);
							ProgressDialog.newinstance(Menudevice.this).createDialog("执行中，请稍候");
							ProgressDialog.newinstance(Menudevice.this).show();
							edg.dismiss();
						}
					});
					edg.setOnNegativeListener("取消",new OnClickListener() {
						@Override
						public void onClick(View v) {
							edg.dismiss();						
						}
					});
					edg.show();
					break;
				case R.id.devicelist_delete:
					final TextDialog dialog = new TextDialog(
							Menudevice.this);
					dialog.setText("提示", "确定要解除与用户的绑定吗？");
					dialog.setOnPositiveListener("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The device value kept under k0 is read again by the delete reply to
							// remove the local row; num is 1, for one device.
							map.clear();
							map.put("k0", list.get(posit).getValue());
							map.put("num", String.valueOf(1));
							JSONObject js = new JSONObject();
							try {
								js.put("k0",map.get("k0"));
								js.put("num",map.get("num"));
							} catch (JSONException e) {
							}
							// The request is sent, and the progress dialog shown, only when the
							// JSON text is non-null; the dialog is closed either way.
							String device = JsonClass.setJson(js, "table");
							if (device != null) {
								InterfaceThread.getInstance().deldevice("DeleteDevice", device);
								ProgressDialog.newinstance(Menudevice.this).createDialog("执行中，请稍候");
								ProgressDialog.newinstance(Menudevice.this).show();
							}
							dialog.dismiss();
						}
					});
					dialog.setOnNegativeListener("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
				// Recorded at click time, before either dialog is confirmed, so the later rename
				// reply is applied by changen to this row.
				pos=posit;
				swipeLayout.close();
			}		
		}	
	}
}
