/*
 * Shows InuserClass records loaded from a FinalDb store as rows with a name, a value and an icon
 * whose drawable level follows the record's type. Rows switch between a selection mode with
 * checkboxes, while the passed-in TextView is visible, and a rename mode with a per-row button.
 * The rename button opens an edit dialog. On confirm, the new name is either sent through
 * InterfaceThread when the application mode flag is set, or written to the database by changen,
 * which then reloads every row through Listinit. The fields etext, pos and device carry the
 * pending rename from the dialog to changen.
 */
package tordavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.device_system.R;

import commonclass.InuserClass;

import dialog.OneditDialog;
import dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyinAdapter extends BaseAdapter{
	private Context context;					 //上下文
	private List<InuserClass> list;				//存放名字的链表
	/**
	 * Keyed by row position; getView unboxes the entry for every shown row in selection mode, so
	 * each such position needs a value before qtTextView becomes visible, or a
	 * NullPointerException follows.
	 */
	private HashMap<Integer, Boolean> isSelected;	//item是否选中HashMap
	TextView qtTextView;
	FinalDb db;
	/**
	 * pos, etext and device are set by the dialog's confirm handler and read by changen; when the
	 * mode flag is true they are still stored, but changen is not called here.
	 */
	int pos;
	String etext,device;
	
	/*******************数据*******************/
	public HashMap<Integer, Boolean> getSelected() {
		return isSelected;
	}
	
	public List<InuserClass> getList() {
		return list;
	}
	
	/********************* 构造函数 *****************************/
	public MyinAdapter(Context mContext,TextView quxiao,FinalDb mdb){   
		context = mContext;  
		qtTextView = quxiao;
		db = mdb;
		isSelected = new HashMap<Integer, Boolean>();
		list = new ArrayList<InuserClass>();
	}
	public int getCount() {
		return list.size(); 
	}

	/**
	 * Returns the position itself, not the InuserClass at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/*********************ViewHolder 组件一一列表*************************/
	public class ViewHolder{
		public CheckBox cb;//每一个选择框
		TextView name,device;
		ImageView ig;
		ImageButton gainame;
	}
	
	/****************************get view重载********************************/
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder;
		if(convertView == null){//convertView为空创建
			//第一次执行，加载页面、访问控件
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inweblist, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ig = (ImageView)convertView.findViewById(R.id.inlist_imgview);
			viewHolder.name = (TextView)convertView.findViewById(R.id.inlist_name);
			viewHolder.device = (TextView)convertView.findViewById(R.id.inlist_device);
			viewHolder.gainame = (ImageButton)convertView.findViewById(R.id.inlist_changename);
			viewHolder.cb = (CheckBox)convertView.findViewById(R.id.inlist_cb);
			convertView.setTag(viewHolder);
		}else{
			//convertView不为空直接取
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A new listener is attached on every bind because a recycled row view can move to a
		// different position.
		viewHolder.gainame.setOnClickListener(new myonclicklistener(position));
		// While qtTextView is shown, rows show the checkbox and hide the rename button.
		if(qtTextView.getVisibility() == View.VISIBLE){
			viewHolder.cb.setVisibility(View.VISIBLE);
			viewHolder.gainame.setVisibility(View.GONE);
			viewHolder.cb.setChecked(isSelected.get(position));
		}else{
			viewHolder.cb.setVisibility(View.GONE);
			viewHolder.gainame.setVisibility(View.VISIBLE);
		}
		InuserClass user = list.get(position);
		viewHolder.name.setText(user.getName());
		viewHolder.device.setText(user.getValue());
		
		// Types 1 to 6 map to levels 0 to 5, so type 3 gives level 2; any other type leaves
		// whatever level the recycled view last had.
		switch(user.getLxing()){
			case 1:  viewHolder.ig.getDrawable().setLevel(0);break;
			case 2:  viewHolder.ig.getDrawable().setLevel(1);break;
			case 3:  viewHolder.ig.getDrawable().setLevel(2);break;
			case 4:  viewHolder.ig.getDrawable().setLevel(3);break;
			case 5:  viewHolder.ig.getDrawable().setLevel(4);break;
			case 6:  viewHolder.ig.getDrawable().setLevel(5);break;
		}
		
		return convertView;
	}
	
	/******************内部类，监听*****************/
	private class myonclicklistener implements View.OnClickListener{
		private int position;
		
		myonclicklistener(int position){
			this.position = position;
		}
		
		public void onClick(View v) {
			String name = list.get(position).getName();
			final OneditDialog edg = new OneditDialog(context);
			edg.setinit("修改设备名", "设备名", name, 2);
			edg.setOnPositiveListener("确定", new View.OnClickListener() {
				public void onClick(View v) {
					etext = edg.getEdit();
					pos=position;
					device = list.get(position).getValue();
					if(MyApplication.getInstance().getMode()){
						InterfaceThread.getInstance().changename("ChangeDeviceName",device,etext);
						ProgressDialog.newinstance(context).createDialog("执行中，请稍候");
						ProgressDialog.newinstance(context).show();
					}else{
						changen();
					}
					edg.dismiss();
				}
			});	
			edg.setOnNegativeListener("取消", new View.OnClickListener() {	
				public void onClick(View v) {
					edg.dismiss();		
				}
			});			
			edg.show();
		}
	}
	
	/**
	 * Builds a fresh record that keeps the stored id and type, so update overwrites the row for
	 * that id with the new name and the value captured at confirm.
	 */
	public void changen(){
		int lxing = list.get(pos).getLxing();
		int id = list.get(pos).getId();
		InuserClass user = new InuserClass();
		user.setLxing(lxing);
		user.setName(etext);
		user.setValue(device);
		user.setId(id);			
		db.update(user);	//数据库
		Listinit();
	}
	
	public void Listinit(){
		list.clear();
		// Replaces the contents with every stored record; isSelected is not rebuilt here.
		list.addAll(db.findAll(InuserClass.class));
		notifyDataSetChanged();
	}
}
