/*
 * Hosts Menuhomeprofrag for the product series picked in Menuhomepro. onCreate reads the "flag"
 * extra into position. InitFragment then sets the matching series title and replaces the content
 * of system_helplist with a fragment built for that index.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.MyApplication;

public class Menuhomeproshow extends BaseActivity{
	private ImageButton add,back;
	private TextView title;
	private int position;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragview);

		title=(TextView) findViewById(R.id.menu_etitle2);
		back=(ImageButton) findViewById(R.id.bt_mback2);
		add=(ImageButton) findViewById(R.id.bt_madd);
		add.setVisibility(View.GONE);
		
		MyApplication.getInstance().addActivity(this);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// On recreation too, so the series title is set again; the new fragment replaces the one
		// restored. -1 marks a missing extra.
		position=getIntent().getIntExtra("flag", -1);
		InitFragment();
	}
	
	/**
	 * For positions 0 to 3, the title is set and the transaction is committed. With -1, the title
	 * keeps its layout text and the transaction is built but never committed, so no fragment is
	 * added.
	 */
	private void InitFragment() {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction tx=fm.beginTransaction();
		if(position==0){
			title.setText("水泵变频器系列");
		}else if(position==1){
			title.setText("水泵控制器系列");
		}else if(position==2){
			title.setText("压力传感器系列");
		}else if(position==3){
			title.setText("水泵控制开关、保护器系列");
		}
		// The same index goes into the fragment's arguments, so position 2 here leads the fragment
		// to inflate menuhome_pro3.
		Menuhomeprofrag shFragment=Menuhomeprofrag.newInstance(position);
		tx.replace(R.id.system_helplist, shFragment);
		if(position!=-1){
			tx.commit();
		}
	}


	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {
	}
}
