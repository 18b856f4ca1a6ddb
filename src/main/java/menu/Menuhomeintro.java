/*
 * Displays a static company profile. Two fixed paragraphs are passed through CalClass.ToDBC and
 * shown in two text views under a custom title bar, with only the back button visible.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.BaseActivity;
import tordavik.MyApplication;

public class Menuhomeintro extends BaseActivity{
	private ImageButton add,back;
	private TextView title;
	private TextView intro1,intro2;
	/**
	 * The eight leading spaces act as a first-line indent. in1 and in2 are never reassigned after
	 * construction.
	 */
	private String in1="        海川示例集团是一家集科研、 生产、 销售于一体的科技类企业, 我司的经营方针是以领先技术为客户创造最大的价值。";
	private String in2="        公司致力于两大类产品：压力传感器（ 变送器） 和水泵物联网系统； 并通过配套专业传感器（ 变送器） 、 水泵监控、 物联网技术的结合以实现智慧农业系统， 为客户提供全面专业的软硬件配套及后台监控服务。 始终坚持技术创新、 不断完善服务水平是我司的经营理念； 核心的技术支持、 专业的研发团队和高质素的服务水平是我司的发展优势， 我司将秉承及发扬一贯的经营准则， 为客户提供更贴身贴心产品和更优质优越的服务。";
	
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// As on the other menu screens, the title feature is requested before setContentView and
		// the title layout is installed after it. Reversing that order makes Android throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.menuhome_intro);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		
		title=(TextView) findViewById(R.id.menu_etitle2);
		
		intro1=(TextView) findViewById(R.id.menuhome_intro1);
		intro2=(TextView) findViewById(R.id.menuhome_intro2);
		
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
		title.setText("公司简介");
		
		// Both paragraphs go through CalClass.ToDBC before display rather than being set directly
		// on the views.
		intro1.setText(CalClass.ToDBC(in1));
		intro2.setText(CalClass.ToDBC(in2));
		
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {
		
	}
}
