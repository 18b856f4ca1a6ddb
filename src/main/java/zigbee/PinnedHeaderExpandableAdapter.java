/*
 * Binds two parallel lists, group maps and per-group lists of Zigchid, to an expandable list whose
 * group rows and child rows each show a toggle and a timer value. Clicks on either kind of row go
 * to one listener class. It writes the new state straight into the shared lists, refreshes the
 * row's widgets by hand and, for toggles, tells the hosting context through
 * Changelistener.onchange. All rows share one throttle (pressenable plus clicktime), so a rapid
 * toggle anywhere is refused. Pinned-header state and per-group click status are tracked for
 * PinnedHeaderExpandableListView through the HeaderAdapter methods.
 */
package zigbee;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.MyApplication;

import dialog.OneditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

	private LayoutInflater inflater;
	private List<List<Zigchid>> childlist = new ArrayList<List<Zigchid>>();
	private List<HashMap<String, Object>> grouplist = new ArrayList<HashMap<String, Object>>();
	private PinnedHeaderExpandableListView listView ;
	private Context context;
	private Changelistener clistener;
	/**
	 * Scratch copies of the address bytes of the child most recently bound in getChildView; only
	 * read there, right after being set.
	 */
	private byte ziidh;
	private byte ziidl;
	
	/**
	 * Stays false until the first accepted toggle, so that first click is never throttled whatever
	 * clicktime holds.
	 */
	public boolean pressenable = false;
	public long clicktime = 0;      //点击时间
	
	/**
	 * Group position to click status, filled only by setGroupClickStatus.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();

	public PinnedHeaderExpandableAdapter(Context context,PinnedHeaderExpandableListView listView) {
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(this.context);//加载布局的
		// The context must implement Changelistener, otherwise this cast throws during
		// construction.
		this.clistener = (Changelistener)context;
	}
	
	//设置子布局和组布局显示内容
	public void setlistdata(List<List<Zigchid>> List_cdata,List<HashMap<String,Object>> List_gdata){
		// Keeps the given lists themselves, not copies, so the getters below and every click
		// handler edit the caller's data; nothing here notifies the view.
		childlist = List_cdata;
		grouplist = List_gdata;
	}
	
	public List<List<Zigchid>> getchilddata(){
		return childlist;
	}
	
	public List<HashMap<String, Object>> getgroupdata(){
		return grouplist;
	}

	//得到指定位置的子项对象
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childlist.get(groupPosition).get(childPosition);
	}

	//得到指定位置子项的id，一般不使用
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	//得到子项界面视图
	@Override
	public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
			View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.zigbee_child, parent, false);
			holder = new ViewHolder();

			holder.childtext = (TextView) convertview.findViewById(R.id.childtext);//子项名称
			holder.childdliang = (TextView) convertview.findViewById(R.id.childdliang);//子项点击后显示的内容
			holder.childonline = (TextView) convertview.findViewById(R.id.childonline);
			holder.childtimevalue = (TextView) convertview.findViewById(R.id.child_bttimevalue);
			holder.childtb = (ToggleButton) convertview.findViewById(R.id.child_tb);
			holder.reclick = (RelativeLayout) convertview.findViewById(R.id.re_childclick);
			holder.stashow = (LinearLayout) convertview.findViewById(R.id.zibee_childsec);
			holder.childbttime = (RelativeLayout) convertview.findViewById(R.id.child_bttime);
			holder.childtime = (TextView) convertview.findViewById(R.id.childtime);//定时器
			holder.childimg = (ImageView) convertview.findViewById(R.id.childicon);//可伸缩的图片
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// A fresh listener is attached on every bind, so a recycled view always reports its
		// current positions; the listener finds the widgets through the holder tagged on
		// convertview.
		holder.childtb.setOnClickListener(new mychangelistener(groupPosition,childPosition,convertview));
		holder.childbttime.setOnClickListener(new mychangelistener(groupPosition,childPosition,convertview));
		holder.reclick.setOnClickListener(new mychangelistener(groupPosition,childPosition,convertview));
		
		ziidh = childlist.get(groupPosition).get(childPosition).getZiidh();
		ziidl = childlist.get(groupPosition).get(childPosition).getZiidl();
		//地址高8位左移8位后与低8位相加，得到电磁阀编号
		int zhdizhi = CalClass.chshow(ziidl) + ((((CalClass.chshow(ziidh)) << 8) )&0xff00);
		holder.childtext.setText("电磁阀"+zhdizhi);
		
		//当kguan的值为-86，即0xaa时开关值为开
		if (childlist.get(groupPosition).get(childPosition).getKguan() == (byte)0xaa) {
			holder.childtb.setChecked(true);
		} else {
			holder.childtb.setChecked(false);
		}
		int settime = childlist.get(groupPosition).get(childPosition).getSettime();
		// Only 1 to 300 is shown as minutes; 0, negative or larger values read as not set.
		if (settime > 0 && settime <= 300 ) {
			holder.childtimevalue.setText(new StringBuilder("定时开：").append(settime).append("min").toString()); 
		} else {
			holder.childtimevalue.setText("定时开：未设置");
		}
		//hide分别保存为0和1，可以决定其子项图片显示状态
		if (childlist.get(groupPosition).get(childPosition).getHide() == 0) {
			holder.childimg.getDrawable().setLevel(0);
			holder.stashow.setVisibility(View.GONE); 
		} else if (childlist.get(groupPosition).get(childPosition).getHide() == 1) {
			holder.childimg.getDrawable().setLevel(1);
			holder.stashow.setVisibility(View.VISIBLE); 
			holder.childdliang.setText(new StringBuilder("电量：").append(childlist.get(groupPosition).get(childPosition).getDliang()).append("%").toString());
			// Values other than 0 or 1 leave the online text as the recycled view had it.
			if (childlist.get(groupPosition).get(childPosition).getZxian() == 0 ) {
				holder.childonline.setText("不在线");
			} else if (childlist.get(groupPosition).get(childPosition).getZxian() == 1) {
				holder.childonline.setText("在线");
			}
			int lasttime = childlist.get(groupPosition).get(childPosition).getShowtime();
			// Unlike settime, 300 itself falls into the "none" case here; only 1 to 299 is shown.
			if (lasttime <= 0 || lasttime >= 300) {
				holder.childtime.setText("无");
			} else {
				holder.childtime.setText(new StringBuilder(String.valueOf(lasttime)).append("min").toString());
			}
		}
		return convertview;
	}
	//子项自定义监听事件
	private class mychangelistener implements View.OnClickListener{

		/**
		 * Positions are fixed when the listener is made; group rows pass 2048 as the child number.
		 */
		private int groupnum;
		private int childnum;
		private View view;
		public mychangelistener(int groupnum,int childnum,View v){
			this.groupnum = groupnum;
			this.childnum = childnum;
			this.view = v;
		}
		@Override
		public void onClick(View v) {
			// The holder from the row view, not the clicked widget, since group and child rows
			// each share one holder type.
			final ViewHolder holder = (ViewHolder) view.getTag();

			// A permit value of 2 blocks every click handled here, including just opening a
			// child's detail panel.
			if (MyApplication.getInstance().getCtrlpermit() == 2) {
				Toast.makeText(context, "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
			case R.id.re_childclick:
				// Flips hide in the data and updates the widgets directly, matching what
				// getChildView would draw for the new value on the next bind.
				if (childlist.get(groupnum).get(childnum).getHide() == 0) {
					childlist.get(groupnum).get(childnum).setHide(1);
					holder.childimg.getDrawable().setLevel(1);
					holder.stashow.setVisibility(View.VISIBLE); 
					holder.childdliang.setText(new StringBuilder("电量：").append(childlist.get(groupnum).get(childnum).getDliang()).append("%").toString());
					if (childlist.get(groupnum).get(childnum).getZxian() == 0 ) {
						holder.childonline.setText("不在线");
					} else if (childlist.get(groupnum).get(childnum).getZxian() == 1) {
						holder.childonline.setText("在线");
					}
					int lasttime = childlist.get(groupnum).get(childnum).getShowtime();
					if (lasttime <= 0 || lasttime >= 300) {
						holder.childtime.setText("无");
					} else {
						holder.childtime.setText(new StringBuilder(String.valueOf(lasttime)).append("min").toString());
					}
				} else if (childlist.get(groupnum).get(childnum).getHide() == 1) {
					childlist.get(groupnum).get(childnum).setHide(0);
					holder.childimg.getDrawable().setLevel(0);
					holder.stashow.setVisibility(View.GONE);
					}
				break;
			case R.id.child_tb:
				// A ToggleButton has already flipped before onClick runs, so isChecked is the
				// requested state and a refused click must set it back.
				if (holder.childtb.isChecked()) {
					// Refused only when an earlier toggle was accepted and CalClass.timeover
					// reports the window since clicktime as not yet over.
					if(!CalClass.timeover(clicktime) && PinnedHeaderExpandableAdapter.this.pressenable){
						Toast.makeText(context, "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
						holder.childtb.setChecked(false);
						break;
					}else{
						// 0xaa is the value getChildView reads as on; 0x55 is written for off.
						childlist.get(groupnum).get(childnum).setKguan((byte) 0xaa);
						clistener.onchange(groupnum, childnum);
						PinnedHeaderExpandableAdapter.this.pressenable = true; 
						clicktime = System.currentTimeMillis();
					}
				} else {
					if(!CalClass.timeover(clicktime) 
						&& PinnedHeaderExpandableAdapter.this.pressenable){
						Toast.makeText(context, "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
						holder.childtb.setChecked(true);
						break;
					}else{
						childlist.get(groupnum).get(childnum).setKguan((byte) 0x55);
						clistener.onchange(groupnum, childnum);
						PinnedHeaderExpandableAdapter.this.pressenable = true;
						clicktime = System.currentTimeMillis();
					}
				}
				break;
			case R.id.child_bttime:
				// Opens a one-field editor prefilled with the current settime; the save handler
				// below runs only on the confirm button.
				final OneditDialog edg2 = new OneditDialog(context);
				edg2.setinit("输入范围值：0-300min", "设置定时开：", childlist.get(groupnum).get(childnum)
						.getSettime()+"", 1);
				edg2.setOnPositiveListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The value is only stored, with no onchange call. Empty or non-numeric
						// text is refused and the time stays.
						try {
							childlist.get(groupnum).get(childnum).setSettime(Integer.parseInt(edg2.getEdit()));
							holder.childtimevalue.setText(new StringBuilder("定时开：").append(Integer.parseInt(edg2.getEdit())).append("min").toString());
						} catch (NumberFormatException e) {
							Toast.makeText(context, "输入参数值范围有误", Toast.LENGTH_SHORT).show();
						}
						edg2.dismiss();
					}
				});
				edg2.setOnNegativeListener("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						edg2.dismiss();
					}
				});
				edg2.show();
				break;
				
			case R.id.group_tb:
				if (holder.grouptb.isChecked()) {
					if(!CalClass.timeover(clicktime)
						&& PinnedHeaderExpandableAdapter.this.pressenable){
						Toast.makeText(context, "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
						holder.grouptb.setChecked(false);
						break;
					}
					// The group map is replaced by a new one holding groupid, grouptime and the
					// new groupof; the casts throw if those entries hold other types.
					HashMap<String, Object> hash = new HashMap<String, Object>();
					hash.put("groupid", (Byte) grouplist.get(groupnum).get("groupid"));
					hash.put("grouptime", (Integer) grouplist.get(groupnum).get("grouptime"));
					hash.put("groupof",(byte) 0xaa);
					grouplist.set(groupnum, hash);
					// For group rows childnum is the 2048 placeholder, which onchange receives as
					// is.
					clistener.onchange(groupnum, childnum);
					PinnedHeaderExpandableAdapter.this.pressenable = true;
					clicktime = System.currentTimeMillis();
				} else {
					if(!CalClass.timeover(clicktime) 
						&& PinnedHeaderExpandableAdapter.this.pressenable){
						Toast.makeText(context, "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
						holder.grouptb.setChecked(true);
						break;
					}
					HashMap<String, Object> hash = new HashMap<String, Object>();
					hash.put("groupid", (Byte) grouplist.get(groupnum).get("groupid"));
					hash.put("grouptime", (Integer) grouplist.get(groupnum).get("grouptime"));
					hash.put("groupof",(byte) 0x55);
					grouplist.set(groupnum, hash);
					clistener.onchange(groupnum, childnum);
					PinnedHeaderExpandableAdapter.this.pressenable = true;
					clicktime = System.currentTimeMillis();
				}
				break;
			case R.id.group_bttime:
				// Same editor as for a child, prefilled from the group's grouptime.
				final OneditDialog edg = new OneditDialog(context);
				edg.setinit("输入范围值：0-300min","设置定时开：",grouplist.get(groupnum).get("grouptime")+"", 1);
				edg.setOnPositiveListener("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As with the toggle, only these three keys survive the replacement.
						// Empty or non-numeric text is refused and the time stays.
						HashMap<String, Object> hash2 = new HashMap<String, Object>();
						hash2.put("groupid", (Byte) grouplist.get(groupnum).get("groupid"));
						hash2.put("groupof", (Byte) grouplist.get(groupnum).get("groupof"));
						try {
							hash2.put("grouptime", Integer.parseInt(edg.getEdit()));
							grouplist.set(groupnum, hash2);
							holder.grouptimevalue.setText(new StringBuilder("定时开：").append(Integer.parseInt(edg.getEdit())).append("min"));
						} catch (NumberFormatException e) {
							Toast.makeText(context, "输入参数值范围有误", Toast.LENGTH_SHORT).show();
						}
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
			default:
				break;
			}
		}
	}

	//自己用来响应数据变化的接口
	public interface Changelistener
	{
		/**
		 * Called after a child or group toggle is accepted and the new on/off value is already
		 * stored in the lists.
		 */
		public void onchange(int groupnum,int childnum);
	}

	//得到子项的数量
	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if grouplist has more entries than childlist, as the two are indexed by the same
		// group position.
		return childlist.get(groupPosition).size();
	}

	//得到指定位置组项的对象
	@Override
	public Object getGroup(int groupPosition) {
		return grouplist.get(groupPosition);
	}

	//组项的数量
	@Override
	public int getGroupCount() {
		return grouplist.size();
	}

	//得到指定位置分组id，一般不使用
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	//得到组项得视图界面
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.zigbee_group, parent, false);

			holder = new ViewHolder();
			holder.groupimg = (ImageView) convertview.findViewById(R.id.groupicon);
			holder.grouptext = (TextView) convertview.findViewById(R.id.grouptext);
			holder.grouptimevalue = (TextView) convertview.findViewById(R.id.group_bttimevalue);
			holder.grouptb = (ToggleButton) convertview.findViewById(R.id.group_tb);
			holder.groupbttime = (RelativeLayout) convertview.findViewById(R.id.group_bttime);
			
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		holder.grouptb.setOnClickListener(new mychangelistener(groupPosition,2048,convertview));
		holder.groupbttime.setOnClickListener(new mychangelistener(groupPosition,2048,convertview));
		// groupid must be stored as a Byte or this cast throws.
		holder.grouptext.setText("分组"+((Byte)(grouplist.get(groupPosition).get("groupid"))).intValue());
		
		// When groupof or grouptime is missing, the matching widget is left as the recycled view
		// showed it.
		if (grouplist.get(groupPosition).get("groupof") != null) {
			if (((Byte)(grouplist.get(groupPosition).get("groupof"))).byteValue() == (byte)0xaa) {
				holder.grouptb.setChecked(true);
			} else {
				holder.grouptb.setChecked(false);
			}
		}
		if (grouplist.get(groupPosition).get("grouptime") != null) {
			int gtime = (Integer)(grouplist.get(groupPosition).get("grouptime"));
			if (gtime > 0 && gtime <= 300 ) {
				holder.grouptimevalue.setText(new StringBuilder("定时开：").append(gtime).append("min").toString());
			} else {
				holder.grouptimevalue.setText("定时开：未设置");
			}
		}

		// Level 1 of the group icon drawable marks an expanded group, level 0 a collapsed one.
		if(isExpanded)
			holder.groupimg.getDrawable().setLevel(1);
		else
			holder.groupimg.getDrawable().setLevel(0);
		return convertview;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	//子项当然可以选择 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	//根据位置返回固定组头的状态
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// E.g. with 3 children: childPosition 2 gives 2; -1 on a collapsed group gives 0; anything
		// else gives 1.
		final int childCount = getChildrenCount(groupPosition);
		
		// Checked first, so a group with no children (count 0, last index -1) gives 2 for
		// childPosition -1 even when collapsed.
		if (childPosition == childCount - 1) {
			return 2;
		} 
		else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		// Overwrites any earlier status for the same group.
		groupStatusMap.put(groupPosition, status); 
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Groups never given a status read as 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) { 
			return groupStatusMap.get(groupPosition); 
		} else {
			return 0; 
		}
	}
	//控件类
	private class ViewHolder{
		/**
		 * One holder type serves both layouts; each row fills only the fields its own layout has,
		 * the rest stay null.
		 */
		TextView childtext,childdliang,childonline,childtimevalue,grouptimevalue,childtime,grouptext;
		ImageView groupimg,childimg;
		ToggleButton childtb,grouptb;
		RelativeLayout reclick,childbttime,groupbttime;
		LinearLayout stashow;
	}
}
