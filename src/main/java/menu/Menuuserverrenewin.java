/*
 * Shows the update-notes screen with a custom title bar, hides its add button, and sets the title
 * and a heading; the back button closes the screen.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.MyApplication;

public class Menuuserverrenewin	extends	BaseActivity{
	private TextView	title;
	private ImageButton	add;
	private ImageButton	back;
	private TextView	vertitle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu_userverrenewin);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		vertitle	=	(TextView) findViewById(R.id.menu_userverrenewtitle);
		title		=	(TextView) findViewById(R.id.menu_etitle2);
		back		=	(ImageButton) findViewById(R.id.bt_mback2);
		add			=	(ImageButton) findViewById(R.id.bt_madd);
		add.setVisibility(View.GONE);
		title.setText("更新介绍");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The heading uses MyApplication's stored old version, the same value Menuuserver shows as
		// the current version, not the newly fetched one.
		vertitle.setText("云图"+MyApplication.getInstance().getOldverson()+"更新内容");
		
	}


	/**
	 * Both BaseActivity callbacks are left empty, so broadcasts and network-state changes do
	 * nothing here.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}


	@Override
	public void onReceiveWebstate(boolean webstate) {
		
	}
	
}
