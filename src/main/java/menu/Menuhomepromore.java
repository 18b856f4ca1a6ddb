/*
 * Static page. It installs the custom title bar, hides the title's add button, makes back call
 * finish and registers itself with MyApplication. The broadcast and network-state callbacks that
 * BaseActivity requires are left empty, so this page ignores both.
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

import tordavik.BaseActivity;
import tordavik.MyApplication;

/**
 * 更多产品：静态页面，内容全在menuhome_promore布局中。
 */
public class Menuhomepromore extends BaseActivity{
	private ImageButton add,back;
	private TextView title;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The custom title must be requested before setContentView and its layout set afterwards.
		// The title views found below exist only after setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menuhome_promore);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);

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
		title.setText("更多产品");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {

	}

	@Override
	public void onReceiveWebstate(boolean webflag) {

	}
}
